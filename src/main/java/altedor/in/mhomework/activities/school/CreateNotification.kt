/*
 * Runs a screen where the user writes a notification for the whole school, one class section or
 * one student, optionally with a recorded voice clip, and posts it. onCreate points the radio
 * buttons, audio switch, audio icons and send button at onClick, and chains three lookups: the
 * class list loads at start, choosing a class loads its sections, and choosing a section loads its
 * students. Each lookup fills a spinner whose first entry is a placeholder. The chosen ids, the
 * audience mode and the typed text live in fields that the send branch checks and uploadDocument
 * turns into request headers. Audio goes through record, then stop, then play, delete or submit,
 * and every step shares one output path.
 */
package altedor.`in`.mhomework.activities.school

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.tiper.MaterialSpinner

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.HashMap

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.models.SectionModel
import altedor.`in`.mhomework.models.StandardModel
import altedor.`in`.mhomework.models.StudentModel
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons
import altedor.`in`.mhomework.utils.LocaleHelper
import altedor.`in`.mhomework.utils.SharedPrefsUtils
import altedor.`in`.mhomework.utils.VolleyMultipartRequest

import org.json.JSONException
import org.json.JSONObject

class CreateNotification : AppCompatActivity(), View.OnClickListener {
    var context: Context? = null
    /**
     * Each of these lists always holds a "Select" placeholder at index 0 once its lookup has
     * answered, so a spinner position maps straight to a list index with no offset.
     */
    lateinit var standardModelArrayList: ArrayList<StandardModel>
    lateinit var sectionModelArrayList: ArrayList<SectionModel>
    lateinit var studentModelArrayList: ArrayList<StudentModel>

    lateinit var progressDialog: ProgressDialog


    /**
     * Holds "ALL", "CLASS_WISE" or "INDIVIDUAL" once a radio button is clicked; onCreate clicks
     * the first one, so it is set before the user can press send.
     */
    private var notificationTo = ""
    /**
     * The string "0" marks an id as not chosen; the spinner listeners reset to it when the
     * placeholder row is picked, and the send checks compare against it.
     */
    private var schoolId = "0"
    private var classId = "0"
    private var sectionId = "0"
    private var studentId = "0"

    /**
     * Set only by the stop branch and cleared by the delete branch; the send branch reads it to
     * decide whether a clip exists to attach.
     */
    private var _audioRecorded = false

    /**
     * Nullable because the stop branch releases and drops the recorder; the record branch then
     * builds a new one, since a released MediaRecorder cannot be prepared again.
     */
    private var myAudioRecorder: MediaRecorder? = null
    private var outputFile: String? = null
    /**
     * Filled from the text fields when send is pressed and read later by uploadDocument as the
     * TITLE and MESSAGE headers.
     */
    private var title = ""
    private var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notification)

        context = this
        // The stored language is applied only when a preference exists; otherwise the device
        // locale stays in effect.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null) {
            LocaleHelper.setLocale(context, SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE))
        }
        progressDialog = ProgressDialog(context)

        standardModelArrayList = ArrayList()
        sectionModelArrayList = ArrayList()
        studentModelArrayList = ArrayList()

        // The caller must pass "schoolId" in the intent; if it is absent the non-null assertion
        // throws and the screen fails to open.
        schoolId = intent.getStringExtra("schoolId")!!

        //audio recorder
        outputFile = getExternalFilesDir(null)?.absolutePath + "/recording.3gp"


        // The recorder is set up in the order MediaRecorder requires: source, then output format,
        // then encoder, then file. The first record tap then only has to prepare and start it.
        // Every recording overwrites the same recording.3gp under the app's external files folder.
        myAudioRecorder = MediaRecorder()
        myAudioRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        myAudioRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        myAudioRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        myAudioRecorder?.setOutputFile(outputFile)
