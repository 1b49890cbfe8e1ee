/*
 * Shows a PDF stored on the device: either an ebook named by the "FileName" extra, or a homework
 * PDF named after the "H_W_ID" extra, which is downloaded first if it is not already on disk.
 * onCreate picks the source. downloadFile hands the URL, file name and target folder to a
 * FileDownloadWorkManager job. It then watches that job's WorkInfo, updating one shared progress
 * dialog and calling showPdf once the job succeeds. The dialog is created lazily and is shared by
 * the show and hide helpers.
 */
package altedor.in.mhomework.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.Objects;

import altedor.in.mhomework.R;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.workmanagers.FileDownloadWorkManager;

public class PdfViewerActivity extends AppCompatActivity implements LifecycleOwner {

    PDFView pdfView;
    Context context;
    /**
     * Holds the activity itself, so the download observer is tied to this activity's lifecycle and
     * is removed when it is destroyed.
     */
    LifecycleOwner lifecycleOwner;
    /**
     * Stays null until the first showProgressDialog call, which creates it once;
     * hideProgressDialog checks for null.
     */
    ProgressDialog progressDialog=null;
    String LOG_TAG="LOG_TAG";
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);

        context=this;

        lifecycleOwner=this;

        // The two extras are checked independently, so an intent carrying both loads the ebook and
        // then the assignment.
        if (getIntent().hasExtra("FileName")) {

            showPdf(Commons.getInstance().getEBookPath(), getIntent().getStringExtra("FileName"));
        }

        if(getIntent().hasExtra("videoUrl"))
        {
            String id=getIntent().getStringExtra("H_W_ID");
            // The assignment file is named "<H_W_ID>.pdf", for example "17.pdf"; if the extra is
            // absent, string concatenation yields "null.pdf".
            String fileName=id +".pdf";
            String videoUrl=getIntent().getStringExtra("videoUrl");
            // This checks the same folder that createInputData passes to the worker as filePath,
            // so a previously downloaded file is opened without downloading it again.
            if(isFileExists(fileName)) {
                showPdf(Commons.getInstance().getPdfAssignmentPath(), fileName);
            }
            else
            {
                downloadFile(videoUrl,fileName);



            }
        }
    }



    private boolean isFileExists(String fileName)
    {
        File file=new File(Commons.getInstance().getPdfAssignmentPath(),fileName);

        return file.exists();
    }



    private void downloadFile(String videoUrl, final String fileName_tmp)
    {


        showProgressDialog("Downloading...");

        Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();


        // WorkManager holds the job until the device is online and storage is not low; until then
        // the non-cancelable dialog keeps showing "Downloading...".
        Constraints constraints= new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build();

        final OneTimeWorkRequest downloadWork= new OneTimeWorkRequest.Builder(FileDownloadWorkManager.class)
                .setInputData(createInputData(videoUrl,fileName_tmp))
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context).enqueue(downloadWork);

        // Every state change of the job is delivered here on the main thread, so the dialog and
        // toasts can be updated directly.
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(downloadWork.getId())
                .observe(lifecycleOwner, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        if (workInfo!=null) {

                            Data data = workInfo.getProgress();
                            // Reads the "Progress" integer published by the worker, defaulting to
                            // 0 when no value is present.
                            int Progress = data.getInt("Progress", 0);
                            Log.d(LOG_TAG, "onChanged: "+data.toString());

                            // The same dialog is reused, so only its text changes, for example to
                            // "Downloading...45%". On success it is updated once more and then
                            // hidden just below.
                            showProgressDialog("Downloading..." + Progress + "%");

                            // Only SUCCEEDED and FAILED dismiss the dialog; in other states it
                            // stays up with the latest percentage.
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                hideProgressDialog();
                                Toast.makeText(context, "Download Completed.", Toast.LENGTH_SHORT).show();

                                showPdf(Commons.getInstance().getPdfAssignmentPath(), fileName_tmp);

                            }

                            if(workInfo.getState()== WorkInfo.State.FAILED)
                            {
                                hideProgressDialog();

                                Toast.makeText(context, "Error in downloading.", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
    }


    /**
     * Packs the URL, the file name and the assignment folder under the keys fileUrl, fileName and
     * filePath, which the worker receives as its input Data.
     */
    private Data createInputData (String fileURL,String fileName)
    {
        Data.Builder builder=new Data.Builder();

        builder.putString("fileUrl",fileURL);
        builder.putString("fileName",fileName);
        builder.putString("filePath",Commons.getInstance().getPdfAssignmentPath());

        return builder.build();
    }

    /**
     * Builds the dialog on first use as indeterminate and not cancelable by Back or outside touch;
     * later calls only replace the message and show it again.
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
        // Any exception from dismissing is printed and swallowed, so a failed dismiss does not end
        // the activity.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void showPdf(String filePath, String fileName) {


        try {

            if (fileName != null && !fileName.isEmpty()) {
                // The title is the text between the first "-" and the last ".": "12-Algebra
                // Notes.pdf" gives "Algebra Notes", and "17.pdf" gives "17" because indexOf
                // returns -1. With no ".", substring throws, and the catch keeps the existing
                // title.
                String title = fileName.substring(fileName.indexOf("-") + 1, fileName.lastIndexOf("."));
                // Throws when there is no support action bar; the catch below absorbs it, so a
                // missing bar only skips the title.
                Objects.requireNonNull(getSupportActionBar()).setTitle(title);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        File file = new File(filePath, fileName);

        pdfView=findViewById(R.id.pdfView);

        try {
            // Configures vertical scrolling, double-tap zoom, opening at the first page, no
            // annotations, no password and no scroll handle. Exceptions thrown by this chain are
            // sent to Crashlytics and shown as a toast.
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .load();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Toast.makeText(this, "File does not support", Toast.LENGTH_SHORT).show();
        }

        // Keeps the screen awake while the PDF view is displayed.
        pdfView.setKeepScreenOn(true);
        pdfView.getCurrentPage();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
