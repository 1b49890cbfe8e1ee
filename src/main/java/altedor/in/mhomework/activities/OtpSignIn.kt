/*
 * Signs a user in with a mobile number and a one-time code. The generate button checks the number
 * and shows a progress dialog, then sends a GET request. The plain-text reply is kept as
 * receivedOtp, and the screen switches to code entry with a countdown. Submit compares the typed
 * code with receivedOtp on the device; on a match it fetches the user record as JSON, saves it to
 * shared preferences and closes the activity. The countdown re-posts itself every second and
 * restores the number-entry views when time runs out.
 */
package altedor.`in`.mhomework.activities

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.SharedPrefsUtils

import kotlinx.android.synthetic.main.activity_otp_sign_in.*

import org.json.JSONObject

class OtpSignIn : AppCompatActivity() {

    private lateinit var context: Context
    var progressDialog : ProgressDialog ?= null
    private var receivedOtp = ""
    /**
     * Each successful OTP response resets this, and the countdown measures elapsed seconds from
     * it.
     */
    private var receivedOn = System.currentTimeMillis()
    /**
     * Length of the verification window in seconds; 150 shows as 02:30 on the first tick.
     */
    var timeRemainingForOtpVerification = 150

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_sign_in)
        context = this

        // At start only the number field and generate button are visible; generatedOtp and
        // backToOtpPage switch between the two view groups.
        otp_sent_to_tv.visibility = View.GONE
        otp_enter_mtil.visibility = View.GONE
        otp_submit_btn.visibility = View.GONE

        otp_generate_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(validated()){
                    showProgressDialog("Generating OTP")
                    sendRequest("https://homework-api.example/HomeworkService/RestServiceImpl.svc/StudentHomeworkChecked"+otp_mobile_et.text.toString())
                }
            }
        })

        otp_submit_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(otp_otp_met.text.toString().isEmpty()){
                    Toast.makeText(context,"Please Enter OTP",Toast.LENGTH_SHORT).show()
                }
                else{
                    // No server call checks the code; only a local match with receivedOtp leads to
                    // the user-detail request.
                    if(otp_otp_met.text.toString() == receivedOtp){
                        getUserDetail("https://homework-api.example/HomeworkService/RestServiceImpl.svc/StudentHomeworkChecked"+otp_mobile_et.text.toString())
                    }
                    else{
                        Toast.makeText(context,"Please Enter Correct OTP",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })


    }

    private fun getUserDetail(url: String) {
        val request = JsonObjectRequest(url,null, object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject) {
                // getString throws if "Id" or "Status" is missing, so nothing further in this
                // callback runs in that case.
                SharedPrefsUtils.getInstance().setStringPreference(context,SharedPrefsUtils.KEY_USER_LOGIN_USER_ID,response.getString("Id"))
                // The mobile number typed on this screen is stored under the password preference
                // key.
                SharedPrefsUtils.getInstance().setStringPreference(context,SharedPrefsUtils.SHARED_PARAM_KEY_APP_USER_PASSWORD,otp_mobile_et.text.toString())

                response.getString("Status") == "New"
                finish()
            }
        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                Toast.makeText(context,"Error Occured",Toast.LENGTH_SHORT).show()
                hideProgressDialog()
            }
        })
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Called from the OTP response; it hides the dialog and shows the code-entry group, the
     * reverse of backToOtpPage.
     */
    private fun generatedOtp() {
        hideProgressDialog()
        otp_sent_to_tv.visibility = View.VISIBLE
        otp_enter_mtil.visibility = View.VISIBLE
        otp_submit_btn.visibility = View.VISIBLE

        otp_timer_tv.visibility = View.VISIBLE
        otp_mobile_mtf.visibility = View.GONE
        otp_generate_btn.visibility = View.GONE
    }

    fun sendRequest(url: String) {
        val request = StringRequest(url, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                generatedOtp()
                otp_sent_to_tv.text = "OTP has been sent to\n+91 "+otp_mobile_et.text
                // Strips every double quote from the body, so a reply of "4821" with its quotes
                // becomes 4821 for comparison.
                receivedOtp = response.toString().replace("\"","")
                receivedOn = System.currentTimeMillis()
                // Reset before displayTimer so a re-sent code restarts the full window.
                timeRemainingForOtpVerification = 150
                displayTimer()
            }
        }, object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                Toast.makeText(context,"Error Occured",Toast.LENGTH_SHORT).show()
                hideProgressDialog()
            }
        })
        AppController.getInstance().addToRequestQueue(request)

    }

    // Refreshes the countdown every second until the OTP expires
    private fun displayTimer() {
        // Each call posts one delayed runnable that schedules the next, so the chain continues
        // until the time left reaches zero.
        Handler().postDelayed({
            // Elapsed whole seconds come from the clock, not from a tick count, so late callbacks
            // do not slow the display.
            val i = ((System.currentTimeMillis() - receivedOn)/1000).toInt()
            if((timeRemainingForOtpVerification-i)>0){
                // For example, 150 minus 37 elapsed gives 113 seconds, shown as 01:53.
                otp_timer_tv.text = String.format("%02d",((timeRemainingForOtpVerification-i)/60)).toString()+":"+String.format("%02d",((timeRemainingForOtpVerification-i)%60)).toString()
                displayTimer()
            }
            else{
                // When the window closes, number entry returns so the user can ask for a new code.
                backToOtpPage()
            }
        },1000)
    }

    private fun backToOtpPage() {
        otp_sent_to_tv.visibility = View.GONE
        otp_enter_mtil.visibility = View.GONE
        otp_submit_btn.visibility = View.GONE

        otp_timer_tv.visibility = View.GONE
        otp_mobile_mtf.visibility = View.VISIBLE
        otp_generate_btn.visibility = View.VISIBLE
    }

    private fun validated() : Boolean{
        // The raw text length is checked: empty gets its own message, and anything other than
        // exactly 10 characters is rejected.
        if(otp_mobile_et.length() == 0){
            Toast.makeText(this,"Enter Mobile No",Toast.LENGTH_SHORT).show()
            return false
        }
        else if(otp_mobile_et.length() != 10){
            Toast.makeText(this,"Enter Valid Number",Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun showProgressDialog(msg: String) {
        // The dialog is created once and reused; it cannot be cancelled, so only
        // hideProgressDialog closes it.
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
        // The check means calls made before any show, or repeated calls, do nothing.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
}
