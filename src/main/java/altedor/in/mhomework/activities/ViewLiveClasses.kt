/*
 * Shows one student's live classes for a single day, picked as a day offset from today, with
 * buttons to step forward and back. onCreate reads the school and student ids from the intent,
 * binds the list to the adapter and loads today. Each day change goes through setCurrentDay, which
 * updates the buttons and date label and then calls getDayClasses. getDayClasses sends a GET
 * through the shared Volley queue and refills the list in place. A progress dialog is shown before
 * each request and hidden in both the success and error listeners.
 */
package altedor.`in`.mhomework.activities

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.adapters.LiveClassesListAdapter
import altedor.`in`.mhomework.models.LiveClassModel
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons

import kotlinx.android.synthetic.main.activity_live_classes.*

import org.json.JSONArray

class ViewLiveClasses : AppCompatActivity(), View.OnClickListener {
    private lateinit var context: Context

    /**
     * The adapter holds this same instance, so it is only cleared and refilled, never reassigned
     * after onCreate.
     */
    private lateinit var liveClassesArrayList: ArrayList<LiveClassModel>

    private var schoolId: String = "0"
    private var studentId: String = "0"
    var selectedDate: Calendar = Calendar.getInstance()
    /**
     * Day offset from today, changed by the next and previous buttons in onClick and passed to
     * setCurrentDay.
     */
    var addDay: Int = 0

    lateinit var displayDateFormat: SimpleDateFormat
    lateinit var serverDateFormat: SimpleDateFormat

    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_classes)
        context = this
        liveClassesArrayList = ArrayList()
        lc_rv_classes.layoutManager = LinearLayoutManager(lc_rv_classes.context)
        lc_rv_classes.adapter = LiveClassesListAdapter(liveClassesArrayList, lc_rv_classes.context)

        schoolId = intent.getStringExtra("schoolId")
        studentId = intent.getStringExtra("studentId")
        displayDateFormat = SimpleDateFormat("dd-MMM", Locale.ENGLISH)
        serverDateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)

        // Loads today's classes right away; the previous button starts disabled because the offset
        // is zero.
        setCurrentDay(0)

        vlc_next_day.setOnClickListener(this)
        vlc_previous_day.setOnClickListener(this)
    }


    /**
     * The parameter shadows the Calendar field and is already in serverDateFormat form, such as
     * day-month-year with an English month abbreviation.
     */
    private fun getDayClasses(selectedDate: String) {
        try {
            showProgressDialog("Getting Students")
            val url = "https://school-service.example/SchoolService/RestServiceImpl.svc/GetStudentWiseLiveStream/SchoolId=" + schoolId + ",StudentId=" + studentId + ",Date=" + selectedDate

            val stringReq = object : JsonArrayRequest(Method.GET, url, null,
                Response.Listener<JSONArray> { response ->
                    try {
                        hideProgressDialog()
                        Log.d("GetUser", response.toString())
                        // Clearing first makes each response replace the shown day instead of
                        // appending to it.
                        liveClassesArrayList.clear()
                        for (i in 0 until response.length()) {
                            val jobj = response.getJSONObject(i)
                            val subject = jobj.optString("Subject")
                            // Joins the two fields, so "10:00" and "11:00" become "10:00 to
                            // 11:00"; a missing key gives an empty string from optString.
                            val time = jobj.optString("StartTime") + " to " + jobj.optString("EndTime")
                            val status = jobj.optString("Status")
                            val links = jobj.optString("Hyperlink")
                            val comments = jobj.optString("Text")
                            val data = LiveClassModel(subject, time, status, links, comments)
                            liveClassesArrayList.add(data)
                        }
                        lc_rv_classes.adapter?.notifyDataSetChanged()
                        // The no-class label is shown only when the adapter exists and the
                        // reloaded list is empty.
                        if (lc_rv_classes.adapter != null && lc_rv_classes.adapter!!.itemCount == 0)
                            lc_no_class.visibility = View.VISIBLE
                        else
                            lc_no_class.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    error.printStackTrace()
                    // The previous day's classes must not stay under the new date.
                    liveClassesArrayList.clear()
                    lc_rv_classes.adapter?.notifyDataSetChanged()
                    hideProgressDialog()
                }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    // Headers are taken from Commons each time the request is sent, using this
                    // activity as the context.
                    return Commons.getInstance().getHeadersParams(context)
                }
            }

            // Every day change queues one request under this tag.
            AppController.getInstance().addToRequestQueue(stringReq, "tag_string_req")
        } catch (Ex: Exception) {
            Ex.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.vlc_next_day) {
            addDay += 1
            setCurrentDay(addDay)
        }
        if (v.id == R.id.vlc_date) {
            setCurrentDay(0)
        }
        if (v.id == R.id.vlc_previous_day) {
            addDay -= 1
            setCurrentDay(addDay)
        }
    }

    /**
     * An offset of 0 disables the previous button, 1 to 6 enable both buttons, and 7 or more
     * disables next. The branches for 0 and for 7 or more each leave the other button as it was.
     * For example, going from 6 to 7 leaves previous enabled.
     */
    private fun setCurrentDay(addDay: Int) {
        if (addDay == 0) {
            vlc_previous_day.setTextColor(resources.getColor(R.color.colorDivider))
            vlc_previous_day.isEnabled = false
        } else if (addDay < 7) {
            vlc_previous_day.setTextColor(resources.getColor(R.color.quick_link_color))
            vlc_previous_day.isEnabled = true
            vlc_next_day.setTextColor(resources.getColor(R.color.quick_link_color))
            vlc_next_day.isEnabled = true
        } else {
            vlc_next_day.setTextColor(resources.getColor(R.color.colorDivider))
            vlc_next_day.isEnabled = false
        }
        // A fresh Calendar each call makes the offset relative to today, not to the last shown
        // day, so an offset of 3 is always three days from now.
        selectedDate = Calendar.getInstance()
        selectedDate.add(Calendar.DAY_OF_YEAR, addDay)
        vlc_date.text = displayDateFormat.format(selectedDate.time)
        // The server gets the full date with the year, while the label shows only day and month.
        val appDate = serverDateFormat.format(selectedDate.time)
        getDayClasses(appDate)
    }

    private fun showProgressDialog(msg: String) {
        // The dialog is built once and reused. It can't be cancelled, so the user waits until a
        // listener hides it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)
        }
        progressDialog!!.setMessage(msg)
        progressDialog!!.show()
    }

    private fun hideProgressDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

}
