/*
 * Lets a school user pick a class, a subject and a date range, then fetches the matching uploaded
 * assignments and lists them in a RecyclerView. The class list loads at start; choosing a class
 * loads that class's subjects; pressing search sends the chosen ids and the two date strings to
 * the server. Every server call goes through the shared Volley queue with headers from Commons,
 * and shows the single shared progress dialog until its response or error arrives. Spinner
 * positions map to entries in parallel model and name lists, with a "Select" placeholder at index
 * 0.
 */
package altedor.`in`.mhomework.activities.school

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import java.util.Calendar
import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.adapters.AllGivenAssignmentAdapter
import altedor.`in`.mhomework.adapters.SpinnerCustomAdapter
import altedor.`in`.mhomework.models.AllGivenAssignmentModel
import altedor.`in`.mhomework.models.StandardModel
import altedor.`in`.mhomework.models.SubjectModel
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons
import altedor.`in`.mhomework.utils.DateUtils
import kotlinx.android.synthetic.main.activity_view_all_given_assignment.*

class ViewAllGivenAssignment : AppCompatActivity() {
    // One dialog instance is reused by all three requests, so whichever response arrives first
    // dismisses it.
    lateinit var progressDialog: ProgressDialog
    // Kept index-aligned with standardNameArrayList: index 0 is the "Select" placeholder and index
    // i+1 holds the i-th class from the server, so a spinner position can index this list
    // directly.
    lateinit var standardModelArrayList: ArrayList<StandardModel>
    lateinit var standardNameArrayList: ArrayList<String>
    // Same layout as the class lists: index 0 is the "Select" placeholder and later entries follow
    // server order, matching aga_subject_sp positions.
    lateinit var subjectModelArrayList: ArrayList<SubjectModel>
    lateinit var subjectNameArrayList: ArrayList<String>
    private lateinit var allGivenAssignmentArrayList: ArrayList<AllGivenAssignmentModel>
    // These ids go into the request URLs as they are; "0" is the value set whenever the
    // placeholder or nothing is selected.
    private var schoolId = "0"
    private var standardId = "0"
    private var subjectId = "0"
    lateinit var context: Context
    lateinit var fromDatePickerDialog: DatePickerDialog
    lateinit var toDatePickerDialog: DatePickerDialog
     // Both calendars start at the current moment, so the first search runs with today as both
     // from and to date until the user picks other dates.
     var fromCalender = Calendar.getInstance()
     var toCalender = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_given_assignment)

        context = this

        // The !! throws if the launching intent has no "schoolId" extra, so callers must always
        // pass it.
        schoolId = intent.getStringExtra("schoolId")!!

        progressDialog = ProgressDialog(context)

        standardModelArrayList = ArrayList()
        standardNameArrayList = ArrayList()
        subjectModelArrayList = ArrayList()
        subjectNameArrayList = ArrayList()
        allGivenAssignmentArrayList = ArrayList()

        aga_rv.layoutManager = LinearLayoutManager(aga_rv.context)
        // The adapter holds this same list object, so getHomeWok refills it in place and only
        // needs to notify the adapter rather than create a new one.
        aga_rv.adapter = AllGivenAssignmentAdapter(allGivenAssignmentArrayList, aga_rv.context)
        initFromDatePicker()
        initToDatePicker()
        // The text fields, not the calendars, are what getHomeWok reads, so they must be filled
        // here before any search.
        aga_from_date_et.setText(DateUtils.getInstance().getHotLeadReadableDate(fromCalender.time))
        aga_to_date_et.setText(DateUtils.getInstance().getHotLeadReadableDate(toCalender.time))
        getAllStandards(schoolId)
        aga_class_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the "Select" placeholder with no code, so it maps to "0"; for
                // example, with three classes from the server, position 2 reads
                // standardModelArrayList[2], the second class.
                standardId = if (position > 0) {
                    val standardModel = standardModelArrayList[position]
                    standardModel.code
                } else {
                    "0"
                }
                // Runs on every selection, including the placeholder, so subjects are requested
                // with ClassID=0 in that case and the subject spinner is rebuilt each time.
                getSubjects(schoolId, standardId)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                standardId = "0"
            }

        }
        aga_subject_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
               subjectId = "0"
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Uses subjectId, not subjectCode, because that is the field the search URL sends.
                subjectId = if (position > 0) {
                    val subjectModel = subjectModelArrayList[position]
                    subjectModel.subjectId
                } else {
                    "0"
                }
            }

        }
        aga_from_date_et.setOnClickListener {
            fromDatePickerDialog.show()
        }

        aga_to_date_et.setOnClickListener {
            toDatePickerDialog.show()
        }

        aga_search.setOnClickListener {
            if (validated()) {
                getHomeWok()
            } else {
                Toast.makeText(context, "From Date should be before to Date.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /***
     * Methods to create the Date pickers
     */
    // From Date
    private fun initFromDatePicker() {
        val newCalendar = Calendar.getInstance()

        // The dialog opens on the day it was created; choosing a date updates fromCalender and
        // rewrites the text field that the search reads.
        fromDatePickerDialog = DatePickerDialog(
                this,
                { view, year, monthOfYear, dayOfMonth ->
                    fromCalender.set(year, monthOfYear, dayOfMonth)
                    aga_from_date_et.setText(DateUtils.getInstance().getHotLeadReadableDate(fromCalender.time))
                },
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    // To Date
    private fun initToDatePicker() {
        val newCalendar = Calendar.getInstance()
        toDatePickerDialog = DatePickerDialog(
                this,
                { view, year, monthOfYear, dayOfMonth ->
                    toCalender.set(year, monthOfYear, dayOfMonth)
                    aga_to_date_et.setText(DateUtils.getInstance().getHotLeadReadableDate(toCalender.time))
                },
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH)
        )
    }


    private fun getHomeWok() {
        try {
            showProgressDialog("Getting Assignment...")

            // Dates are taken as the displayed strings produced by getHotLeadReadableDate, so the
            // URL carries that exact format.
            val fDate = aga_from_date_et.text.toString()
            val toDate = aga_to_date_et.text

            val url =
                    "https://api.example/SchoolService/RestServiceImpl.svc/GetAllUploadVideo_Pdf_Audio/SchoolId=$schoolId,ClassID=$standardId,Subject=$subjectId,FDate=$fDate,ToDate=$toDate"

            val request = object : JsonArrayRequest(Request.Method.GET, url, null, {
                try {
                    hideProgressDialog()
                    // Clearing first makes each response replace the previous results; on a
                    // network error this callback does not run, so old results stay on screen.
                    allGivenAssignmentArrayList.clear()
                    for (i in 0 until it.length()) {
                        val jsonObject = it.getJSONObject(i)
                        // optString returns an empty string for a missing key, so an entry without
                        // a field still becomes a model with "" rather than failing the loop.
                        val subjectName = jsonObject.optString("SubjectName")
                        val title = jsonObject.optString("Title")
                        val ext = jsonObject.optString("Ext")
                        val fileUrl = jsonObject.optString("FileUrl")

                        val allGivenAssignmentModel = AllGivenAssignmentModel(subjectName, title, ext, fileUrl)
                        allGivenAssignmentArrayList.add(allGivenAssignmentModel)

                    }
                    aga_rv.adapter?.notifyDataSetChanged()
                    // Shows the empty-state view only when the refreshed adapter has no rows, e.g.
                    // a response of [] gives itemCount 0 and hides the list's content behind the
                    // message.
                    if (aga_rv.adapter != null && aga_rv.adapter?.itemCount == 0) {
                        aga_no_assignment.visibility = View.VISIBLE
                    } else {
                        aga_no_assignment.visibility = View.GONE
                    }
                    // Reports how many entries the server returned, e.g. "3" for a three-element
                    // array.
                    Toast.makeText(context, "" + it.length(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                it.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    // Every request takes its headers from Commons for this context, so all three
                    // calls share the same header set.
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            AppController.getInstance()
                    .addToRequestQueue(request, "tag_string_req")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgressDialog(msg: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
        }
        // The dialog cannot be cancelled by touch or back press, so it stays until
        // hideProgressDialog runs from a response or error callback.
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        progressDialog.setMessage(msg)
        progressDialog.show()
    }

    private fun hideProgressDialog() {
        if (progressDialog != null) {
            // Dismissing only when showing avoids acting on a dialog already closed by an earlier
            // response.
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    private fun getAllStandards(schoolId: String) {
        try {
            showProgressDialog("Getting Students")
            var url =
                "https://api.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=$schoolId"

            val request = object : JsonArrayRequest(Request.Method.GET, url, null, {
                try {
                    // Hidden before parsing so the dialog closes even if parsing below throws.
                    hideProgressDialog()
                    Log.d("GetUser", it.toString())
                    standardModelArrayList.clear()
                    standardNameArrayList.clear()
                    // The placeholder is added before the server entries so spinner position 0
                    // never maps to a real class.
                    val standardModel = StandardModel()
                    standardModel.name = "Select"
                    standardModelArrayList.add(standardModel)
                    standardNameArrayList.add("Select")
                    for (i in 0 until it.length()) {
                        val standardModel = StandardModel()
                        val jsonObject = it.getJSONObject(i)
                        standardModel.name = jsonObject.optString("CName")
                        standardModel.code = jsonObject.optString("Class_Stre_Code")
                        standardModel.sn = jsonObject.optString("SNo")
                        standardModelArrayList.add(standardModel)
                        standardNameArrayList.add(jsonObject.optString("CName"))

                    }
                    val customAdapter = SpinnerCustomAdapter(context, standardNameArrayList)
                    // Setting a new adapter replaces the spinner's entries; the selection listener
                    // then maps positions against the freshly rebuilt lists.
                    aga_class_sp.adapter = customAdapter
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                it.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            AppController.getInstance()
                .addToRequestQueue(request, "tag_string_req")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getSubjects(schoolId: String, standardId: String) {
        try {
            showProgressDialog("Getting Students")
            var url =
                "https://api.example/SchoolService/RestServiceImpl.svc/GetAllSubjectClass/SchoolId=$schoolId,ClassID=$standardId"

            val request = object : JsonArrayRequest(Request.Method.GET, url, null, {
                try {
                    hideProgressDialog()
                    Log.d("GetUser", it.toString())
                    // Both subject lists are cleared together so the placeholder and server
                    // entries start again at index 0 for the new class.
                    subjectModelArrayList.clear()
                    subjectNameArrayList.clear()
                    val subjectModel = SubjectModel()
                    subjectModel.subjectName = "Select"
                    subjectModelArrayList.add(subjectModel)
                    subjectNameArrayList.add("Select")

                    for (i in 0 until it.length()) {
                        val subjectModel = SubjectModel()
                        val jsonObject = it.getJSONObject(i)
                        subjectModel.subjectName = jsonObject.optString("SubjectName")
                        subjectModel.subjectCode = jsonObject.optString("SubjectCode")
                        subjectModel.subjectId = jsonObject.optString("SubjectId")
                        subjectModelArrayList.add(subjectModel)
                        subjectNameArrayList.add(jsonObject.optString("SubjectName"))

                    }

                    // A fresh adapter replaces the old subject list; the extra notify has no
                    // further data to report since the adapter was just built from the complete
                    // list.
                    val customAdapter = SpinnerCustomAdapter(context, subjectNameArrayList)
                    aga_subject_sp.adapter = customAdapter
                    customAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                it.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            AppController.getInstance()
                .addToRequestQueue(request, "tag_string_req")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun validated() : Boolean {
        // The date range is not checked; every search is allowed
        return true
    }

}
