/*
 * Shows one homework assignment named by the H_W_ID extra: on creation it fetches the assignment
 * from a web service, then shows its text, an optional hyperlink and one media section chosen by
 * the response's Type. The fetched Url is kept in videoUrl and reused by the video, audio and PDF
 * handlers, while the Base64 image is kept for the full-screen preview. Video opens in an external
 * player, PDF opens in PdfViewerActivity, and audio plays from local storage, downloaded first by
 * a WorkManager job if absent. The fetch and the download share one lazily created progress
 * dialog. Submitting hands the homework and student ids to StudentAssignmentSubmit.
 */
package altedor.in.mhomework.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.fragments.ShowImageFragment;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.workmanagers.FileDownloadWorkManager;

public class ViewAssignment extends AppCompatActivity implements
        View.OnClickListener, LifecycleOwner, ShowImageFragment.iShowImageFragment {

    Context context;
    AppCompatTextView va_text_new_tv;
    AppCompatTextView va_hyperlink_tv;
    AppCompatImageView image_iv, image_capture_btn, image_view_btn;
    LinearLayout va_image_ll, va_video_ll, va_audio_ll, va_pdf_ll;
    AppCompatImageView va_pdf, va_video, va_audio;
    Button submit_assignment;
    /**
     * Created on first use by showProgressDialog and reused afterwards, so repeated progress
     * updates change one dialog's message instead of stacking dialogs.
     */
    ProgressDialog progressDialog = null;
    /**
     * Set to this activity in onCreate so the download observer is bound to this activity's
     * lifecycle.
     */
    LifecycleOwner lifecycleOwner;
    String subjectId = "";
    String selectedDate = "";
    String schoolId = "";
    String studentId = "";
    String classID = "";
    /**
     * Read only by saveImage, which decodes it with URL-safe, unwrapped flags.
     */
    String downloadBase64 = "";
    String H_W_ID = "";
    /**
     * Holds the BaseImage field of the response; the preview is opened only when this is
     * non-empty.
     */
    String encodedBase64 = "";
    String assignmentText = "";
    /**
     * Despite its name, this holds the Url of whichever MP4, 3GP or PDF assignment was fetched; it
     * stays empty for image assignments.
     */
    String videoUrl = "";
    String LOG_TAG = "LOG_TAG";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleHelper returns before the superclass
        // stores it, so resources load through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_assignment);

        context = this;
        lifecycleOwner = this;

        // Every id comes from the launching intent; a missing extra leaves the field null rather
        // than the empty default.
        schoolId = getIntent().getStringExtra("schoolId");
        studentId = getIntent().getStringExtra("studentId");
        classID = getIntent().getStringExtra("ClassID");
        subjectId = getIntent().getStringExtra("subjectId");
        H_W_ID = getIntent().getStringExtra("H_W_ID");
        selectedDate = getIntent().getStringExtra("selectedDate");
        va_text_new_tv = findViewById(R.id.va_text_new_tv);
        va_hyperlink_tv = findViewById(R.id.va_hyperlink_tv);
        image_iv = findViewById(R.id.image_iv);
        image_capture_btn = findViewById(R.id.image_capture_btn);
        image_view_btn = findViewById(R.id.image_view_btn);
        va_image_ll = findViewById(R.id.va_image_ll);
        va_video_ll = findViewById(R.id.va_video_ll);
        va_audio_ll = findViewById(R.id.va_audio_ll);
        va_pdf_ll = findViewById(R.id.va_pdf_ll);

        va_video = findViewById(R.id.va_video);
        va_video.setOnClickListener(this);

        va_audio = findViewById(R.id.va_audio);
        va_audio.setOnClickListener(this);

        va_pdf = findViewById(R.id.va_pdf);
        va_pdf.setOnClickListener(this);

        // This screen only views an assignment, so capturing is hidden and only the view button is
        // offered.
        image_capture_btn.setVisibility(View.GONE);
        image_view_btn.setVisibility(View.VISIBLE);
        image_view_btn.setOnClickListener(this);

        image_iv.setOnClickListener(this);

        submit_assignment = findViewById(R.id.submit_assignment);
        submit_assignment.setOnClickListener(this);

        // Called last because the response handler writes into the views bound above.
        getAssignment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit_assignment:
                submitAssignment();
                break;

            case R.id.download_assignment:
                saveImage();
                break;

            // Tapping the thumbnail falls through to the view button's case, so both open the same
            // preview.
            case R.id.image_iv:

            case R.id.image_view_btn:
                viewImage();
                break;

            case R.id.va_video:
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is fixed to video/mp4, matching the MP4 Type branch that fills
                // videoUrl.
                videoIntent.setDataAndType(Uri.parse(
                        videoUrl),
                        "video/mp4");
                startActivity(videoIntent);
                break;

            case R.id.va_audio:
                String filePath = Commons.getInstance().getAudioAssignmentPath();
                // The local name is the homework id plus .3gp, e.g. id 512 gives 512.3gp in the
                // audio assignment folder; downloadFile saves under this same name, so a second
                // tap plays the stored file instead of downloading again.
                String fileName = getIntent().getStringExtra("H_W_ID") + ".3gp";
                if (isFileExists(fileName)) {
                    String playPath = new File(filePath, fileName).getPath();
                    playAudio(playPath);
                } else {
                    downloadFile(videoUrl, fileName);
                }
                break;

            case R.id.va_pdf:
                Intent intentPdf = new Intent(context, PdfViewerActivity.class);
                intentPdf.putExtra("videoUrl", videoUrl);
                intentPdf.putExtra("H_W_ID", H_W_ID);
                startActivity(intentPdf);
                break;
        }
    }

    /**
     * Checks the same folder that createInputData sends to the download job, so a finished
     * download is found here.
     */
    private boolean isFileExists(String fileName) {
        return new File(Commons.getInstance().getAudioAssignmentPath(), fileName).exists();
    }

    /**
     * Prepares synchronously, so this blocks until the file is ready; the player is released when
     * playback completes, or at once if any step throws.
     */
    private void playAudio(String playPath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(playPath);
            player.prepare();
            player.setOnCompletionListener(mp -> mp.release());
            player.start();
            Toast.makeText(context, "Playing Audio", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            Toast.makeText(context, "Error in playing audio.", Toast.LENGTH_SHORT).show();
        }
    }

    private void viewImage() {
        // Uses the same TS_subject_date.jpg name as saveImage.
        String iName = "TS_" + subjectId + "_" + selectedDate + ".jpg";
        if (encodedBase64 != null && !encodedBase64.isEmpty())
            ShowImageFragment.newInstance(encodedBase64, iName).show(
                    getSupportFragmentManager(), "VIEW_ASSIGNMENT");
    }

    private void submitAssignment() {
        Intent studentAssignIntent = new Intent(context, StudentAssignmentSubmit.class);
        studentAssignIntent.putExtra("H_W_ID", H_W_ID);
        studentAssignIntent.putExtra("studentId", studentId);
        startActivity(studentAssignIntent);
    }

    private void saveImage() {
        try {
            // URL-safe, unwrapped decoding is always used here, unlike getAssignment, which picks
            // its flags from the data's prefix.
            byte[] decodedString = Base64.decode(downloadBase64, Base64.URL_SAFE | Base64.NO_WRAP);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);

            File imageFile;

            String tempDirPath = Commons.getInstance().getAssignmentSaveURL();
            String tempFileName = "TS_" + subjectId + "_" + selectedDate + ".jpg";
            // The file name is built from the subject and date, so saving the same subject and
            // date again overwrites the earlier file.
            imageFile = new File(tempDirPath, tempFileName);

            File f = new File(tempDirPath);

            OutputStream output;


            try {
                // Make sure the Directory path exists.
                if (!f.exists()) {

                    f.mkdirs();
                }

                output = new FileOutputStream(imageFile);
                // Compress and save the image
                decodedByte.compress(Bitmap.CompressFormat.JPEG, 70, output);
                output.flush();
                output.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            String imgUrl = Uri.parse(imageFile.getAbsolutePath()).toString();

            Toast.makeText(context, "Image saved at\n" + imgUrl, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error while saving image", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Safe to call repeatedly: only the message changes after the first call, and the dialog
     * cannot be dismissed by the user, so it stays until hideProgressDialog runs.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    // Hide progress dialog
    private void hideProgressDialog() {
        // Dismissing may throw if the window is gone, so the exception is only logged.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog before sending; both the success handler and the error handler hide it, so
     * it does not stay up once the request ends.
     */
    private void getAssignment() {
        try {

            showProgressDialog("Getting assignment...");

            // The homework id is appended to the path as H_W_ID=value.
            String completeUrl = "https://school-service.example/AppService/RestServiceImpl.svc/GetASSIGNMENTDATA/H_W_ID=" + H_W_ID;

            Log.d("completeUrl", completeUrl);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, completeUrl, null,
                    response -> {

                        try {

                            // Type chooses exactly one media section; any Type other than MP4, 3GP
                            // or PDF, including a missing one, falls to the image section.
                            if (response.optString("Type").equalsIgnoreCase("MP4")) {

                                va_video_ll.setVisibility(View.VISIBLE);
                                videoUrl = response.optString("Url");

                            } else if (response.optString("Type").equalsIgnoreCase("3GP")) {

                                va_audio_ll.setVisibility(View.VISIBLE);
                                videoUrl = response.optString("Url");


                            } else if (response.optString("Type").equalsIgnoreCase("PDF")) {

                                va_pdf_ll.setVisibility(View.VISIBLE);
                                videoUrl = response.optString("Url");


                            } else {
                                va_image_ll.setVisibility(View.VISIBLE);
                            }

                            Log.d("GetUser", response.toString());
                            encodedBase64 = response.optString("BaseImage");
                            assignmentText = response.optString("Text");
                            String hyperlinkText = response.optString("Hyperlink");

                            // optString returns an empty string for a missing key, so the
                            // hyperlink stays hidden when the response has none.
                            if (!hyperlinkText.isEmpty()) {
                                va_hyperlink_tv.setVisibility(View.VISIBLE);
                                va_hyperlink_tv.setText(hyperlinkText);
                            }

                            va_text_new_tv.setText(assignmentText);

                            if (encodedBase64 != null && !encodedBase64.isEmpty()) {
                                // URL-safe, unwrapped encoding when the data starts like a URL-safe JPEG
                                int flag = 0;
                                // Data beginning with _9j is decoded as URL-safe and unwrapped;
                                // any other data uses the default flags.
                                if (encodedBase64.startsWith("_9j")) {
                                    flag = Base64.URL_SAFE | Base64.NO_WRAP;
                                }
                                byte[] decodedString = Base64.decode(encodedBase64, flag);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString,
                                        0, decodedString.length);

                                image_iv.setImageBitmap(decodedByte);
                            }
                            hideProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parsing or decoding failure hides the dialog and shows an error
                            // toast, but views already updated keep their new state.
                            hideProgressDialog();
                            Toast.makeText(context,
                                    "Error in getting assignments!", Toast.LENGTH_SHORT).show();
                        }
                    }, error -> {
                error.printStackTrace();
                hideProgressDialog();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the headers built by Commons for this context.
                    return Commons.getInstance().getHeadersParams(context);
                }
            };

            AppController.getInstance().addToRequestQueue(req, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,
                    "Something went wrong in getting assignments!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The job runs only while a network is connected and storage is not low, so the dialog can
     * stay up until those conditions hold.
     */
    private void downloadFile(String url, String fileName) {
        showProgressDialog("Downloading...");
        Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(FileDownloadWorkManager.class)
                .setInputData(createInputData(url, fileName))
                .setConstraints(constraints)
                .build();

        // Each call enqueues a new job; the observer below follows only this job's id.
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);

        WorkManager.getInstance(context).getWorkInfoByIdLiveData(oneTimeWorkRequest.getId())
                .observe(lifecycleOwner, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {

                        if (workInfo != null) {

                            Data progress = workInfo.getProgress();
                            // The worker's Progress value becomes the dialog text, e.g. 45 shows
                            // Downloading...45%; when no progress is set yet, 0 is shown.
                            int value = progress.getInt("Progress", 0);

                            Log.d(LOG_TAG, "onChanged: " + progress);
                            showProgressDialog("Downloading..." + value + "%");
                            // On success the file is played from the same folder and name that
                            // isFileExists checks, which tapping audio again relies on.
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                hideProgressDialog();
                                Toast.makeText(context, "Download Completed.", Toast.LENGTH_SHORT).show();
                                String filePath = Commons.getInstance().getAudioAssignmentPath();
                                String playPath = new File(filePath, fileName).getPath();
                                playAudio(playPath);

                            }

                            if (workInfo.getState() == WorkInfo.State.FAILED) {
                                hideProgressDialog();
                                Toast.makeText(context, "Error in downloading.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Packs the URL, file name and audio folder under the keys fileUrl, fileName and filePath for
     * FileDownloadWorkManager.
     */
    private Data createInputData(String fileUrl, String fileName) {

        Data.Builder builder = new Data.Builder();
        builder.putString("fileUrl", fileUrl);
        builder.putString("fileName", fileName);
        builder.putString("filePath", Commons.getInstance().getAudioAssignmentPath());
        return builder.build();

    }

    /**
     * Required by ShowImageFragment's callback interface; the preview needs no response from this
     * activity.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
