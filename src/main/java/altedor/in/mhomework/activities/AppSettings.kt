/*
 * Screen for the app language and four notification switches, all stored through SharedPrefsUtils.
 * onCreate sets the spinner and the switches from the stored values. onClick writes a switch's new
 * state as soon as it is tapped, so each setting is stored on its own tap and the save button adds
 * no further write. attachBaseContext passes the context through LocaleHelper before the layout is
 * built.
 */
package altedor.`in`.mhomework.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import altedor.`in`.mhomework.R
import altedor.`in`.mhomework.utils.LocaleHelper
import altedor.`in`.mhomework.utils.SharedPrefsUtils

import kotlinx.android.synthetic.main.activity_app_settings.*

class AppSettings : AppCompatActivity(), View.OnClickListener {
    private var context: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_settings)
        context = this
        save_btn.setOnClickListener(this)
        notification_toggle.setOnClickListener(this)
        notification_sound_toggle.setOnClickListener(this)
        notification_wakeup_toggle.setOnClickListener(this)
        notification_vibration_toggle.setOnClickListener(this)
        // A stored "en" selects spinner position 2 and "hi" selects position 1. Any other value
        // leaves the spinner on the position the layout gives it.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE).equals("en")) {
            app_language_sp.setSelection(2)
        } else if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE).equals("hi")) {
            app_language_sp.setSelection(1)
        }
        // Each read defaults to true, so a key that was never written shows its switch checked.
        // These branches only ever set a switch to checked, so a stored false leaves the switch in
        // the state the layout gives it.
        if (SharedPrefsUtils.getInstance().getBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_VIBRATION, true)) {
            notification_vibration_toggle.isChecked = true
        }
        if (SharedPrefsUtils.getInstance().getBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_SOUND, true)) {
            notification_sound_toggle.isChecked = true
        }
        if (SharedPrefsUtils.getInstance().getBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_WAKEUP, true)) {
            notification_wakeup_toggle.isChecked = true
        }
        if (SharedPrefsUtils.getInstance().getBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_RECEIVE, true)) {
            notification_toggle.isChecked = true
        }
    }

    override fun attachBaseContext(base: Context?) {
        // The activity is attached to the context returned by LocaleHelper.onAttach, so its
        // resources come from that context.
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.save_btn -> {
                // Only a toast is shown here, because each switch branch below has already stored
                // its value.
                Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
            }
            R.id.notification_toggle -> {
                // isChecked is read after the click, so it is the switch's new state. The same
                // value is shown in the toast and written under KEY_NOTIFICATION_RECEIVE.
                Toast.makeText(context, "Notification: " + notification_toggle.isChecked, Toast.LENGTH_SHORT).show()
                SharedPrefsUtils.getInstance().setBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_RECEIVE, notification_toggle.isChecked)
            }
            R.id.notification_sound_toggle -> {
                Toast.makeText(context, "Sound: " + notification_sound_toggle.isChecked, Toast.LENGTH_SHORT).show()
                SharedPrefsUtils.getInstance().setBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_SOUND, notification_sound_toggle.isChecked)
            }
            R.id.notification_vibration_toggle -> {
                Toast.makeText(context, "Vibration: " + notification_vibration_toggle.isChecked, Toast.LENGTH_SHORT).show()
                SharedPrefsUtils.getInstance().setBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_VIBRATION, notification_vibration_toggle.isChecked)
            }
            R.id.notification_wakeup_toggle -> {
                Toast.makeText(context, "Wake up: " + notification_wakeup_toggle.isChecked, Toast.LENGTH_SHORT).show()
                SharedPrefsUtils.getInstance().setBooleanPreference(context, SharedPrefsUtils.KEY_NOTIFICATION_WAKEUP, notification_wakeup_toggle.isChecked)
            }
        }
    }
}
