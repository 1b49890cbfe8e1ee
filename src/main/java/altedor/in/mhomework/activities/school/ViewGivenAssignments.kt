/*
 * Shows a teacher's given homework in a WebView. onCreate sets up the WebView, builds a key from
 * today's date and loads the portal page using the "schoolId" extra from the launching intent. The
 * nested client keeps every link inside the same WebView and shows a toast when a load fails.
 */
package altedor.`in`.mhomework.activities.school

import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.util.Calendar

import altedor.`in`.mhomework.R
import kotlinx.android.synthetic.main.activity_ebook_pdf.*

class ViewGivenAssignments : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebook_pdf)

        // The client is attached before loadUrl so that links followed from the first page are
        // routed through MyWebViewClient.
        ebook_web_view.webViewClient = MyWebViewClient(this)
        ebook_web_view.settings.javaScriptEnabled = true
        ebook_web_view.settings.loadWithOverviewMode = true
        ebook_web_view.settings.domStorageEnabled = true
        ebook_web_view.settings.setAppCacheEnabled(true)
        ebook_web_view.settings.loadsImagesAutomatically = true
        ebook_web_view.settings.setNeedInitialFocus(true)
        // A cached copy is used whenever one exists, even if it has expired, and the network is
        // used only when nothing is cached.
        ebook_web_view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        // Date-based key: day + month + year - 2000
        val c = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so 1 is added. For example, 15 March 2024 gives 15 + 3 +
        // 2024 - 2000 = 42.
        val key = c.get(Calendar.DATE) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.YEAR) - 2000
        // If the intent has no "schoolId" extra, getStringExtra returns null and the template
        // writes the text "null" into LoginId.
        ebook_web_view.loadUrl("https://login.homework-portal.example/ShowHomeWorkForTechers.aspx?LoginId=${intent.getStringExtra("schoolId")}&Roll=Teacher&Key=$key")
    }

    // The activity is kept only as the context for the error toast.
    class MyWebViewClient(private val activity: Activity) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url: String = request?.url.toString()
            view?.loadUrl(url)
            // Returning true after loading the URL into the same view stops the system from
            // passing the link to another app.
            return true
        }

        /**
         * This String overload covers platform versions that call it instead of the
         * WebResourceRequest one. It behaves the same way.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // This is called for failed subresources as well as the main page, so one page can
            // show several toasts.
            Toast.makeText(activity, "Got Error! ${error}", Toast.LENGTH_SHORT).show()
        }
    }
}
