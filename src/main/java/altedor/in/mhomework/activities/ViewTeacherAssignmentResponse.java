/*
 * Shows the teacher's check of one submitted homework, identified by the Homework_CheckedID extra.
 * onCreate binds the views and starts getAssignment. Its response decodes a base64 image into
 * captured_image and shows the check text. downloadBase64 is shared between that response and the
 * image tap handler. It stays null until the response arrives, so taps do nothing before then. A
 * tap opens ShowImageFragment with the same base64 string, and the close button finishes the
 * activity.
 */
package altedor.in.mhomework.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.fragments.ShowImageFragment;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;

import org.json.JSONObject;

public class ViewTeacherAssignmentResponse extends AppCompatActivity implements ShowImageFragment.iShowImageFragment {

    AppCompatImageView captured_image;
    AppCompatTextView assignment_response_tv;
    AppCompatButton close_assignment_btn;

    Context context;
    /**
     * Holds the raw base64 string from the response and is passed unchanged to the full-screen
     * fragment.
     */
    String downloadBase64;
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_teacher_assignment_response);
        context = this;
        captured_image = findViewById(R.id.captured_image);
        assignment_response_tv = findViewById(R.id.assignment_response_tv);
        close_assignment_btn = findViewById(R.id.close_assignment_btn);
        getAssignment();
        captured_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only once a non-empty image string has arrived.
                if (downloadBase64!=null && !downloadBase64.isEmpty()) {
                    ShowImageFragment.newInstance(downloadBase64, "").show(getSupportFragmentManager(), "VIEW_TEACHER");
                }
            }
        });
        close_assignment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getAssignment() {
        try {
            showProgressDialog("Getting assignment...");
            // The checked-homework id from the intent is appended directly into the request path.
            String url = "https://homework-api.example/HomeworkService/RestServiceImpl.svc/HOMEWORK_RESPONSE/Stu_HW_Id=" + getIntent().getStringExtra("Homework_CheckedID");
            Log.d("completeUrl", url);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("GetUser", response.toString());
                        hideProgressDialog();
                        // optString gives an empty string when the key is missing. That leads to
                        // the else branch, which disables image taps.
                        downloadBase64 = response.optString("Check_BaseImage");
                        if (downloadBase64!=null && !downloadBase64.isEmpty()) {
                            // A flag of 0 is Base64.DEFAULT. Strings with this prefix are decoded
                            // with the URL-safe alphabet and without line wrapping.
                            int FLAG = 0;
                            if (downloadBase64.startsWith("_9j")) {
                                FLAG = Base64.URL_SAFE | Base64.NO_WRAP;
                            }
                            byte[] decodeMyimage = Base64.decode(downloadBase64, FLAG);
                            // BitmapFactory returns null for bytes it cannot decode, and
                            // setImageBitmap(null) then leaves the view without an image.
                            Bitmap data = BitmapFactory.decodeByteArray(decodeMyimage, 0, decodeMyimage.length);
                            captured_image.setImageBitmap(data);
                        }else {
                            captured_image.setEnabled(false);
                        }
                        // The check text is shown whether or not an image came back.
                        assignment_response_tv.setText(response.optString("Check_Text"));
                    } catch (Exception e) {
                        // A decode or parse failure hides the dialog and shows the same toast as a
                        // network error.
                        e.printStackTrace();
                        hideProgressDialog();
                        Toast.makeText(context, "Error in getting assignments!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(context, "Error in getting assignments!", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "tag_string_req");
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(context, "Something went wrong in getting assignments!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is created once and cannot be cancelled, so it stays up until a response callback
     * hides it.
     */
    private void showProgressDialog(String message) {
        // Showing progress dialog before making http request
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
     * Does nothing when the dialog was never created or is not showing. Exceptions from dismiss
     * are printed, not thrown.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by ShowImageFragment.iShowImageFragment. This screen takes no action on it.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
