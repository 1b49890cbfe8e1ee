/*
 * Lets a student photograph an assignment, turn the photo into a URL-safe Base64 JPEG string and
 * post it with typed text to the homework service. Two capture paths feed the same encodedImage
 * field. launchCamera's MediaStore-backed capture (request 105) is decoded and shrunk on the UI
 * thread in processCapturedTeacherAsPhoto. The file-based capture (request 101) runs
 * ImageCompression and then LongOperation off the main thread. submitData reads whatever
 * encodedImage holds when the button is tapped, and one lazily created progress dialog is shared
 * by the upload and the background encoding.
 */
package altedor.in.mhomework.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.developers.imagezipper.ImageZipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.FilesAttachmentUtility;
import altedor.in.mhomework.utils.ImageCompressUtils;

import org.json.JSONObject;

public class StudentAssignmentSubmit extends AppCompatActivity {

    AppCompatButton submit_assignment_btn;
    AppCompatEditText assignment_et;
    Context context;
    AppCompatImageView captured_btn, captured_image;

    /**
     * Set only by ImageCompression after the compressed file passes the size check; LongOperation
     * decodes its path, so it must be set before LongOperation runs.
     */
    Uri attachedImgUri = null;
    ProgressDialog progressDialog = null;
    /**
     * Shared result of both capture paths, read by submitData; it stays null until a capture
     * completes, and a null value leaves the Base64 key out of the request because JSONObject.put
     * drops a key mapped to null.
     */
    String encodedImage;
    /**
     * Holds the content URI string returned by the MediaStore insert rather than a file path;
     * processCapturedTeacherAsPhoto parses it back and queries it for the real path.
     */
    private String cameraPhotoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_assignment_submit);
        // Must be set before any listener, dialog helper or background task runs, since all of
        // them use this context.
        context = StudentAssignmentSubmit.this;

        submit_assignment_btn = findViewById(R.id.submit_assignment_btn);
        assignment_et = findViewById(R.id.assignment_response_tv);

        captured_image = findViewById(R.id.captured_image);
        captured_btn = findViewById(R.id.captured_btn);

        captured_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();

            }
        });
        submit_assignment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitData();
            }
        });


    }

    /**
     * Builds the body from the current encodedImage, the trimmed text and the studentId and H_W_ID
     * intent extras, then queues a POST on the app-wide Volley queue; the dialog shown first is
     * dismissed by whichever listener fires.
     */
    private void submitData() {
        showProgressDialog("Uploading Data...");
        try {

            JSONObject reqObj = new JSONObject();
            reqObj.put("Base64", encodedImage);
            reqObj.put("Text", assignment_et.getText().toString().trim());
            reqObj.put("StudentId", getIntent().getStringExtra("studentId"));
            reqObj.put("H_W_ID", getIntent().getStringExtra("H_W_ID"));

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://homework-service.example/SchoolService/RestServiceImpl.svc/SENDASSIGNMENTDATABYSTUDENT", reqObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            hideProgressDialog();
                            try {
                                Toast.makeText(context, "Submitted Successfully", Toast.LENGTH_SHORT).show();

                                Log.d("GetUser", response.toString());

                                //SUCCESS

                                hideProgressDialog();
                                // The earlier hideProgressDialog already dismissed the dialog, so
                                // the repeated call is a no-op through its isShowing check; the
                                // screen closes only on success.
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the activity stays open with the text and encodedImage intact, so
                    // the student can tap submit again.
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
     * Writes a new target name into the static ImageCompressUtils.imageFilePath and has the camera
     * save there; onActivityResult reads that same static path back for request 101, so it must
     * not change between the two calls.
     */
    private void takePhoto() {
        Intent intentPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImageCompressUtils.imageFilePath = ImageCompressUtils.getFilename("");

        File sdImageMainDirectory = new File(ImageCompressUtils.imageFilePath);
        intentPic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdImageMainDirectory));
        startActivityForResult(intentPic, SCD_TAKE_PHOTO);
    }

    final int SCD_TAKE_PHOTO = 101;

    /**
     * Inserts an empty JPEG entry into the shared image store first so the camera writes into it;
     * cameraPhotoPath is updated and the camera started only when some app can handle the capture
     * intent.
     */
    private void launchCamera() {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            cameraPhotoPath = imageUri.toString();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    /**
     * Kept distinct from SCD_TAKE_PHOTO (101) so onActivityResult can tell the two capture paths
     * apart.
     */
    private static final int TAKE_PHOTO = 105;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCD_TAKE_PHOTO) {

            if (resultCode == RESULT_OK) {
                File sdImageMainDirectory = new File(ImageCompressUtils.imageFilePath);
                Uri outPutfileUri = Uri.fromFile(sdImageMainDirectory);

                if (outPutfileUri != null) {
                    File originalImgFile = new File(FilesAttachmentUtility.getAbsolutePathOfFile(StudentAssignmentSubmit.this, outPutfileUri));
                    String imgName = originalImgFile.getName().toLowerCase();
                    // The name is lowercased first, so "photo.JPG" becomes "photo.jpg" and passes,
                    // while "scan.heic" matches nothing and the result is ignored without a
                    // message.
                    if (imgName.endsWith("jpg") || imgName.endsWith("jpeg") || imgName.endsWith("png")) {
                        new ImageCompression().execute(ImageCompressUtils.imageFilePath);
                    }
                }
            }
        }
        // A separate if rather than else: each request code is checked on its own.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            processCapturedTeacherAsPhoto();
        }
    }

    private void processCapturedTeacherAsPhoto() {
        Cursor cursor = null;
        String filePath = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        cursor = context.getContentResolver().query(Uri.parse(cameraPhotoPath), projection, null, null, null);
        if (cursor != null) {
            // Column 0 is the only projected column, the DATA file path of the inserted entry.
            cursor.moveToFirst();
            filePath = cursor.getString(0);
            cursor.close();

            File file = new File(filePath);

            Bitmap compressedImageBitmap = null;
            try {
                // Shrinks the photo with bounds of 600 by 600 and quality 70 before it is shown or
                // encoded.
                compressedImageBitmap = new ImageZipper(context).setMaxHeight(600).setMaxWidth(600)
                        .setQuality(70).compressToBitmap(file);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getText(R.string.img_file_not_supported), Toast.LENGTH_SHORT).show();
                // Returning here leaves encodedImage and the preview from any earlier capture
                // unchanged.
                return;
            }

            captured_image.setImageBitmap(compressedImageBitmap);
            // The preview and the uploaded string come from the same bitmap, which bitMapToString
            // compresses again as JPEG.
            encodedImage = bitMapToString(compressedImageBitmap);
        }

    }

    /**
     * JPEG at quality 70, then Base64 with no line breaks and the URL-safe alphabet ('-' and '_'
     * instead of '+' and '/'); every 3 bytes become 4 characters, so 30,000 bytes yield 40,000
     * characters.
     */
    private String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
    }



    /**
     * Creates one non-cancelable dialog on first use and afterwards only changes its message and
     * shows it again; the upload and LongOperation share it, so whichever hides first dismisses it
     * for both.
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
     * Does nothing when no dialog exists or it is not showing; exceptions from dismiss are logged
     * rather than thrown.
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


    /**
     * Compresses the captured file on a worker thread, then on the UI thread checks the result's
     * size and either starts encoding or shows a toast.
     */
    private class ImageCompression extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // A missing or null path yields null, which onPostExecute reports as an unsupported
            // file.
            if (strings.length == 0 || strings[0] == null)
                return null;

            return ImageCompressUtils.compressImage(strings[0]);
        }

        @Override
        protected void onPostExecute(String imagePath) {
            try {
                if (imagePath != null) {
                    File img = new File(imagePath);
                    // A 400,000-byte result is 390.6 KB and is accepted; 600,000 bytes is 585.9 KB
                    // and is rejected with the too-large message.
                    float length = img.length() / 1024f; // Size in KB

                    if (length < 512) {
                        attachedImgUri = Uri.parse(imagePath);
                        captured_image.setImageURI(attachedImgUri);
                        // Encoding runs only after attachedImgUri is set, since LongOperation
                        // reads it.
                        new LongOperation().execute("");

                    } else {
                        Toast.makeText(context, getResources().getText(R.string.img_file_too_large), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getText(R.string.img_file_not_supported), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decodes the accepted file and encodes it like bitMapToString, but on a worker thread;
     * onPreExecute shows the dialog on the UI thread before the work starts.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Bitmap bitmap = BitmapFactory.decodeFile(attachedImgUri.getPath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after encodedImage is written, then dismisses the dialog shown
            // in onPreExecute.
            Log.d("HELLO", encodedImage);
            hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("Compressing..");
        }
    }
}
