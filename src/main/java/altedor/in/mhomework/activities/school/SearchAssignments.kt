/*
 * Collects a class, section, subject, date range and checked status, sends them as a search to the
 * homework service, and opens SearchAssignmentsResults with the matches. Classes load once in
 * onCreate. Choosing a class fetches its sections, and choosing a section fetches the subjects for
 * the chosen class, so the three spinners fill in that order. Each spinner's model list and name
 * list are filled together behind a leading "Select" entry, so a spinner position indexes the
 * model list directly and position 0 maps to the id "0". Every request shows the one shared
 * progress dialog, and its response or error hides it.
 */
package altedor.`in`.mhomework.activities.school

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.adapters.SpinnerCustomAdapter
import altedor.`in`.mhomework.models.HomeWorkModel
import altedor.`in`.mhomework.models.SectionModel
import altedor.`in`.mhomework.models.StandardModel
import altedor.`in`.mhomework.models.SubjectModel
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons
import altedor.`in`.mhomework.utils.DateUtils

import org.json.JSONArray
import org.json.JSONObject

class SearchAssignments : AppCompatActivity() {
    private lateinit var context: Context
    /**
     * Model lists back the spinners by position. Index 0 is a "Select" placeholder with no code,
     * and index i matches spinner position i, so each list must be rebuilt together with its name
     * list.
     */
    lateinit var standardModelArrayList: ArrayList<StandardModel>
    lateinit var sectionModelArrayList: ArrayList<SectionModel>
    lateinit var subjectModelArrayList: ArrayList<SubjectModel>
    /**
     * Name lists are what SpinnerCustomAdapter displays. Each is cleared and refilled alongside
     * its model list so both keep the same length.
     */
    lateinit var standardNameArrayList: ArrayList<String>
    lateinit var sectionNameArrayList: ArrayList<String>
    lateinit var subjectNameArrayList: ArrayList<String>
    /**
     * Created lazily by showProgressDialog and reused for every request; it stays null until the
     * first request starts.
     */
    var progressDialog: ProgressDialog? = null
    lateinit var fromDatePickerDialog: DatePickerDialog
    lateinit var toDatePickerDialog: DatePickerDialog
    private var fromDate = ""
    private var toDate = ""
    /**
     * Ids sent to the service, where "0" means no selection; a spinner's placeholder position or
     * onNothingSelected puts "0" back. schoolId is replaced in onCreate from the launching intent.
     */
    private var schoolId = "0"
    var standardId = "0"
    var subjectId = "0"
    var sectionId = "0"
    /**
     * Both calendars start at the current moment. Picking a date changes only year, month and day,
     * so each keeps its own creation time of day. validated compares these calendars, not the text
     * fields.
     */
    var fromCalender = Calendar.getInstance()
    var toCalender = Calendar.getInstance()

