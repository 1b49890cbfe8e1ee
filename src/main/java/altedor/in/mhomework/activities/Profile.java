/*
 * Fetches one student's profile from a school web service with Volley and fills the profile text
 * views. It then decodes the Base64 photo, shows it and saves it as a JPEG. onCreate binds the
 * views before starting the request, because the response callback writes into them. The studentId
 * and schoolId intent extras feed both the request URL and the saved image's name. A shared
 * progress dialog is shown before the request and hidden in both the success and the error
 * callback.
 */
package altedor.in.mhomework.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    Context context;
    CircleImageView profile_img;
    TextView profile_name_tv,profile_dob_tv,profile_class_tv,
    profile_father_tv,profile_mother_tv,profile_school_tv,profile_address_tv,
    profile_roll_no,profile_scholar_no;

    String userId="";
    String studentId="";
    String schoolId="";

    /**
     * Null until the first showProgressDialog call creates it; the same instance is reused
     * afterwards.
     */
    ProgressDialog progressDialog=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context=this;

        // Must run after setContentView and before the request, or the response callback would
        // write into unbound views.
        setResources();

        // If either extra is absent, the value is null and appears in the URL and file name as the
        // text "null".
        studentId=getIntent().getStringExtra("studentId");
        schoolId=getIntent().getStringExtra("schoolId");

        getStudentInfo(schoolId,studentId);
    }


    private void getStudentInfo(final String schoolId,  final String studentId)
    {
        try {

            showProgressDialog("Getting profile...");

            // The IDs are appended unencoded into the path, for example "ClgId=5,StudentId=17".
            String url = "https://school-service.example/SchoolService/RestServiceImpl.svc/STUDENTINFO/ClgId=" + schoolId + ",StudentId=" + studentId;

            JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {

                        // The dialog is hidden first, so it closes even if reading the JSON below
                        // throws.
                        hideProgressDialog();

                        // Only the first element of the array is used. An empty array shows a
                        // toast and blanks the name, birth date, class, parent, school and address
                        // fields.
                        if (response.length() > 0) {
                            JSONObject jsonObject = response.getJSONObject(0);

                            Log.d("GET_STUDENT_INFO", response.toString());

                            // optString returns an empty string for missing keys, so an absent
                            // field shows as blank instead of throwing.
                            profile_name_tv.setText(jsonObject.optString("Name"));
                            profile_dob_tv.setText(jsonObject.optString("Dob"));
                            profile_class_tv.setText(jsonObject.optString("ClassInRoman"));
                            profile_roll_no.setText(jsonObject.optString("RollNo"));
                            profile_scholar_no.setText(jsonObject.optString("ScholarNo"));
                            profile_father_tv.setText(jsonObject.optString("FatherName"));
                            profile_mother_tv.setText(jsonObject.optString("MotherName"));

                            // The school name comes from shared preferences, not from the
                            // response.
                            String schoolName = SharedPrefsUtils.getInstance().getStringPreference(context,SharedPrefsUtils.KEY_USER_SCHOOL_NAME);
                            profile_school_tv.setText(schoolName);

                            profile_address_tv.setText(jsonObject.optString("Village"));

                            // The photo is decoded and saved only after all text fields are set,
                            // so a bad photo cannot leave the text half-filled.
                            savePic(jsonObject.optString("Photo"));
                        }
                        else
                        {
                            Toast.makeText(context, "No info found.", Toast.LENGTH_SHORT).show();

                            profile_name_tv.setText("");
                            profile_dob_tv.setText("");
                            profile_class_tv.setText("");
                            profile_father_tv.setText("");
                            profile_mother_tv.setText("");

                            profile_school_tv.setText("");

                            profile_address_tv.setText("");

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog is closed and the error printed; the views keep
                    // whatever they showed before.
                    hideProgressDialog();
                    error.printStackTrace();
                }
            })
            {
                @Override
                public Map<String, String> getHeaders()  {
                    // Every request to this endpoint carries the headers built by Commons for this
                    // context.
                    return Commons.getInstance().getHeadersParams(context);
                }
            };

            // Queued on the app-wide request queue under the tag "tag_string_req".
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "tag_string_req");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the Base64 string to bytes and a Bitmap, creating the profile folder if needed.
     * Decoding or I/O exceptions are logged at verbose level and swallowed. If no bitmap results,
     * nothing is shown or written.
     */
    private void savePic(String base64) {
        try {

            byte[] imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
            InputStream inputStream = new ByteArrayInputStream(imageAsBytes);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            String path = Commons.getInstance().getProfileURL();
            File dir = new File(path);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The path is concatenated without a separator, so getProfileURL must end with one:
            // "/x/profile/" and ID 17 give "/x/profile/student_17.jpg". A previous photo for the
            // same student is overwritten.
            String imagePath = path + "student_" + studentId + ".jpg";
            File file = new File(imagePath);
            if (bitmap != null) {
                if (!file.exists())
                    file.createNewFile();

                // Try-with-resources closes the stream even if compress throws. In that case the
                // image view is not updated, because setImageBitmap comes after compress.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 100 keeps the least compression loss.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    profile_img.setImageBitmap(bitmap);

                    out.flush();
                }
                inputStream.close();
            }
        } catch (Exception e) {
            Log.v("SaveFile", "" + e);
        }
    }


    private void setResources(){
        profile_img=findViewById(R.id.profile_img);
        profile_name_tv=findViewById(R.id.profile_name_tv);
        profile_dob_tv=findViewById(R.id.profile_dob_tv);
        profile_class_tv=findViewById(R.id.profile_class_tv);
        profile_roll_no=findViewById(R.id.profile_roll_no);
        profile_scholar_no=findViewById(R.id.profile_scholar_no);
        profile_father_tv=findViewById(R.id.profile_father_tv);
        profile_mother_tv=findViewById(R.id.profile_mother_tv);
        profile_school_tv=findViewById(R.id.profile_school_tv);
        profile_address_tv=findViewById(R.id.profile_address_tv);
    }

    /**
     * Same lazy, non-cancelable dialog pattern as the PDF viewer: created once, then only its
     * message is replaced.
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

    private void hideProgressDialog()
    {
        try {
            // Dismisses only a dialog that exists and is showing; any exception is printed and
            // ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


}
