/*
 * Shows the student's exam result page in a WebView that reuses the e-book layout, with the action
 * bar hidden so the page fills the screen. onCreate configures the view and builds the URL from
 * the "studentId" intent extra. The nested client keeps every link inside the view and reports
 * load errors as toasts.
 */
package altedor.`in`.mhomework.activities

import android.annotation.TargetApi
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import altedor.`in`.mhomework.R
import kotlinx.android.synthetic.main.activity_ebook_pdf.*

class ExamResult : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebook_pdf)

        // The client gets this activity so its error toasts have a context to show on.
        ebook_web_view.webViewClient = MyWebViewClient(this)
        ebook_web_view.settings.javaScriptEnabled = true
        ebook_web_view.settings.loadWithOverviewMode = true
        ebook_web_view.settings.useWideViewPort = true
        ebook_web_view.settings.pluginState = WebSettings.PluginState.ON

        ebook_web_view.settings.builtInZoomControls = true
        ebook_web_view.settings.domStorageEnabled = true
        ebook_web_view.settings.setAppCacheEnabled(true)
        ebook_web_view.settings.loadsImagesAutomatically = true

        ebook_web_view.settings.setNeedInitialFocus(true)
        // Results are always fetched fresh from the network rather than from cache.
        ebook_web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Uri.Builder percent-encodes the id, so characters such as spaces or & cannot split the
        // query string.
        val uri = Uri.parse("https://login.school-portal.example/showresult.aspx")
            .buildUpon()
            .appendQueryParameter("stuid", intent.getStringExtra("studentId"))
            .build()

        Log.d("OnlineExam", uri.toString())

        Log.d("OnlineExam", uri.toString())

        ebook_web_view.loadUrl(uri.toString())


        // Hidden after loading starts; supportActionBar is null under a theme without one, so the
        // safe call skips it.
        val actionBar = supportActionBar
        actionBar?.hide()
    }

    // Keeps every navigation inside the WebView instead of an external browser
    class MyWebViewClient(private val activity: Activity) :
        WebViewClient() {

        /**
         * Older callback form: the URL is loaded into the same view and true stops any external
         * handling.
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
            // A null request becomes the text null through toString(), and that text is what gets
            // loaded.
            val url = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // Also fires for failed sub-resources, so a single broken image shows a toast.
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }

}
