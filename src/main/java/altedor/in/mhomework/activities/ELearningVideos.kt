/*
 * Opens a school's learning-video web page in an embedded WebView. The school ID comes from the
 * "schoolId" intent extra. MyWebViewClient keeps every link inside this WebView and reports load
 * errors with a toast.
 */
package altedor.`in`.mhomework.activities

import android.annotation.TargetApi
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import altedor.`in`.mhomework.R

import kotlinx.android.synthetic.main.activity_ebook_pdf.*

class ELearningVideos : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebook_pdf)
        ebook_web_view.webViewClient = MyWebViewClient(this)
        ebook_web_view.settings.javaScriptEnabled = true
        // With these two settings the WebView zooms out until the page's full width fits the
        // screen.
        ebook_web_view.settings.loadWithOverviewMode = true
        ebook_web_view.settings.useWideViewPort = true
        ebook_web_view.settings.pluginState = WebSettings.PluginState.ON
        ebook_web_view.settings.builtInZoomControls = true
        ebook_web_view.settings.domStorageEnabled = true
        ebook_web_view.settings.setAppCacheEnabled(true)
        ebook_web_view.settings.loadsImagesAutomatically = true
        ebook_web_view.settings.setNeedInitialFocus(true)
        // LOAD_NO_CACHE fetches every resource from the network rather than from the cache.
        ebook_web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Uri.encode escapes the ID so that characters such as & or spaces cannot change the query
        // string.
        ebook_web_view.loadUrl("https://login.school-portal.example/LearningVideoForStudents.aspx?SchoolID=" + Uri.encode(intent.getStringExtra("schoolId")))
    }



    class MyWebViewClient(private val activity: Activity) : WebViewClient() {
        /**
         * Both overloads load the URL in the same view and return true, so a tapped link opens
         * inside this WebView and never in another app. This overload receives a request object;
         * the one below receives a plain URL string.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // This three-argument form is only called on API 23 and later. The toast shows the
            // error object's string form.
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }

}
