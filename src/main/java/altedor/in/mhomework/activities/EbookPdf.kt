/*
 * Shows the portal's e-book search page for the student id passed in the intent and turns each
 * download the page offers into a PDF viewer launch. When a download starts, a file name is
 * guessed from the URL and headers. If a file of that name is already in Commons' e-book path,
 * PdfViewerActivity opens at once. Otherwise a FileDownloadWorkManager job is queued to fetch it
 * there, and its state is observed through LiveData bound to this activity, so the viewer opens
 * when the job succeeds. context and lifecycleOwner are only set in onCreate, so the download
 * helpers must not run before it.
 */
package altedor.`in`.mhomework.activities

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.URLUtil
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.utils.Commons
import altedor.`in`.mhomework.workmanagers.FileDownloadWorkManager
import kotlinx.android.synthetic.main.activity_ebook_pdf.*

class EbookPdf : AppCompatActivity(),LifecycleOwner {
    // Set to the activity itself in onCreate; downloadFile, openDownloadedFile and the toasts all
    // read it.
    lateinit var context: Context
    // Also the activity; the work observer in downloadFile is bound to it, so updates stop once
    // the activity is destroyed.
    lateinit var lifecycleOwner:LifecycleOwner
    var TAG = "Ebook"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebook_pdf)
        context = this
        lifecycleOwner=this

        // The client's error callback shows its toast on this activity.
        ebook_web_view.webViewClient = MyWebViewClient(this)

        ebook_web_view.webChromeClient = WebChromeClient()

        ebook_web_view.settings.userAgentString = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36"

        ebook_web_view.settings.javaScriptEnabled = true

        ebook_web_view.settings.loadWithOverviewMode = true
        ebook_web_view.settings.useWideViewPort = true
        ebook_web_view.settings.pluginState = WebSettings.PluginState.ON

        ebook_web_view.settings.builtInZoomControls = true
        ebook_web_view.settings.domStorageEnabled = true
        ebook_web_view.settings.setAppCacheEnabled(true)
        ebook_web_view.settings.loadsImagesAutomatically = true

        ebook_web_view.settings.setNeedInitialFocus(true)
        // Every page load goes to the network, even though DOM storage and app cache are switched
        // on above.
        ebook_web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // A book the page offers opens from the e-book folder once it has been downloaded there.
        ebook_web_view.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            // The check is by name alone; a file already stored under the guessed name opens
            // without contacting the server.
            if (isFileExists(fileName)) openDownloadedFile(fileName) else downloadFile(url, fileName)
        }

        // The id comes from the "studentId" extra; if it is absent, string concatenation appends
        // the text null.
        ebook_web_view.loadUrl("https://login.school-portal.example/e-book/FindBook.aspx?StudentId=" + intent.getStringExtra("studentId"))
    }

    // Keeps every navigation inside the WebView instead of an external browser
    class MyWebViewClient(private val activity: Activity) :
        WebViewClient() {

        /**
         * Older callback form; reloading the URL into the same view and returning true keeps
         * navigation here.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // If request is null, the safe call yields null and toString() turns it into the text
            // null, which is then loaded.
            val url = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // This callback can also fire for failed sub-resources, not just the main page, so one
            // missing image still raises a toast.
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }

    // Queues the download as background work and opens the viewer when that work reports success.
    fun downloadFile(fileUrl: String, fileName: String) {

        Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show()

        // The job waits until a network is connected and storage is not low, so it may start well
        // after the toast.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresStorageNotLow(true)
            .build()

        val workRequest = OneTimeWorkRequest.Builder(FileDownloadWorkManager::class.java)
            .setInputData(createInputData(fileUrl, fileName))
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(context).enqueue(workRequest)

        // Watches this request by its id; each state or progress change calls onChanged.
        val liveData: LiveData<WorkInfo> = WorkManager.getInstance(context)
            .getWorkInfoByIdLiveData(workRequest.id)

        liveData.observe(lifecycleOwner, object : Observer<WorkInfo> {

            override fun onChanged(info: WorkInfo?) {
                if (info != null) {

                    // Progress data published by the worker is logged on every change; "Progress"
                    // reads as 0 until the worker sets it.
                    val progress = info.progress
                    val value = progress.getInt("Progress", 0)

                    Log.d(TAG, "onChanged: $progress")

                    // Only SUCCEEDED opens the viewer; FAILED or CANCELLED states just log, and
                    // the user sees no message.
                    if (info.state === WorkInfo.State.SUCCEEDED) {
                        Log.d(TAG, "onChanged: Completed")
                        openDownloadedFile(fileName)
                    }
                }
            }
        })
    }

    // filePath is the same folder that isFileExists checks, so a finished download is found there
    // on the next request.
    private fun createInputData(fileUrl: String, fileName: String): Data {
        val builder = Data.Builder()
        builder.putString("fileUrl", fileUrl)
        builder.putString("fileName", fileName)
        builder.putString("filePath", Commons.getInstance().eBookPath)
        return builder.build()
    }
    private fun openDownloadedFile(fileName: String) {
        // Only the bare name is passed under "FileName"; the viewer receives no folder.
        startActivity(Intent(context, PdfViewerActivity::class.java).putExtra("FileName", fileName))
    }
    private fun isFileExists(fileName: String): Boolean {
        // The name is resolved inside eBookPath, e.g. "book.pdf" becomes eBookPath/book.pdf.
        val file = File(Commons.getInstance().eBookPath, fileName)
        return file.exists()
    }


}