    /**
     * The lists are created before any request or listener can touch them, and the date pickers
     * are built before their click listeners can show them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_assignments)
        context = this@SearchAssignments
        standardModelArrayList = ArrayList()
        sectionModelArrayList = ArrayList()
        subjectModelArrayList = ArrayList()
        standardNameArrayList = ArrayList()
        sectionNameArrayList = ArrayList()
        subjectNameArrayList = ArrayList()
        initFromDatePicker()
        initToDatePicker()
        val fromDate = findViewById<AppCompatEditText>(R.id.tsa_from_date_et)
        // Both fields start out showing today as formatted by DateUtils. postSearch later sends
        // this displayed text as the date.
        fromDate.setText(DateUtils.getInstance().getHotLeadReadableDate(fromCalender.time))
        val toDate = findViewById<AppCompatEditText>(R.id.tsa_to_date_et)
        toDate.setText(DateUtils.getInstance().getHotLeadReadableDate(toCalender.time))
        // The launching intent must carry a "schoolId" string extra; without it the !! throws and
        // the screen fails to open.
        schoolId = intent.getStringExtra("schoolId")!!
        getAllStandards(schoolId)
        val classSpinner = findViewById<AppCompatSpinner>(R.id.tsa_class_sp)
        classSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Position 0 is the placeholder and maps to "0"; any other position indexes
                // standardModelArrayList directly. Sections are fetched for every selection,
                // including the placeholder, in which case the request carries ClassID=0.
                standardId = if (i > 0) standardModelArrayList[i].code else "0"
                getSections(schoolId, standardId)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                standardId = "0"
            }
        }
        val sectionSpinner = findViewById<AppCompatSpinner>(R.id.tsa_section_sp)
        sectionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                sectionId = if (i > 0) sectionModelArrayList[i].code else "0"
                // Subjects depend on the class rather than the section, so standardId is passed.
                // The subject list is refetched each time a section is chosen.
                getSubjects(schoolId, standardId)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                sectionId = "0"
            }
        }
        val subjectSpinner = findViewById<AppCompatSpinner>(R.id.tsa_subject_sp)
        subjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The search sends the model's subjectId field, not its subjectCode.
                subjectId = if (i > 0) subjectModelArrayList[i].subjectId else "0"
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                subjectId = "0"
            }
        }
        findViewById<AppCompatEditText>(R.id.tsa_from_date_et).setOnClickListener { fromDatePickerDialog.show() }
        findViewById<AppCompatEditText>(R.id.tsa_to_date_et).setOnClickListener { toDatePickerDialog.show() }
        // The check runs on the calendars. A rejected range only shows the toast and sends
        // nothing.
        findViewById<AppCompatButton>(R.id.tsa_search).setOnClickListener {
            if (validated())
                postSearch()
            else
                Toast.makeText(context, "From Date should be before to Date.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds one JSON object from the current selections and wraps it in a one-element array as
     * the POST body. On success, each returned element becomes a HomeWorkModel.
     */
    private fun postSearch() {
        val homeWorkModelList = ArrayList<HomeWorkModel>()
        // The radio buttons map to HCheck: unchecked gives "False", checked gives "True", and
        // neither selected gives "Both".
        val checkStatus: String = if (findViewById<AppCompatRadioButton>(R.id.tsa_unchecked_rb).isChecked) {
            "False"
        } else {
            if (findViewById<AppCompatRadioButton>(R.id.tsa_checked_rb).isChecked) "True" else "Both"
        }
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()

        jsonObject.put("SchoolId", schoolId)
        // Dates are sent as the text shown in the fields, so their format is whatever DateUtils
        // produced.
        jsonObject.put("FDate", findViewById<AppCompatEditText>(R.id.tsa_from_date_et).text.toString())
        jsonObject.put("TDate", findViewById<AppCompatEditText>(R.id.tsa_to_date_et).text.toString())
        jsonObject.put("ClassID", standardId)
        jsonObject.put("Section", sectionId)
        jsonObject.put("Subject", subjectId)
        jsonObject.put("HCheck", checkStatus)
        jsonArray.put(jsonObject)
        try {
            showProgressDialog("Getting Students")
            val jsObjRequest = object : JsonArrayRequest(Request.Method.POST,
                    "https://school-service.example/SchoolService/RestServiceImpl.svc/StudentCheckHomework", jsonArray, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    // optString yields an empty string and optBoolean yields false for a missing
                    // key, so an incomplete element still produces a model instead of throwing.
                    for (i in 0 until response.length()) {
                        val homeWorkModel = HomeWorkModel()
                        val obj = response.getJSONObject(i)
                        homeWorkModel.homeWorkId = obj.optString("Stu_HW_Id")
                        homeWorkModel.subjectName = obj.optString("SubjectName")
                        homeWorkModel.studentName = obj.optString("Student_Name")
                        homeWorkModel.homeWorkGivenDate = obj.optString("HWDate")
                        homeWorkModel.isChecked = obj.optBoolean("IS_CHECKED")
                        homeWorkModelList.add(homeWorkModel)
                    }
                    Log.d("GetUser", response.toString())
                    // An empty response array leaves the list empty, which shows the toast instead
                    // of opening results. Otherwise the list travels as a Serializable extra under
                    // "HomeWorkModelList".
                    if (homeWorkModelList.size > 0)
                        startActivity(Intent(context, SearchAssignmentsResults::class.java).putExtra("HomeWorkModelList", homeWorkModelList as Serializable))
                    else
                        Toast.makeText(context, "No Assignment found", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                // Errors only dismiss the dialog and print the trace; nothing is shown to the
                // user, and the spinner lists keep their previous contents.
                hideProgressDialog()
            }) {
                // Every request on this screen takes its headers from Commons for this context.
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            // Volley runs the request off the main thread and delivers both listeners back on it,
            // which is why they can update views directly.
            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Equal dates pass because the test is "not after". Example: picking 5 March in both dialogs
     * sets both calendars to 5 March, each with its own time of day. fromCalender was created
     * first, so its time is not later, and the check returns true.
     */
    private fun validated(): Boolean {
        return !fromCalender.time.after(toCalender.time)
    }

    private fun initFromDatePicker() {
        val newCalendar = Calendar.getInstance()
        // The dialog opens on today from a fresh Calendar, not on fromCalender. The callback's
        // monthOfYear is zero-based, which matches what Calendar.set expects.
        fromDatePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            fromCalender.set(year, monthOfYear, dayOfMonth)
            // The field is refreshed from the calendar itself, so the text shown and the value
            // checked by validated stay in step.
            findViewById<AppCompatEditText>(R.id.tsa_from_date_et).setText(DateUtils.getInstance().getHotLeadReadableDate(fromCalender.time))
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Mirrors initFromDatePicker, but updates toCalender and the to-date field.
     */
    private fun initToDatePicker() {
        val newCalendar = Calendar.getInstance()
        toDatePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            toCalender.set(year, monthOfYear, dayOfMonth)
            findViewById<AppCompatEditText>(R.id.tsa_to_date_et).setText(DateUtils.getInstance().getHotLeadReadableDate(toCalender.time))
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Fetches the school's classes and rebuilds both standard lists, with the "Select" placeholder
     * first so spinner positions line up with model indexes.
     */
    private fun getAllStandards(schoolId: String) {
        try {
            showProgressDialog("Getting Students")
            val jsObjRequest = object : JsonArrayRequest(Request.Method.GET,
                    "https://school-service.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=$schoolId", null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    // Clearing before refilling keeps a repeated call from appending duplicate
                    // entries.
                    standardModelArrayList.clear()
                    standardNameArrayList.clear()
                    var standardModel = StandardModel()
                    standardModel.name = "Select"
                    standardModelArrayList.add(standardModel)
                    standardNameArrayList.add("Select")
                    for (i in 0 until response.length()) {
                        standardModel = StandardModel()
                        val obj = response.getJSONObject(i)
                        standardModel.name = obj.optString("CName")
                        standardModel.code = obj.optString("Class_Stre_Code")
                        standardModel.sn = obj.optString("SNo")
                        standardModelArrayList.add(standardModel)
                        standardNameArrayList.add(obj.optString("CName"))
                    }
                    val standardAdapter = SpinnerCustomAdapter(context, standardNameArrayList)
                    // Setting the adapter shows the new list on the class spinner, whose listener
                    // then drives getSections.
                    findViewById<AppCompatSpinner>(R.id.tsa_class_sp).adapter = standardAdapter
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same flow as getAllStandards, but for the sections of one class. Both ids are placed
     * straight into the request path.
     */
    private fun getSections(schoolId: String, standardId: String) {
        try {
            showProgressDialog("Getting Students")
            val jsObjRequest = object : JsonArrayRequest(Request.Method.GET,
                    "https://school-service.example/SchoolService/RestServiceImpl.svc/School_Class_Section/SchoolId=$schoolId,ClassID=$standardId", null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    sectionModelArrayList.clear()
                    sectionNameArrayList.clear()
                    var sectionModel = SectionModel()
                    sectionModel.name = "Select"
                    sectionModelArrayList.add(sectionModel)
                    sectionNameArrayList.add("Select")
                    for (i in 0 until response.length()) {
                        sectionModel = SectionModel()
                        val obj = response.getJSONObject(i)
                        sectionModel.name = obj.optString("SectionName")
                        sectionModel.code = obj.optString("SectionID")
                        sectionModel.sn = obj.optString("SNo")
                        sectionModelArrayList.add(sectionModel)
                        sectionNameArrayList.add(obj.optString("SectionName"))
                    }
                    // A new adapter replaces the previous section list each time a class is
                    // chosen.
                    val sectionAdapter = SpinnerCustomAdapter(context, sectionNameArrayList)
                    val sectionSpinner = findViewById<AppCompatSpinner>(R.id.tsa_section_sp)
                    sectionSpinner.adapter = sectionAdapter
                    sectionAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Loads the subjects for a class, again with a "Select" placeholder first. Each model keeps
     * name, code and id, but only the id reaches the search.
     */
    private fun getSubjects(schoolId: String, standardId: String) {
        try {
            showProgressDialog("Getting Students")
            val jsObjRequest = object : JsonArrayRequest(Request.Method.GET,
                    "https://school-service.example/SchoolService/RestServiceImpl.svc/GetAllSubjectClass/SchoolId=$schoolId,ClassID=$standardId", null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    subjectModelArrayList.clear()
                    subjectNameArrayList.clear()
                    var subjectModel = SubjectModel()
                    subjectModel.subjectName = "Select"
                    subjectModelArrayList.add(subjectModel)
                    subjectNameArrayList.add("Select")
                    for (i in 0 until response.length()) {
                        subjectModel = SubjectModel()
                        val obj = response.getJSONObject(i)
                        subjectModel.subjectName = obj.optString("SubjectName")
                        subjectModel.subjectCode = obj.optString("SubjectCode")
                        subjectModel.subjectId = obj.optString("SubjectId")
                        subjectModelArrayList.add(subjectModel)
                        subjectNameArrayList.add(obj.optString("SubjectName"))
                    }
                    // Replacing the adapter swaps out the previous subject list, just as the
                    // section spinner does.
                    val subjectAdapter = SpinnerCustomAdapter(context, subjectNameArrayList)
                    val subjectSpinner = findViewById<AppCompatSpinner>(R.id.tsa_subject_sp)
                    subjectSpinner.adapter = subjectAdapter
                    subjectAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }
            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Creates the dialog once, indeterminate and not cancelable by the back button or an outside
     * touch. Later calls reuse that same dialog, updating its message and showing it again.
     */
    private fun showProgressDialog(msg: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)
        }
        progressDialog!!.setMessage(msg)
        progressDialog!!.show()
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so responses, errors
     * and onDestroy can all call it without checking. Because the dialog is shared, whichever
     * request finishes first hides it.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()
    }

    /**
     * Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
     */
    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }
}
