/*
 * Shows a student's submitted homework so a teacher can check it and send back a remark. On
 * creation it fetches the submission by id, decodes its Base64 image into a preview and fills in
 * the student's text. The teacher picks a predefined remark from a popup or types one, and can
 * capture a photo through the camera app; the photo is scaled down, recompressed as JPEG and
 * Base64-encoded. Submitting posts remark, photo and date, and a successful reply returns
 * RESULT_OK and finishes. The flag _popShowing blocks the other click actions while the popup is
 * open, and teacherPhotoPath carries the camera's target URI from launchCamera, through saved
 * state, to the result handler.
 */
package altedor.`in`.mhomework.activities.school

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.transition.Slide
import android.transition.TransitionManager
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.developers.imagezipper.ImageZipper

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.fragments.ShowImageFragment
import altedor.`in`.mhomework.models.HomeWorkModel
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons
import altedor.`in`.mhomework.utils.DateUtils

import kotlinx.android.synthetic.main.activity_view_check_student_submitted_home_work.*

import org.json.JSONObject

class ViewCheckStudentSubmittedHomeWork : AppCompatActivity(), ShowImageFragment.iShowImageFragment {
    /**
     * Set to the activity itself in onCreate; it is used for toasts, dialogs, request headers and
     * content resolver queries.
     */
    lateinit var context: Context
    lateinit var progressDialog: ProgressDialog
    /**
     * Replaced in onCreate by the model from the launching intent; only its homeWorkId is read
     * here.
     */
    var homeWorkModel = HomeWorkModel()

