/*
 * Handles Firebase Cloud Messaging token refreshes and incoming data messages for the app. Each
 * received message becomes a notification whose title, subtitle and description come from the
 * message's data map and are drawn in custom small and big layouts. A new token is saved to shared
 * preferences and, once a user id is stored, posted with that id to the school service through the
 * app's Volley request queue. The context field is shared state: onNewToken assigns it before
 * postFcmToken, and the request's listeners and headers read it later.
 */
package altedor.`in`.mhomework.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.activities.NewLoginActivity
import altedor.`in`.mhomework.activities.Splash

import org.json.JSONObject

class MyFirebaseMessangingService : FirebaseMessagingService() {

    /**
     * Read by postFcmToken, its response listeners and getHeaders, so it must be assigned before
     * any of them run or access throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Must come before postFcmToken below, which reads this field.
        context = this
        (SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.SHARED_PARAM_KEY_FCM_TOKEN_ID, token))
        Log.d("TestingNotification", "FCM token refreshed")
        // The token is sent to the server only once a user has logged in.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID) != null) {
            postFcmToken(token)
        }

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Only the data map is passed on; showNotification reads the keys title, sub_title and
        // description from it.
        showNotification(remoteMessage.data)
        context = this
    }

    private fun showNotification(data: Map<String, String>) {
        val notificationManager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = getString(R.string.notification_channel_id)
        val channelName = getString(R.string.notification_channel_name)

        // Notification channels exist only from API 26 (O), and the builder below is given the
        // same channel id there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // In the foreground no content intent is set, so tapping the notification opens nothing.
        val inForeground =  AppController().isInForeground()

        val intent = Intent(applicationContext, Splash::class.java)
        // Used below as the delete intent, which fires when the user dismisses the notification.
        val pendingIntent = PendingIntent.getService(applicationContext, 1, intent, 0)

        val builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(applicationContext, channelId)
            } else {
                NotificationCompat.Builder(applicationContext)
            }
        val view: RemoteViews
        val bigView: RemoteViews
        // The standard title falls back to the app name when "title" is missing or empty, so a
        // message without it shows the app name.
        builder
            .setContentTitle(if (data["title"].isNullOrEmpty()) getString(R.string.app_name) else data["title"])
            .setContentText(if (data["sub_title"].isNullOrEmpty()) "hehehe" else data["sub_title"])
            .setDeleteIntent(pendingIntent)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
        // In the background, a tap opens NewLoginActivity with the extra FROM set to Notification,
        // so that screen can tell how it was opened.
        if (!inForeground) {
            builder.setContentIntent(
                PendingIntent.getActivity(
                    applicationContext, 0,
                    Intent(applicationContext, NewLoginActivity::class.java).putExtra("FROM", "Notification"),
                    0
                )
            )
        }
        // DecoratedCustomViewStyle lets the system draw its header around these custom layouts.
        view = RemoteViews(packageName, R.layout.notification_small)
        bigView = RemoteViews(packageName, R.layout.notification_big)

        // The custom views get the raw values with no fallback, so a missing key leaves that text
        // view empty.
        view.setTextViewText(R.id.text_title_s, data["title"])
        bigView.setTextViewText(R.id.text_title_b, data["title"])

        view.setTextViewText(R.id.text_sub_title_s, data["sub_title"])
        bigView.setTextViewText(R.id.text_sub_title_b, data["sub_title"])

        view.setTextViewText(R.id.text_content_s, data["description"])
        bigView.setTextViewText(R.id.text_content_b, data["description"])
        builder.setCustomContentView(view).setCustomBigContentView(bigView)

        // Public visibility shows the full content on the lock screen; the call is limited to API
        // 21 and up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }


        // The id is random in 0..100 inclusive, so a new notification usually gets its own slot;
        // an equal draw replaces the earlier one.
        notificationManager.notify((0..100).random(), builder.build())

    }

    /**
     * Sends a body like {"UserName": stored user id, "Fcm_Key": token}.
     */
    private fun postFcmToken(fcmToken: String) {
        val jsonObject = JSONObject()
        jsonObject.put(
            "UserName", SharedPrefsUtils.getInstance()
                .getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID)
        )
        jsonObject.put("Fcm_Key", fcmToken)

        try {
            val request = object : JsonObjectRequest(
                Request.Method.POST,
                "https://school.example/SchoolService/RestServiceImpl.svc/PostUpdateFcmKey", jsonObject,
                Response.Listener { response ->
                    try {
                        // A toast appears only when Status equals this exact string; any other
                        // status produces no feedback.
                        if (response.optString("Status") == "Sucess") {
                            Toast.makeText(context, response.optString("Message"), Toast.LENGTH_SHORT)
                                .show()
                            Log.d("GetUser", response.toString())
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()
                    error.printStackTrace()
                }) {

                override fun getHeaders(): Map<String, String> {

                    // Headers are built from the service's shared context field.
                    return Commons.getInstance().getHeadersParams(this@MyFirebaseMessangingService.context)
                }
            }
            // The request runs asynchronously on the shared queue, so the listeners above fire
            // later, off this call.
            AppController.getInstance().addToRequestQueue(request, "tag_string_req")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
