/*
 * Screen for searching students' fee records by class, section, village and an optional mobile
 * number, then opening a result screen with what the server returns. onCreate starts two Volley
 * GET requests, for classes and villages, which fill spinners, and choosing a class starts a third
 * request that fills the section spinner. Each spinner listener writes the chosen code into a
 * field, and the search button reads those fields when getList builds the query URL. All requests
 * share one progress dialog, and whichever response arrives first dismisses it. Responses are
 * parsed from JSON arrays into model lists that back the spinners or the result intent.
 */
package altedor.`in`.mhomework.activities.school

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest

import java.util.ArrayList

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.adapters.SpinnerCustomAdapter
import altedor.`in`.mhomework.models.SectionModel
import altedor.`in`.mhomework.models.StandardModel
import altedor.`in`.mhomework.models.StudentFeeSearchModel
import altedor.`in`.mhomework.models.VillageModel
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons

import org.json.JSONArray

/**
 * Holds the selection state between spinner callbacks and the search request, so every request
 * reads the current field values at the moment it is built.
 */
class SearchFeeStudent : AppCompatActivity() {
    lateinit var context: Context
    private var progressDialog: ProgressDialog? = null
    /**
     * Replaced with a new list on each search; the response listener fills it before it is sent to
     * the result screen.
     */
    lateinit var arrayList: ArrayList<StudentFeeSearchModel>
    /**
     * Each model list runs in step with the name list below it, and both start with a "Select"
     * placeholder at index 0. A spinner position can therefore index the model list directly.
     */
    lateinit var standardModelArrayList: ArrayList<StandardModel>
    lateinit var sectionModelArrayList: ArrayList<SectionModel>
    lateinit var villageArrayList: ArrayList<VillageModel>
    lateinit var standardNameArrayList: ArrayList<String>
    lateinit var sectionNameArrayList: ArrayList<String>
    lateinit var villageNameArrayList: ArrayList<String>
    /**
     * Filled from the launching intent and used in every request URL, so the screen needs the
     * caller to supply "schoolId".
     */
    private var schoolId: String = ""
    /**
     * These strings go into the search URL as they are. Class and section stay at -1 until their
     * spinner reports a selection, and the listeners write "0" for the placeholder or for no
     * selection.
     */
    private var standardId: String = "-1"
    private var sectionId: String = "-1"
    private var villageId: String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_fee_student)
        context = this
        standardModelArrayList = ArrayList()
        sectionModelArrayList = ArrayList()
        villageArrayList = ArrayList()
        standardNameArrayList = ArrayList()
        sectionNameArrayList = ArrayList()
        villageNameArrayList = ArrayList()
        schoolId = intent.getStringExtra("schoolId")
        // Both requests are queued at once and run at the same time, sharing the single progress
        // dialog.
        getAllStandards(schoolId)
        getAllVillages(schoolId)

        val standardSpinner = findViewById<AppCompatSpinner>(R.id.search_student_class_sp)
        standardSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                standardId = "0"
            }
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Position 0 is the "Select" entry, so only positions above 0 carry a real class.
                // For example, position 2 reads standardModelArrayList[2], which is the second
                // class from the server.
                if (position > 0) {
                    standardModelArrayList[position].let {
                        standardId = it.code
                    }

                } else standardId = "0"
                // Sections are fetched again on every class selection. Choosing the placeholder
                // asks for ClassID=0.
                getSections(schoolId, standardId)
            }
        }

        val sectionSpinner = findViewById<Spinner>(R.id.search_student_section_sp)
        sectionSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                sectionId = "0"
            }
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // This uses the same placeholder-at-0 mapping as the class spinner, but it indexes
                // the section list that getSections rebuilt last.
                if (position > 0) {
                    sectionModelArrayList[position].let {
                        sectionId = it.code
                    }
                } else sectionId = "0"

            }

        }

        val villageSpinner = findViewById<AppCompatSpinner>(R.id.search_student_village_sp)
        villageSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                villageId = "0"
            }
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                if (position > 0) {
                    // The village model at index 0 is built with id "0", so the placeholder and
                    // the else branch both yield "0".
                    villageId = villageArrayList[position].villageId.toString()
                } else villageId = "0"
            }
        }

        val btn = findViewById<Button>(R.id.button_search)
        btn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                val text = findViewById<AppCompatEditText>(R.id.search_student_mobile_et)
                // The mobile number is optional. Empty input goes straight to the search, but any
                // non-empty value that is not exactly 10 characters stops it. For example, 9
                // digits shows the toast and sends no request.
                if (text.text.toString().length>0){
                    if (findViewById<AppCompatEditText>(R.id.search_student_mobile_et).text.toString().length != 10){
                    Toast.makeText(context, "10 Digit Mobile Number", Toast.LENGTH_SHORT).show()
                    return
                    }
                }
                getList()
            }
        })



    }

    /**
     * Builds the fee-search URL from the selected ids and the mobile field, then parses the
     * returned array into StudentFeeSearchModel entries and passes them on through an intent.
     */
    private fun getList() {
        arrayList = ArrayList()
        // "0" is sent when the field does not hold exactly 10 characters, which after the button
        // check means the field was empty.
        var mobileNo:String="0"
        val text = findViewById<AppCompatEditText>(R.id.search_student_mobile_et)
        if (text.text.toString().length == 10){
            mobileNo =  findViewById<AppCompatEditText>(R.id.search_student_mobile_et).text.toString()

        }

        try {

            showProgressDialog("Getting Students")
            // Only the mobile value is URL-encoded; the ids are joined in unchanged. With nothing
            // chosen the tail reads like SchoolId=5,ClassID=0,Section=0,Mobile=0,VillId=0.
            val jsObjRequest: JsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, "https://fees.example/SchoolService/RestServiceImpl.svc/StudentFeeDeposit//SchoolId=" + schoolId + ",ClassID=" + standardId + ",Section=" + sectionId + ",Mobile=" + Uri.encode(mobileNo) + ",VillId=" + villageId, null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    // The list is cleared so that only this response's rows are sent on.
                    arrayList.clear()
                    for ( i in 0 until response.length()){
                        val student = StudentFeeSearchModel()
                        val jsonObject = response.getJSONObject(i)
                        student.studentName = jsonObject.optString("StudentName")
                        student.studentId = jsonObject.optString("StudentId")
                        student.fatherName = jsonObject.optString("FatherName")
                        student.mobileNo = jsonObject.optString("Mobile")
                        // optInt gives 0 when a fee field is missing or not numeric, so such a
                        // student shows zero fees rather than failing the parse.
                        student.balanceFee = jsonObject.optInt("BalFee")
                        student.totalFee = jsonObject.optInt("TotalFee")
                        // The school id comes from this screen's state, not from the response.
                        student.schoolId = schoolId
                        student.rollNo = jsonObject.optString("RollNo")
                        arrayList.add(student)
                    }
                    // An empty result stays on this screen and shows "Found 0 Items". Only a
                    // non-empty list opens StudentFeeSearchResult.
                    if (arrayList.size>0) {
                        val intent = Intent(context, StudentFeeSearchResult::class.java)
                        intent.putExtra("List", arrayList)
                        startActivity(intent)
                    } else
                        Toast.makeText(context,"Found ${arrayList.size} Items",Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // The dialog was already hidden at the top of the listener, so a parse failure
                    // only needs the error toast.
                    e.printStackTrace()
                    Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()
            }) {

                // Every request here adds the same headers, built by Commons from the context.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            // Requests go through the AppController singleton queue, and all four methods use the
            // same tag.
            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Loads the school's classes into the class spinner, putting a "Select" entry first so
     * positions match model indexes.
     */
    private fun getAllStandards(schoolId:String){
        try {
            // All loaders reuse the "Getting Students" message, whatever they fetch.
            showProgressDialog("Getting Students")
            val jsObjRequest: JsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, "https://fees.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + schoolId, null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    standardModelArrayList.clear()
                    standardNameArrayList.clear()
                    // The placeholder gets a name but no code. The class listener never reads its
                    // code because it skips position 0.
                    val standardModel = StandardModel()
                    standardModel.let {
                        it.name = "Select"
                        standardModelArrayList.add(it)
                        standardNameArrayList.add("Select")
                    }
                    for ( i in 0 until response.length()){
                        val standardModel = StandardModel()
                        val jsonObject = response.getJSONObject(i)
                        standardModel.name = jsonObject.optString("CName")
                        standardModel.code = jsonObject.optString("Class_Stre_Code")
                        standardModel.sn = jsonObject.optString("SNo")
                        standardModelArrayList.add(standardModel)
                        standardNameArrayList.add(jsonObject.optString("CName"))
                    }
                    // A new adapter is built on each response, replacing the spinner's previous
                    // contents.
                    val sp=SpinnerCustomAdapter(context,standardNameArrayList)
                    val spinner=findViewById<AppCompatSpinner>(R.id.search_student_class_sp)
                    spinner.adapter=sp
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Loads the school's villages into the village spinner, putting a "Select" entry with id "0"
     * first.
     */
    private fun getAllVillages(schoolId:String){
        try {
            showProgressDialog("Getting Students")
            val jsObjRequest: JsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, "https://fees.example/SchoolService/RestServiceImpl.svc/GETVillage/SchoolId=" + schoolId, null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    villageArrayList.clear()
                    villageNameArrayList.clear()
                    val villageModel = VillageModel("Select","0")
                    villageModel.let {
                        villageArrayList.add(it)
                        villageNameArrayList.add("Select")
                    }
                    for ( i in 0 until response.length()){
                        // The model is created with empty strings and then filled from the JSON
                        // fields VillName and VillID.
                        val villageModel = VillageModel("","")
                        val jsonObject = response.getJSONObject(i)
                        villageModel.villageName = jsonObject.optString("VillName")
                        villageModel.villageId = jsonObject.optString("VillID")
                        villageArrayList.add(villageModel)
                        villageNameArrayList.add(jsonObject.optString("VillName"))
                    }
                    val sp=SpinnerCustomAdapter(context,villageNameArrayList)
                    val spinner=findViewById<AppCompatSpinner>(R.id.search_student_village_sp)
                    spinner.adapter=sp
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * The standardId parameter hides the field of the same name. The URL uses the value passed in
     * by the class listener.
     */
    private fun getSections(schoolId: String, standardId: String) {
        try {
            showProgressDialog("Getting Students")
            val jsObjRequest: JsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, "https://fees.example/SchoolService/RestServiceImpl.svc/School_Class_Section/SchoolId=" + schoolId + ",ClassID=" + standardId, null, Response.Listener<JSONArray> { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    // Clearing the lists drops the sections of the class chosen before, so the
                    // section listener indexes only current data.
                    sectionModelArrayList.clear()
                    sectionNameArrayList.clear()
                    val sectionModel = SectionModel()
                    sectionModel.let {
                        it.name = "Select"
                        sectionModelArrayList.add(it)
                        sectionNameArrayList.add("Select")
                    }
                    for ( i in 0 until response.length()){
                        val sectionModel = SectionModel()
                        val jsonObject = response.getJSONObject(i)
                        sectionModel.name = jsonObject.optString("SectionName")
                        // The section's code comes from SectionID, and the section listener later
                        // copies it into sectionId.
                        sectionModel.code = jsonObject.optString("SectionID")
                        sectionModel.sn = jsonObject.optString("SNo")
                        sectionModelArrayList.add(sectionModel)
                        sectionNameArrayList.add(jsonObject.optString("SectionName"))
                    }
                    val sp=SpinnerCustomAdapter(context,sectionNameArrayList)
                    val spinner=findViewById<Spinner>(R.id.search_student_section_sp)
                    spinner.adapter=sp
                    sp.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            AppController.getInstance().addToRequestQueue(jsObjRequest, "tag_string_req")
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    /**
     * The dialog is created once on first use and then reused, with only its message changing. It
     * cannot be cancelled by touch or back, so it stays up until a response listener or onDestroy
     * dismisses it.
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
     * Does nothing if the dialog was never created or is already hidden, so every listener can
     * call it without checking.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing)
                progressDialog!!.dismiss()
        }
    }

    /**
     * The dialog is dismissed before the activity is torn down, so it is not left attached to a
     * window that is going away.
     */
    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }
}
