package altedor.in.mhomework.utils;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;

/**
 * The Application: holds the one Volley request queue and knows whether any screen is showing.
 * The setting mhomework.server (a Java system property such as http://127.0.0.1:8080) sends every
 * request to that address with its path kept; unset, the URLs go out as the code wrote them.
 */
public class AppController extends Application implements Configuration.Provider {

    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private static int startedActivities;
    private RequestQueue mRequestQueue;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** The URL as the mhomework.server setting directs it. */
    public static String toServer(String url) {
        String server = System.getProperty("mhomework.server");
        if (TextUtils.isEmpty(server) || url == null) return url;
        return server + url.replaceFirst("^[a-zA-Z]+://[^/]+", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(@NonNull Activity activity) { startedActivities++; }
            public void onActivityStopped(@NonNull Activity activity) { startedActivities--; }
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) { }
            public void onActivityResumed(@NonNull Activity activity) { }
            public void onActivityPaused(@NonNull Activity activity) { }
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
            public void onActivityDestroyed(@NonNull Activity activity) { }
        });
        Ion.Config ion = Ion.getDefault(this).configure();
        AsyncHttpRequestFactory factory = ion.getAsyncHttpRequestFactory();
        ion.setAsyncHttpRequestFactory((uri, method, headers) ->
                factory.createAsyncHttpRequest(Uri.parse(toServer(uri.toString())), method, headers));
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(AppController::toServer));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /** Whether a screen of the app is started; the count is process-wide, so any instance answers. */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
