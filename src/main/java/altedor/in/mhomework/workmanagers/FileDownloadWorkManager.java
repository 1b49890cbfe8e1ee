/*
 * Downloads one file from a server URL into a local directory as background WorkManager work,
 * reporting percent progress. The constructor reads the URL, file name and directory from the
 * input data and publishes 0. doWork creates the directory, streams the response to disk in 1 KB
 * chunks, and updates progress when the length is known. It returns failure on any exception, or
 * success after publishing 100.
 */
package altedor.in.mhomework.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import altedor.in.mhomework.utils.AppController;

public class FileDownloadWorkManager extends Worker {

    private String fileUrl;
    private String  fileName;
    private String  filePath;
    public static final String PROGRESS = "Progress";
    public final String TAG = "PresentationSalesKit";
    public FileDownloadWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        setProgressAsync(new Data.Builder().putInt(PROGRESS, 0).build());
        fileUrl = workerParams.getInputData().getString("fileUrl");
        fileName = workerParams.getInputData().getString("fileName");
        filePath = workerParams.getInputData().getString("filePath");
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            File file = new File(this.filePath, this.fileName);
            File dir = new File(this.filePath);
            if (!dir.exists())
                dir.mkdirs();

            // The stored URL is passed through AppController.toServer first; if the result is not
            // a valid URL, the constructor throws and the catch turns this into failure.
            URL url = new URL(AppController.toServer(fileUrl));
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength returns -1 when the server sends no length, so progress is then
            // skipped until the final 100.
            int fileLength = connection.getContentLength();

            // download the file
            FileOutputStream fout = new FileOutputStream(file);
            InputStream input = connection.getInputStream();
            byte[] data = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) >0) {
                total += count;
                // publishing the progress when the total size is known
                if (fileLength > 0) {
                    // Multiplying before dividing, in long, keeps the percentage exact; for
                    // example, 512 of 2048 bytes gives 25.
                    int completed = (int) (total * 100 / fileLength);
                    setProgressAsync(new Data.Builder().putInt(PROGRESS, completed).build());
                }
                fout.write(data, 0, count);
            }
            fout.close();
            input.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return ListenableWorker.Result.failure();
        }
        setProgressAsync(new Data.Builder().putInt(PROGRESS, 100).build());
        return ListenableWorker.Result.success();
    }
}