//----------------------------------------------------

        findViewById<AppCompatRadioButton>(R.id.send_notification_all_rb).setOnClickListener(this)
        findViewById<AppCompatRadioButton>(R.id.send_notification_class_wise_rb).setOnClickListener(this)
        findViewById<AppCompatRadioButton>(R.id.send_notification_individuals_rb).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.send_notification_audio_sw).setOnClickListener(this)
        findViewById<ImageView>(R.id.notification_audio_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.notification_audio_stop).setOnClickListener(this)
        findViewById<ImageView>(R.id.notification_audio_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.notification_audio_record).setOnClickListener(this)
        findViewById<ImageView>(R.id.notification_audio_submit).setOnClickListener(this)
        findViewById<Button>(R.id.send_notification_send_btn).setOnClickListener(this)

        // Starting state of the audio panel: the panel is hidden until the switch is turned on,
        // and inside it only the record icon shows. Each later branch of onClick swaps which icons
        // are visible.
        findViewById<LinearLayout>(R.id.send_notification_audio_record_ll).visibility = View.GONE
        findViewById<ImageView>(R.id.notification_audio_play).visibility = View.GONE
        findViewById<ImageView>(R.id.notification_audio_stop).visibility = View.GONE
        findViewById<ImageView>(R.id.notification_audio_delete).visibility = View.GONE
        findViewById<ImageView>(R.id.notification_audio_record).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.notification_audio_submit).visibility = View.GONE

        // Starts the class lookup at once. Its answer fills the class spinner, and a class choice
        // there drives the section and student lookups.
        getAllStandards(schoolId)


        findViewById<MaterialSpinner>(R.id.send_notification_class_sp)
                .setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener {
                    override fun onItemSelected(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                        // Position 0 is the "Select" placeholder. Only a real row stores an id and
                        // triggers the next lookup; picking the placeholder resets classId to "0"
                        // and leaves the section list as it was.
                        if (position > 0) {

                            findViewById<MaterialSpinner>(R.id.send_notification_class_sp).error = null
                            // For example, if the server returns three classes the list holds four
                            // entries, and position 2 reads the second returned class's
                            // Class_Stre_Code.
                            classId = standardModelArrayList.get(position).code!!
                            getSections(schoolId, classId)
                        } else {
                            classId = "0"
                        }
                    }

                    override fun onNothingSelected(parent: MaterialSpinner) {

                    }
                })

        findViewById<MaterialSpinner>(R.id.send_notification_section_sp)
                .setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener {
                    override fun onItemSelected(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                        if (position > 0) {
                            // A real section choice stores its SectionID and fetches the students
                            // for the stored school, class and section, so classId must already be
                            // set.
                            sectionId = sectionModelArrayList.get(position).code!!
                            getAllStudent()
                        } else {
                            sectionId = "0"
                        }
                    }

                    override fun onNothingSelected(parent: MaterialSpinner) {

                    }

                })

        findViewById<MaterialSpinner>(R.id.send_notification_student_sp)
                .setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener {
                    override fun onItemSelected(parent: MaterialSpinner, view: View?, position: Int, id: Long) {
                        if (position > 0) {
                            // The student id comes from the StudentId field of the chosen row; the
                            // placeholder row has no id, which is why only positions above 0 are
                            // read.
                            studentId = studentModelArrayList.get(position).id!!
                        } else {
                            studentId = "0"
                        }
                    }

                    override fun onNothingSelected(parent: MaterialSpinner) {

                    }
                })

        // Simulates a tap on "all" so onClick sets notificationTo to "ALL" and hides the class,
        // section and student pickers before the user does anything.
        findViewById<AppCompatRadioButton>(R.id.send_notification_all_rb).performClick()


    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each radio branch shows only the pickers its mode needs, so whole-school sending
            // hides all three spinners, class-wise shows class and section, and individual shows
            // all three.
            R.id.send_notification_all_rb -> {
                hideClass()
                hideSection()
                hideStudent()
                notificationTo = "ALL"
            }
            R.id.send_notification_class_wise_rb -> {
                showClass()
                showSection()
                hideStudent()
                notificationTo = "CLASS_WISE"
            }
            R.id.send_notification_individuals_rb -> {
                showClass()
                showSection()
                showStudent()
                notificationTo = "INDIVIDUAL"
            }
            // The click listener reads the state the switch already holds after the tap, so
            // isChecked here is the new value. It shows or hides the whole recording panel; any
            // recorded clip is kept when the panel is hidden.
            R.id.send_notification_audio_sw -> {
                Toast.makeText(context, "" + findViewById<SwitchCompat>(R.id.send_notification_audio_sw).isChecked, Toast.LENGTH_SHORT).show()
                if (findViewById<SwitchCompat>(R.id.send_notification_audio_sw).isChecked) {
                    findViewById<LinearLayout>(R.id.send_notification_audio_record_ll).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.send_notification_audio_record_ll).visibility = View.GONE
                }
            }
            // A new MediaPlayer is made on each tap and prepared synchronously from outputFile, so
            // playback starts at once. Any failure, such as a missing file, is only printed.
            R.id.notification_audio_play -> {
                val media = MediaPlayer()
                try {
                    media.setDataSource(outputFile)
                    media.prepare()
                    media.start()

                    Toast.makeText(applicationContext, "Playing Audio", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // stop() ends the clip and finalizes the file, then the recorder is released and set
            // to null so the next record tap builds a fresh one. The icons switch to play, delete
            // and submit, and the clip is marked as recorded.
            R.id.notification_audio_stop -> {
                myAudioRecorder?.stop()
                myAudioRecorder?.release()
                myAudioRecorder = null

                Toast.makeText(applicationContext, "Audio Recorder successfully", Toast.LENGTH_LONG).show()
                findViewById<ImageView>(R.id.notification_audio_play).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.notification_audio_delete).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.notification_audio_submit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.notification_audio_stop).visibility = View.GONE
                _audioRecorded = true
            }
            // Deletes the clip file and clears the recorded flag, so a later send with the switch
            // on asks for a new recording. The icons return to record only.
            R.id.notification_audio_delete -> {
                findViewById<ImageView>(R.id.notification_audio_play).visibility = View.GONE
                findViewById<ImageView>(R.id.notification_audio_delete).visibility = View.GONE
                findViewById<ImageView>(R.id.notification_audio_submit).visibility = View.GONE
                findViewById<ImageView>(R.id.notification_audio_stop).visibility = View.GONE
                findViewById<ImageView>(R.id.notification_audio_record).visibility = View.VISIBLE
                File(outputFile).delete()
                _audioRecorded = false
            }
            // Prepares and starts recording into outputFile, then swaps the record icon for the
            // stop icon. If prepare or start throws, the icons stay as they were and the error is
            // printed.
            R.id.notification_audio_record -> {
                try {
                    // Set only after a stop; the fresh recorder gets the same setup as in onCreate
                    // and points at the same file.
                    if (myAudioRecorder == null) {
                        myAudioRecorder = MediaRecorder()
                        myAudioRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                        myAudioRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                        myAudioRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        myAudioRecorder?.setOutputFile(outputFile)
                    }

                    myAudioRecorder!!.prepare()
                    myAudioRecorder!!.start()
                    findViewById<ImageView>(R.id.notification_audio_record).visibility = View.GONE
                    findViewById<ImageView>(R.id.notification_audio_stop).visibility = View.VISIBLE
                } catch (ise: IllegalStateException) {
                    ise.printStackTrace()
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                }

                Toast.makeText(applicationContext, "Recording started", Toast.LENGTH_LONG).show()

            }
            // Submit sends the clip at outputFile through uploadFile, which reads the whole file
            // again with getFileDataFromSound.
            R.id.notification_audio_submit -> {
                val file = File(outputFile)
                val text = ByteArray(file.length().toInt())
                val fis = FileInputStream(file)
                fis.read(text)
                fis.close()

                uploadFile()
            }
            // Send validates in a fixed order and returns at the first failure: mode, class,
            // section, student, title, message, then audio. Nothing is posted until every check
            // for the chosen mode passes.
            R.id.send_notification_send_btn -> {
                title = findViewById<EditText>(R.id.send_notification_title_et).text.toString().trim()
                message = findViewById<EditText>(R.id.send_notification_message_et).text.toString().trim()
                if (notificationTo == "0") {
                    Toast.makeText(context, "Select Notification To", Toast.LENGTH_SHORT).show()
                    return
                }
                // Class-wise and individual modes both need a class and a section. The class is
                // checked first, so a missing class is flagged even when the section is also
                // missing.
                if (notificationTo == "CLASS_WISE" || notificationTo == "INDIVIDUAL") {
                    if (classId == "0") {
                        if (Build.VERSION.SDK_INT >= 23) {
                            findViewById<MaterialSpinner>(R.id.send_notification_class_sp).setErrorTextColor(getColorStateList(R.color.material_spinner_color))
                        }
                        findViewById<MaterialSpinner>(R.id.send_notification_class_sp).error = "Select This"
                        return
                    } else if (sectionId == "0") {
                        if (Build.VERSION.SDK_INT >= 23) {
                            findViewById<MaterialSpinner>(R.id.send_notification_section_sp).setErrorTextColor(getColorStateList(R.color.material_spinner_color))
                        }
                        findViewById<MaterialSpinner>(R.id.send_notification_section_sp).error = "Select Section Please"
                        return
                    }
                }
                if (notificationTo == "INDIVIDUAL" && studentId == "0") {
                    if (Build.VERSION.SDK_INT >= 23) {
                        findViewById<MaterialSpinner>(R.id.send_notification_student_sp).setErrorTextColor(getColorStateList(R.color.material_spinner_color))
                    }
                    return
                }
                // Title and message were trimmed above, so input made only of spaces counts as
                // empty here.
                if (title == "") {
                    Toast.makeText(context, "Enter Title", Toast.LENGTH_SHORT).show()

                    return
                }
                if (message == "") {
                    Toast.makeText(context, "Enter Message", Toast.LENGTH_SHORT).show()
                    return
                }
                // With the switch on, the clip must have been stopped and not deleted; otherwise
                // only a toast shows and nothing is posted.
                if (findViewById<SwitchCompat>(R.id.send_notification_audio_sw).isChecked) {

                    if (!_audioRecorded) {
                        Toast.makeText(context, "Please Record Audio Message First", Toast.LENGTH_SHORT).show()
                    } else {

                        uploadDocument("recording.3gp", "", "", outputFile)
                    }

                } else {

                    // A null path tells uploadDocument to post the headers alone, with no file
                    // part.
                    uploadDocument("recording.3gp", "", "", null)
                }
            }

        }
    }

    /**
     * Target for the separate multipart upload done by uploadFile; uploadDocument posts elsewhere.
     */
    var uploadUrl = "https://upload.example/api/Uploadfile/upload"

    /**
     * Builds an Ion POST and puts every form value into its own header: the user id and type from
     * shared preferences, plus the file name, mode, school, class, section, student, title and
     * message. The ids are sent as they stand, so unchosen ones go out as "0". The file is
     * attached as a multipart part only when filepath is not null, and the reply is parsed as
     * JSON.
     */
    private fun uploadDocument(fileName: String, fileExtension: String, fileDesc: String, filepath: String?) {
        val request = Ion.with(applicationContext)
                .load("POST", "https://school-api.example/Service/RestServiceImpl.svc/UpdateUserDetail")
                .setHeader("USER_ID", SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID))
                .addHeader("USER_TYPE", SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE))
                .addHeader("FILE_NAME", fileName)
                .addHeader("NOTIFICATION_TO", notificationTo)
                .addHeader("SCHOOL_ID", schoolId)
                .addHeader("CLASS_ID", classId)
                .addHeader("SECTION_ID", sectionId)
                .addHeader("STUDENT_ID", studentId)
                .addHeader("TITLE", title)
                .addHeader("MESSAGE", message)
        // Without a recording there is no file to attach; the request stays a POST.
        (if (filepath == null) request else request.setMultipartFile("File", "multipart/form-data", File(filepath)))
                .asJsonObject()
                .setCallback(object : FutureCallback<JsonObject> {
                    // Runs when the request finishes. A null result, for example when e carries a
                    // network or parse error, shows "Error Occurred"; otherwise the JSON reply
                    // itself is shown. e is not inspected further.
                    override fun onCompleted(e: Exception?, result: JsonObject?) {
                        try {
                            Toast.makeText(applicationContext, result?.toString() ?: "Error Occurred", Toast.LENGTH_SHORT).show()
                            Log.d("", "ION result...." + result)
                        } catch (ae: Exception) {
                            ae.toString()
                        }

                    }

                })
    }

    /**
     * Sends the clip as a Volley multipart POST to uploadUrl. The file bytes come from getByteData
     * and the text fields from getParams when Volley builds the body.
     */
    private fun uploadFile() {

        //Creating a multi part request
        val multipartRequest = object : VolleyMultipartRequest(Request.Method.POST, uploadUrl, com.android.volley.Response.Listener<NetworkResponse> { response ->
            val resultResponse = String(response.data)
            // The raw reply bytes are decoded with the platform default charset. A body that is
            // not a JSON object is only printed, and the user sees no message.
            try {
                val result = JSONObject(resultResponse)
                Toast.makeText(applicationContext, result.toString(), Toast.LENGTH_SHORT).show()


            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, com.android.volley.Response.ErrorListener { error ->
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            Log.e("GotError", "" + error.message)
        }) {

            // Builds the file part under the key "File". The file is read into memory when the
            // request body is built, so it must still exist at that point.
            override fun getByteData(): MutableMap<String, VolleyMultipartRequest.DataPart> {
                val params = HashMap<String, DataPart>()
                params["File"] = DataPart("recording.3gp", getFileDataFromSound(File(outputFile)), ".3gp")
                return params
            }

            // The only plain form field sent with the clip.
            override fun getParams(): MutableMap<String, String>? {
                val params = HashMap<String, String>()
                params["username"] = "demo_user"
                return params
            }
        }

        //adding the request to volley
        val requestQueue = Volley.newRequestQueue(this)
        // A new request queue is created on each call instead of the shared queue that the lookups
        // use.
        requestQueue.add(multipartRequest)
    }

    /**
     * Loads the whole file into one array, so memory use grows with the length of the recording.
     */
    fun getFileDataFromSound(file: File): ByteArray {

        return file.readBytes()
    }

    /**
     * Encodes the bitmap as PNG; PNG is lossless, so the quality value 80 has no effect on the
     * output.
     */
    fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * These helpers switch a label and its spinner together. GONE also removes them from the
     * layout, so the remaining controls move up.
     */
    fun showClass() {
        findViewById<AppCompatTextView>(R.id.send_notification_class_tv).visibility = View.VISIBLE
        findViewById<MaterialSpinner>(R.id.send_notification_class_sp).visibility = View.VISIBLE
    }

    fun hideClass() {
        findViewById<AppCompatTextView>(R.id.send_notification_class_tv).visibility = View.GONE
        findViewById<MaterialSpinner>(R.id.send_notification_class_sp).visibility = View.GONE
    }

    fun showSection() {
        findViewById<AppCompatTextView>(R.id.send_notification_section_tv).visibility = View.VISIBLE
        findViewById<MaterialSpinner>(R.id.send_notification_section_sp).visibility = View.VISIBLE
    }

    fun hideSection() {
        findViewById<AppCompatTextView>(R.id.send_notification_section_tv).visibility = View.GONE
        findViewById<MaterialSpinner>(R.id.send_notification_section_sp).visibility = View.GONE
    }

    fun showStudent() {
        findViewById<AppCompatTextView>(R.id.send_notification_student_tv).visibility = View.VISIBLE
        findViewById<MaterialSpinner>(R.id.send_notification_student_sp).visibility = View.VISIBLE
    }

    fun hideStudent() {
        findViewById<AppCompatTextView>(R.id.send_notification_student_tv).visibility = View.GONE
        findViewById<MaterialSpinner>(R.id.send_notification_student_sp).visibility = View.GONE
    }

    /**
     * Fetches the school's classes with the shared request queue and the common headers. The
     * school id is appended straight onto the end of the path.
     */
    private fun getAllStandards(schoolId: String) {
        try {
            val URL = "https://school-api.example/Service/RestServiceImpl.svc/GetAllClasses" + schoolId
            // The progress dialog is shared by all three lookups, so whichever reply arrives first
            // dismisses it.
            showProgressDialog("Getting Students")
            val jsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, URL, null, com.android.volley.Response.Listener { response ->
                try {

                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    // Clearing first and then inserting the placeholder keeps index 0 as "Select"
                    // on every reload, so the spinner listener's position > 0 rule still holds.
                    standardModelArrayList.clear()
                    var standardModel = StandardModel()
                    standardModel.name = "Select"
                    standardModelArrayList.add(standardModel)
                    val responseLen = response.length()


                    // optString returns an empty string for a missing key, so a malformed row
                    // still adds an entry, with blank fields, and does not throw.
                    for (i in 0 until responseLen) {
                        standardModel = StandardModel()
                        val jsonObject = response.getJSONObject(i)
                        standardModel.name = jsonObject.optString("CName")
                        standardModel.code = jsonObject.optString("Class_Stre_Code")
                        standardModel.sn = jsonObject.optString("SNo")
                        standardModelArrayList.add(standardModel)
                    }

                    //Creating the Adapter
                    val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, standardModelArrayList)
                    //attaching adapter to spinner

                    findViewById<MaterialSpinner>(R.id.send_notification_class_sp).adapter = adapter
                    // Resetting to position 0 shows the placeholder, so the user must pick a class
                    // again before any section lookup runs.
                    findViewById<MaterialSpinner>(R.id.send_notification_class_sp).setSelection(0)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }, com.android.volley.Response.ErrorListener { error: VolleyError? ->
                error!!.printStackTrace()
                hideProgressDialog()
            }) {
                // Every lookup sends the same headers, built from the context by Commons.
                override fun getHeaders(): MutableMap<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "tag_string_req")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    /**
     * Fetches the sections of one class, with the school and class ids given as key=value pairs in
     * the path. It runs again on each class choice and replaces the section list each time.
     */
    private fun getSections(schoolId: String?, standardId: String?) {
        try {
            // For example, school 7 and class 3 give a path ending in SchoolId=7,ClassID=3.
            val URL = "https://school-api.example/Service/RestServiceImpl.svc/School_Class_Section/SchoolId=" + schoolId + ",ClassID=" + standardId
            showProgressDialog("Getting Students")
            val jsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, URL, null, com.android.volley.Response.Listener { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    sectionModelArrayList.clear()
                    var sectionModel = SectionModel()
                    sectionModel.name = "Select"
                    sectionModelArrayList.add(sectionModel)
                    val responseLen = response.length()
                    for (i in 0 until responseLen) {
                        sectionModel = SectionModel()
                        val jsonObject = response.getJSONObject(i)
                        sectionModel.name = jsonObject.optString("SectionName")
                        sectionModel.code = jsonObject.optString("SectionID")
                        sectionModel.sn = jsonObject.optString("SNo")
                        sectionModelArrayList.add(sectionModel)
                    }
                    val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, sectionModelArrayList)
                    findViewById<MaterialSpinner>(R.id.send_notification_section_sp).adapter = adapter
                    // The adapter was just attached, so this call has no extra effect on what the
                    // spinner shows.
                    adapter.notifyDataSetChanged()
                    findViewById<MaterialSpinner>(R.id.send_notification_section_sp).setSelection(0)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }, com.android.volley.Response.ErrorListener { error: VolleyError ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "tag_string_req")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Reads schoolId, classId and sectionId from the fields rather than from parameters, so the
     * section listener must store sectionId before calling it.
     */
    private fun getAllStudent() {
        try {
            // Same key=value path style as the section lookup, with a third pair that carries the
            // section id.
            val URL = "https://school-api.example/Service/RestServiceImpl.svc/GetStudentsList/SchoolId=" + schoolId + ",ClassID=" + classId + ",Section=" + sectionId
            showProgressDialog("Getting Students")
            val jsonArrayRequest = object : JsonArrayRequest(Request.Method.GET, URL, null, com.android.volley.Response.Listener { response ->
                try {
                    hideProgressDialog()
                    Log.d("GetUser", response.toString())
                    studentModelArrayList.clear()
                    var studentModel = StudentModel()
                    studentModel.name = "Select"
                    studentModelArrayList.add(studentModel)
                    val responseLen = response.length()

                    for (i in 0 until responseLen) {
                        studentModel = StudentModel()
                        val jsonObject = response.getJSONObject(i)
                        studentModel.id = jsonObject.optString("StudentId")
                        studentModel.name = jsonObject.optString("StudentName")
                        studentModel.schoolId = jsonObject.optString("SchoolId")
                        studentModel.standard = jsonObject.optString("ClassId")
                        studentModelArrayList.add(studentModel)
                    }
                    //Creating the Adapter
                    val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, studentModelArrayList)
                    //attaching adapter to spinner
                    findViewById<MaterialSpinner>(R.id.send_notification_student_sp).adapter = adapter
                    findViewById<MaterialSpinner>(R.id.send_notification_student_sp).setSelection(0)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }, com.android.volley.Response.ErrorListener { error: VolleyError ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): MutableMap<String, String> {
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "tag_string_req")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * The dialog cannot be closed by a tap outside it or by the back button, so only
     * hideProgressDialog can dismiss it. Each listener calls that first, so a parse failure later
     * in the listener still closes it.
     */
    private fun showProgressDialog(msg: String) {
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        progressDialog.setMessage(msg)
        progressDialog.show()
    }

    /**
     * The isShowing check makes extra calls harmless when a later reply arrives after the dialog
     * is already closed.
     */
    private fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

}
