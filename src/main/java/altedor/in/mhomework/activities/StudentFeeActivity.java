/*
 * Shows one student's fee breakdown fetched from the school service and offers a hand-off to the
 * fee deposit screen. onCreate binds the views and starts getStudentFeeData. Its GET response
 * fills the student header, builds one StudentFeeModel per FeeDetails entry for the RecyclerView
 * and sums four integer totals. The raw response text and the summed balance are what the deposit
 * button passes to SubmitFeeDetail, so what it sends depends on whether the response has arrived
 * before the tap.
 */
package altedor.in.mhomework.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.school.SubmitFeeDetail;
import altedor.in.mhomework.adapters.StudentFeeAdapter;
import altedor.in.mhomework.models.StudentFeeModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentFeeActivity extends AppCompatActivity {

    RecyclerView fee_rv;
    ArrayList<StudentFeeModel> studentFeeModelArrayList;
    private Context context;
    TextView total_fee_amount, total_fee_adjust, total_fee_balance, total_fee_received, fee_student_name, fee_student_roll, fee_student_father, fee_student_total;
    Button button_deposit_fee;

    ProgressDialog progressDialog = null;
    /**
     * Raw response text forwarded to SubmitFeeDetail; it stays empty until a response is parsed.
     */
    String json = "";

    /**
     * Running sums over FeeDetails, built with Integer.parseInt, so only whole-number strings can
     * be summed; balTotal is also sent to the deposit screen.
     */
    int feeTotal = 0, adjTotal = 0, balTotal = 0, recTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fee);

        context = StudentFeeActivity.this;

        fee_student_name = findViewById(R.id.fee_student_name);
        fee_student_roll = findViewById(R.id.fee_student_roll);
        fee_student_father = findViewById(R.id.fee_student_father);
        fee_student_total = findViewById(R.id.fee_student_total);
        total_fee_amount = findViewById(R.id.total_fee_amount);
        total_fee_adjust = findViewById(R.id.total_fee_adjust);
        total_fee_received = findViewById(R.id.total_fee_received);
        total_fee_balance = findViewById(R.id.total_fee_balance);

        fee_rv = findViewById(R.id.fee_rv);


        button_deposit_fee = findViewById(R.id.button_deposit_fee);

        studentFeeModelArrayList = new ArrayList<>();

        getStudentFeeData();

        // The button is made visible only when the caller passes fromDeposit as true; otherwise it
        // keeps the visibility given by the layout.
        if (getIntent().getBooleanExtra("fromDeposit", false)) {
            button_deposit_fee.setVisibility(View.VISIBLE);
        }

        button_deposit_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapped before the response arrives, this sends an empty JSON string and a
                // balance of 0.
                Intent intent = new Intent(context, SubmitFeeDetail.class);
                intent.putExtra("JSON", json);
                intent.putExtra("balTotal", balTotal);
                startActivity(intent);

                // When this screen was opened for a deposit it closes, so going back from
                // SubmitFeeDetail skips it.
                if (getIntent().getBooleanExtra("fromDeposit", false)) {
                    finish();
                }
            }
        });

    }

    /**
     * Shows the dialog, requests the fee details for the studentId extra and fills the views in
     * the response listener; nothing in the list or totals changes until that listener runs.
     */
    private void getStudentFeeData() {

        showProgressDialog("Uploading Data...");
        // The studentId is passed through Uri.encode, so characters such as spaces or '&' do not
        // break the request path.
        try {
            //GetFeeDetails
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    "https://homework-service.example/SchoolService/RestServiceImpl.svc/GetFeeDetails/StudentId="
                    + Uri.encode(getIntent().getStringExtra("studentId")), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            hideProgressDialog();
                            try {
                                // The raw text is kept before any parsing, so it is set even if a
                                // later step throws.
                                json = response.toString();
                                fee_student_name.setText(response.optString("StudentName"));
                                fee_student_roll.setText(response.optString("RollNo"));
                                fee_student_father.setText(response.optString("FatherName"));
                                fee_student_total.setText(response.optString("FEE_TOTAL"));

                                // Totals are zeroed before summing, so a second response does not
                                // add onto earlier sums.
                                feeTotal = 0;
                                adjTotal = 0;
                                balTotal = 0;
                                recTotal = 0;

                                // When FeeDetails is absent, optJSONArray returns null and the
                                // length call throws, which the catch below turns into the error
                                // toast.
                                JSONArray jsonFeeArr = response.optJSONArray("FeeDetails");
                                for (int i = 0; i < jsonFeeArr.length(); i++) {
                                    StudentFeeModel studentFeeModel = new StudentFeeModel();
                                    //{"FeeType":"FEE 1","FeeTotal":"15","Adjest":"5","Balance":"5","Recived":"5"}
                                    studentFeeModel.setFeeName(jsonFeeArr.getJSONObject(i).optString("FeeType"));
                                    studentFeeModel.setFeeAmount(jsonFeeArr.getJSONObject(i).optString("FeeTotal"));
                                    // For the row
                                    // {"FeeTotal":"15","Adjest":"5","Balance":"5","Recived":"5"}
                                    // the four totals become 15, 5, 5 and 5; a second row with
                                    // FeeTotal "10" raises feeTotal to 25.
                                    feeTotal = feeTotal + Integer.parseInt(jsonFeeArr.getJSONObject(i).optString("FeeTotal"));

                                    studentFeeModel.setFeeAdjust(jsonFeeArr.getJSONObject(i).optString("Adjest"));
                                    adjTotal = adjTotal + Integer.parseInt (jsonFeeArr.getJSONObject(i).optString("Adjest"));

                                    studentFeeModel.setFeeBalance(jsonFeeArr.getJSONObject(i).optString("Balance"));
                                    balTotal = balTotal + Integer.parseInt (jsonFeeArr.getJSONObject(i).optString("Balance"));
                                    studentFeeModel.setFeeReceived(jsonFeeArr.getJSONObject(i).optString("Recived"));
                                    recTotal = recTotal + Integer.parseInt (jsonFeeArr.getJSONObject(i).optString("Recived"));
                                    // The row total is set from the same FeeTotal string as the
                                    // amount.
                                    studentFeeModel.setFeeTotal(jsonFeeArr.getJSONObject(i).optString("FeeTotal"));

                                    studentFeeModelArrayList.add(studentFeeModel);
                                }


                                // The adapter is created only after the loop, so it starts with
                                // every parsed row.
                                fee_rv.setLayoutManager(new LinearLayoutManager(context));
                                StudentFeeAdapter adapter = new StudentFeeAdapter(context, studentFeeModelArrayList);
                                fee_rv.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                total_fee_amount.setText(String.valueOf(feeTotal));
                                total_fee_adjust.setText(String.valueOf(adjTotal));
                                total_fee_balance.setText(String.valueOf(balTotal));
                                total_fee_received.setText(String.valueOf(recTotal));

                                // The dialog was already dismissed when the listener began, so
                                // this call is a no-op.
                                hideProgressDialog();
                            } catch (Exception e) {
                                // A value such as "15.00" makes Integer.parseInt throw; the header
                                // fields already set remain, but the list and total views are not
                                // updated.
                                e.printStackTrace();
                                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failures leave the views empty and json as before; the
                    // dialog is dismissed so the screen stays usable.
                    Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    return Commons.getInstance().getHeadersParams(context);
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "tag_string_req");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates one non-cancelable dialog on first use and afterwards only updates its message and
     * shows it.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is not showing, so the repeated calls in the
     * listener are harmless.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