    /**
     * Base64 image of the fetched submission; when it is empty, the preview is disabled and
     * tapping it opens nothing.
     */
    var downloadBase64: String = ""
    /**
     * Filled only after a captured photo is processed; if no photo is taken it stays empty and is
     * posted as it is, since a photo is optional.
     */
    var teacherBase64: String = ""
    /**
     * True while the remark popup is on screen; each click handler checks it so no camera, viewer
     * or second popup opens over it. Only choosing a remark resets it.
     */
    private var _popShowing = false
    /**
     * Holds a MediaStore content URI string, not a file path; it is saved and restored so it
     * survives the activity being recreated while the camera app is in front.
     */
    private var teacherPhotoPath = ""
    private var TAKE_PHOTO = 22

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_check_student_submitted_home_work)

        context = this
        progressDialog = ProgressDialog(context)
        // Restored before anything else so that a camera result delivered after recreation can
        // still locate the image.
        teacherPhotoPath = savedInstanceState?.getString("teacherPhotoPath") ?: ""

        image_capture_btn.visibility = View.GONE
        image_view_btn.visibility = View.VISIBLE

        // The launching intent must carry a HomeWorkModel under this key; otherwise the cast
        // throws.
        homeWorkModel = intent.getSerializableExtra("HomeWorkModel") as HomeWorkModel
        // The fetch runs asynchronously; the preview and text appear only when its response
        // arrives.
        getHomeWok(homeWorkModel.homeWorkId)

        vchw_capture_btn.setOnClickListener {
            if (_popShowing == false) {
                launchCamera()
            }
        }

        vchw_capture_iv.setOnClickListener {
            if (_popShowing == false) {
                // The teacher's photo viewer opens only once a photo has been captured and
                // encoded.
                if (teacherBase64.length > 0) {
                    val fragmentDownloadImage = ShowImageFragment.newInstance(teacherBase64, "")
                    fragmentDownloadImage.show(supportFragmentManager, "VIEW_TEACHER")
                }
            }
        }

        image_iv.setOnClickListener {
            if (this._popShowing == false) {
                if (downloadBase64.length > 0) {
                    val fragment = ShowImageFragment.newInstance(downloadBase64, "")
                    fragment.show(supportFragmentManager, "VIEW_TEACHER")
                }
            }
        }

        // Submission needs a non-blank remark; the photo is not checked.
        vchw_submit.setOnClickListener {
            if (validated()) {
                submitTeacherFeedback()
            }
        }

        vchw_remark_more.setOnClickListener {
            if (_popShowing == false) {
                this.showPopup()
            }
        }
    }

    private fun showPopup() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_teacher_remark_view, null)
        val ll = view.findViewById<LinearLayout>(R.id.popup_container)
        val popupWindow = PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Elevation is set only on API 21 and up, and the slide transitions only on API 23 and up,
        // where PopupWindow supports enter and exit transitions.
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.elevation = 10.0f
        }
        if (Build.VERSION.SDK_INT >= 23) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow.enterTransition = slideIn

            val slideOut = Slide()
            slideOut.slideEdge = Gravity.RIGHT
            popupWindow.exitTransition = slideOut
        }

        // Picking a predefined remark copies its text into the remark field
        val childCount = ll.childCount
        // Each child of popup_container is cast to AppCompatTextView when tapped, so the layout
        // must contain only text views there.
        for (i in 0 until childCount) {
            ll.getChildAt(i).setOnClickListener {
                val remarkText = ll.getChildAt(i) as AppCompatTextView
                vchw_teacher_remark.setText(remarkText.text.toString())
                popupWindow.dismiss()
                _popShowing = false
            }
        }

        TransitionManager.beginDelayedTransition(vchw_teacher_container)
        popupWindow.showAtLocation(vchw_teacher_container, Gravity.CENTER, 0, 0)
        // Dimming comes after showAtLocation because the popup's root view has WindowManager
        // layout params only once it is attached.
        dimBehind(popupWindow)
        this._popShowing = true
    }

    private fun submitTeacherFeedback() {
        try {
            val params = JSONObject()
            params.put("Stu_HW_Id", homeWorkModel.homeWorkId)
            val remark = vchw_teacher_remark.text.toString()
            // The remark is trimmed before sending, so "  Good work " is posted as "Good work".
            params.put("Check_Text", remark.trim())
            params.put("Check_BaseImage", teacherBase64)
            // The check date is the current time, formatted by DateUtils.
            val dateStr = DateUtils.getInstance().getHotLeadReadableDate(Date())
            params.put("Check_Date", dateStr)

            try {
                showProgressDialog("Getting Students")
                // A Volley POST with the JSON body; the getHeaders override adds the headers built
                // by Commons for this context.
                val request = object : JsonObjectRequest(Request.Method.POST, "https://homework-api.example/HomeworkService/RestServiceImpl.svc/StudentHomeworkChecked", params, Response.Listener { response ->
                    try {
                        hideProgressDialog()
                        Log.d("GetUser", response.toString())
                        Toast.makeText(context, response.optString("Message"), Toast.LENGTH_SHORT).show()
                        // Only the status "Success" closes the screen; with any other status the
                        // server's message is shown and the teacher stays on this screen.
                        if (response.optString("Status") == "Success") {
                            val returningIntent = Intent()
                            setResult(RESULT_OK, returningIntent)
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    error.printStackTrace()
                    hideProgressDialog()
                    Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()
                }) {
                    override fun getHeaders(): Map<String, String> {
                        return Commons.getInstance().getHeadersParams(this@ViewCheckStudentSubmittedHomeWork.context)
                    }
                }

                // Volley runs the request off the main thread and calls both listeners back on the
                // main thread, so they can touch the views directly.
                AppController.getInstance().addToRequestQueue(request, "tag_string_req")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            throw e
        }
    }

    private fun validated(): Boolean {
        val remark = vchw_teacher_remark.text.toString()
        // Whitespace-only input counts as empty because it is trimmed first; "   " is rejected
        // with a toast.
        if (remark.trim().length == 0) {
            Toast.makeText(context, "Please type your remark", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun getHomeWok(homeWorkId: String) {
        try {
            showProgressDialog("Getting Assignment...")
            // The homework id is appended directly after "Stu_HW_Id=" in the request path.
            val request = object : JsonObjectRequest(Request.Method.GET, "https://homework-api.example/HomeworkService/RestServiceImpl.svc/StudentCheckHomeworkDetails/Stu_HW_Id=" + homeWorkId, null, Response.Listener { response ->
                try {
                    hideProgressDialog()
                    downloadBase64 = response.optString("Check_BaseImage")
                    if (downloadBase64.length > 0) {
                        // A JPEG encoded as URL-safe Base64 starts with "_9j"
                        val flags = if (downloadBase64.startsWith("_9j")) Base64.URL_SAFE or Base64.NO_WRAP else Base64.DEFAULT
                        // BitmapFactory returns null when the bytes are not a decodable image, and
                        // setImageBitmap(null) then leaves the preview blank.
                        val decodedString = android.util.Base64.decode(downloadBase64, flags)
                        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        image_iv.setImageBitmap(decodedByte)
                    } else {
                        // Disabling the view keeps taps from reaching its click listener when
                        // there is no image.
                        image_iv.isEnabled = false
                    }
                    vchw_text.text = response.optString("Check_Text")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                hideProgressDialog()
            }) {
                override fun getHeaders(): Map<String, String> {
                    return Commons.getInstance().getHeadersParams(this@ViewCheckStudentSubmittedHomeWork.context)
                }
            }
            AppController.getInstance().addToRequestQueue(request, "tag_string_req")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun launchCamera() {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // An empty image row is inserted in MediaStore to get a URI that the camera app writes the
        // full-size photo into.
        val fileUri = context?.contentResolver?.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // The capture starts only when some app can handle ACTION_IMAGE_CAPTURE; otherwise the
        // click does nothing.
        if (intent.resolveActivity(context?.packageManager!!) != null) {
            this.teacherPhotoPath = fileUri.toString()
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            // These flags let the camera app write to, and read, the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, TAKE_PHOTO)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("teacherPhotoPath", teacherPhotoPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled capture is ignored, so teacherBase64 keeps whatever photo was processed
        // before.
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            processCapturedTeacherAsPhoto()
        }
    }

    private fun processCapturedTeacherAsPhoto() {
        try {
            // The DATA column gives the image's filesystem path, which is needed because
            // ImageZipper takes a File.
            val projection = arrayOf(MediaStore.Images.Media.DATA)

            val cursor = context?.contentResolver?.query(Uri.parse(this.teacherPhotoPath), projection, null, null, null)

            if (cursor != null) {
                cursor.moveToFirst()
                val filePath = cursor.getString(0)
                cursor.close()
                val imageFile = File(filePath)

                // The photo is limited to 600 by 600 at quality 70 before display and encoding,
                // which keeps the posted string small.
                val bitmap = ImageZipper(context).setMaxHeight(600).setMaxWidth(600).setQuality(70).compressToBitmap(imageFile)

                vchw_capture_iv.setImageBitmap(bitmap)
                teacherBase64 = bitMapToString(bitmap)
            }
        } catch (e: Exception) {
            throw e
        }

    }

    private fun bitMapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // The bitmap is JPEG-compressed again at quality 70, so the bytes sent differ from the
        // file on disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        // URL-safe without line wrapping, matching the "_9j" check on the fetch side; n bytes
        // become 4 * ceil(n / 3) characters, so 30,000 bytes give 40,000 characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
    }

    private fun showProgressDialog(msg: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
        }
        // The dialog cannot be cancelled by the user, so it stays until a response or error
        // listener hides it.
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        progressDialog.setMessage(msg)
        progressDialog.show()
    }

    private fun hideProgressDialog() {
        if (progressDialog != null) {
            // It is dismissed only if showing, so a second hide call has no effect.
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    // Dims the window behind the popup
    fun dimBehind(popupWindow: PopupWindow) {
        // The root view of the popup's content is the popup window's own view, whose params are
        // WindowManager.LayoutParams.
        val container = popupWindow.contentView.rootView
        val context = popupWindow.contentView.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // dimAmount runs from 0, no dimming, to 1, fully dark; 0.4 darkens the activity behind the
        // popup partway.
        p.dimAmount = 0.4f
        wm.updateViewLayout(container, p)
    }

    /**
     * Required by the ShowImageFragment callback interface; nothing is done with the URI here.
     */
    override fun onFragmentInteraction(uri: Uri) {}

}
