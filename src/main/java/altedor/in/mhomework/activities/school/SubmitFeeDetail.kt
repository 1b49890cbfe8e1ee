/*
 * Collects a fee deposit and an optional discount for one student and posts them to the fee
 * service. The student record comes in as a JSON string extra and the outstanding balance as an
 * Int extra. Both edit fields write the shared depositAmount and discountAmount fields, and every
 * change recomputes remainingAmount from them. The deposit button sends the same JSONObject with
 * the two amounts added through the app's Volley request queue. A non-cancelable progress dialog
 * stays up until a response or an error arrives.
 */
package altedor.`in`.mhomework.activities.school

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.utils.AppController
import altedor.`in`.mhomework.utils.Commons
import altedor.`in`.mhomework.utils.LocaleHelper
import altedor.`in`.mhomework.utils.SharedPrefsUtils
import org.json.JSONObject

class SubmitFeeDetail : AppCompatActivity() {

    lateinit var context: Context
    lateinit var progressDialog: ProgressDialog

    var json: String = ""
    /**
     * Fields shared by onCreate, both text watchers and updateFee; every assignment of
     * remainingAmount uses balanceAmount minus depositAmount minus discountAmount.
     */
    var balanceAmount: Int = 0
    var totalAmount: Int = 0
    var depositAmount: Int = 0
    var discountAmount: Int = 0
    var remainingAmount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_fee_detail)
        context = this

        // Applies the saved application language only when that preference exists.
        if (SharedPrefsUtils.getInstance()
                .getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null
        ) {
            LocaleHelper.setLocale(
                context, SharedPrefsUtils.getInstance().getStringPreference(
                    context,
                    SharedPrefsUtils.KEY_APPLICATION_LANGUAGE
                )
            )
        }

        progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)

        // Both extras are required inputs: a missing JSON string throws on !!, and a missing
        // balTotal becomes -1.
        json = intent.getStringExtra("JSON")!!
        balanceAmount = intent.getIntExtra("balTotal", -1)

        val jsonObject = JSONObject(json)

        // FEE_TOTAL only fills the "/ total" label; the remaining amount is computed from
        // balTotal, not from it.
        totalAmount = jsonObject.optInt("FEE_TOTAL")

        // Deposit and discount are still 0 here, so the first value shown equals the balance, e.g.
        // balTotal 1200 shows "Remains.. 1200".
        remainingAmount = balanceAmount - depositAmount - discountAmount

        findViewById<TextView>(R.id.subfee_total_amount_tv_2).text = balanceAmount.toString()
        findViewById<TextView>(R.id.subfee_total_amount_tv_3).text = "/ $totalAmount"

        findViewById<TextView>(R.id.subfee_remaining_amount).text = "Remains.. $remainingAmount"
        findViewById<TextView>(R.id.subfee_student_name).text = jsonObject.optString("StudentName")
        findViewById<TextView>(R.id.subfee_student_father_name).text =
            jsonObject.optString("FatherName")

        findViewById<AppCompatEditText>(R.id.subfee_deposit_discount_et).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    try {
                        // Empty text counts as 0. Text that does not parse as an Int, including
                        // values beyond Int range, throws NumberFormatException; it is caught, so
                        // the previous discount stays and the label is not updated.
                        discountAmount = if (p0 != null && p0.isEmpty()) 0 else p0.toString().toInt()
                        remainingAmount = balanceAmount - depositAmount - discountAmount
                        findViewById<TextView>(R.id.subfee_remaining_amount).text =
                            "Remains.. $remainingAmount"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun afterTextChanged(p0: Editable?) {

                }
            }
        )

        findViewById<AppCompatEditText>(R.id.subfee_deposit_amount_et).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    try {
                        // Parses the same way as the discount field. For example, balance 1000
                        // with deposit 600 and discount 100 shows "Remains.. 300", and deposit
                        // 1200 on balance 1000 shows -200.
                        depositAmount = if (p0 != null && p0.isEmpty()) 0 else p0.toString().toInt()
                        remainingAmount = balanceAmount - depositAmount - discountAmount
                        findViewById<TextView>(R.id.subfee_remaining_amount).text =
                            "Remains.. $remainingAmount"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun afterTextChanged(p0: Editable?) {

                }
            }
        )

        findViewById<Button>(R.id.button_deposit_fee).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Only the deposit must be positive; the discount is sent as whatever was last
                    // parsed, including 0.
                    if (depositAmount > 0) {
                        updateFee(jsonObject)
                    } else {
                        Toast.makeText(
                            context,
                            "Please enter deposit amount.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }


    private fun updateFee(jsonObject: JSONObject) {
        showProgressDialog("Submitting Fee...")

        // put replaces existing keys, so pressing the button again resends the same record with
        // the latest amounts instead of adding duplicate keys.
        jsonObject.put(
            "DepAmt",
            depositAmount
        )
        jsonObject.put(
            "DisAmt",
            discountAmount
        )

        val request = object : JsonObjectRequest(
            Method.POST,
            "https://fees.example/FeeService/RestServiceImpl.svc/FeeDepositByMob",
            jsonObject,
            object : Response.Listener<JSONObject?> {
                override fun onResponse(response: JSONObject?) {
                    hideProgressDialog()
                    try {
                        // The screen closes only when Status equals "Success"; otherwise it stays
                        // open with the amounts kept.
                        val submitted = response?.optString("Status") == "Success"
                        Toast.makeText(context, if (submitted) "Submitted Successfully" else "Error Occurred", Toast.LENGTH_SHORT).show()
                        Log.d("FeeSubmitResponse", response.toString())
                        hideProgressDialog()
                        if (submitted) {
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            },
            object : Response.ErrorListener {
                // Any Volley failure ends here: the dialog closes and the screen stays open for
                // another attempt.
                override fun onErrorResponse(e: VolleyError) {
                    Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                    hideProgressDialog()
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                // Every request carries the common headers that Commons builds for this context.
                return Commons.getInstance().getHeadersParams(context)
            }
        }

        // The request is queued on the app-wide Volley queue and its callbacks run later, so the
        // dialog shown above stays up until one of them hides it.
        AppController.getInstance().addToRequestQueue(request, "tag_string_req")
    }

    private fun showProgressDialog(msg: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
        }
        progressDialog.setMessage(msg)
        progressDialog.show()
    }

    private fun hideProgressDialog() {
        try {
            // Dismisses only when the dialog is showing, so calling this when it is already closed
            // does nothing; exceptions from dismiss are caught and printed.
            if (progressDialog != null) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
