/*
 * Stores user and app settings in the Android preference file "USERPROFILE" through a singleton.
 * It offers typed get and set pairs. Every setter writes with commit(), which waits for the write,
 * and returns its boolean result. Getters return the caller's default, or null for strings, when a
 * key is absent. A second file, "USERPROFILE_TEMP", is used only by the TEMP string pair, and
 * clearSharedPref does not touch it. The static strings are key names and fixed values shared with
 * calling code.
 */
package altedor.in.mhomework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefsUtils {

    private static SharedPrefsUtils instance;

    private SharedPrefsUtils() {}

    /**
     * The instance is created on the first call. It holds no data of its own, because every method
     * reaches storage through the Context it is given.
     */
    public static SharedPrefsUtils getInstance() {
        if (instance == null) {
            instance = new SharedPrefsUtils();
        }
        return instance;
    }

    /**
     * Every method except the two TEMP methods goes through here. It opens "USERPROFILE" in
     * MODE_PRIVATE, so only this app can read the file.
     */
    SharedPreferences getPre(Context c) {
        return c.getSharedPreferences("USERPROFILE", Context.MODE_PRIVATE);
    }

    public static String SHARED_PROFILE_PIC_PATH = "profile_pic_path";
    public static String SHARED_PARAM_KEY_APP_USER_NAME = "App_user_name";
    public static String SHARED_PARAM_KEY_APP_USER_PASSWORD = "App_user_password";
    public static String KEY_USER_LOGIN_USER_ID = "LoginUserID";
    public static String KEY_USER_LOGIN_USER_PASSWORD = "LoginUserPassword";
    public static String KEY_USER_LOGIN_USER_TYPE = "LoginUserType";
    public static String KEY_USER_ROLE_TYPE = "UserRole";
    public static String KEY_USER_SCHOOL_NAME = "SchoolName";
    public static final String ALERT_ACTION_FEE = "action_fee";
    public static final String ALERT_ACTION_MESSAGE = "action_message";
    public static final String ALERT_ACTION_ATTENDANCE = "action_attendance";

    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_FCM_TOKEN_ID = "FCM_Token_ID";

    public static String USER_TYPE_PARENT = "LoginParent";
    public static String USER_TYPE_SCHOOL = "LoginSchool";

    public static String KEY_APPLICATION_LANGUAGE = "ApplicationLanguage";
    public static String KEY_NOTIFICATION_SOUND = "notification_sound";
    public static String KEY_NOTIFICATION_VIBRATION = "notification_vibration";
    public static String KEY_NOTIFICATION_WAKEUP = "notification_wakeup";
    public static String KEY_NOTIFICATION_RECEIVE = "notification_receive";
    public static String KEY_DEVICE_INFO = "device_info";
    public static String KEY_AUTO_UPDATE_ENABLED = "AutoUpdate";
    public static String KEY_SELECTED_STUDENT = "SelectedStudent";

    public static String SHARED_PARAM_KEY_EXPIRY_DATE = "expiry_date";
    public static String SHARED_PARAM_KEY_BRANCH_CODE = "branch_code";
    public static String SHARED_PARAM_KEY_BRANCH_NAME = "branch_name";
    public static String SHARED_PARAM_KEY_FCM_TOKEN_ID = "FCM_TOKEN_ID";
    public static String SHARED_PARAM_KEY_FCM_TOKEN_ID_LOCALLY = "FCM_TOKEN_ID_LOCALLY";


    /**
     * Removes every key in "USERPROFILE", including login and settings values, but leaves
     * "USERPROFILE_TEMP" untouched. The boolean from commit() is discarded.
     */
    public void clearSharedPref(Context context) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) preferences.edit().clear().commit();
    }

    public String getStringPreference(Context context, String key) {
        SharedPreferences preferences = getPre(context);
        // Returns null for a missing key, so callers must check for null. On Android, getString
        // throws ClassCastException if the key was saved with a non-string setter.
        if (preferences != null) return preferences.getString(key, null);
        else return null;
    }

    public boolean setStringPreference(Context context, String key, String value) {
        SharedPreferences preferences = getPre(context);
        // A null or empty key is refused: the method returns false and nothing is written. On
        // Android, a null value removes the key instead of storing null.
        if (preferences == null || TextUtils.isEmpty(key)) return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() blocks until the write finishes and returns false if it failed, so callers can
        // check success.
        return editor.commit();
    }

    public boolean setStringPreferenceTEMP(Context context, String key, String value) {
        // This uses the separate "USERPROFILE_TEMP" file, so values here survive clearSharedPref.
        // The empty-key check matches setStringPreference.
        SharedPreferences preferences = context.getSharedPreferences("USERPROFILE_TEMP", Context.MODE_PRIVATE);
        if (preferences == null || TextUtils.isEmpty(key)) return false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Reads only from "USERPROFILE_TEMP". A key saved with setStringPreference is not found here
     * and returns null.
     */
    public String getStringPreferenceTEMP(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("USERPROFILE_TEMP", Context.MODE_PRIVATE);
        if(preferences!=null){
            return preferences.getString(key,null);
        }else{
            return null;
        }
    }

    /**
     * defaultValue covers a missing key. For example, getFloatPreference(ctx, "latitude", 0f)
     * returns 0f until a float has been stored under that key.
     */
    public float getFloatPreference(Context context, String key, float defaultValue) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) return preferences.getFloat(key, defaultValue);
        else return defaultValue;
    }

    /**
     * Unlike setStringPreference, this setter and the long, int and boolean setters below do not
     * check the key for null or empty before writing.
     */
    public boolean setFloatPreference(Context context, String key, float value) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            return editor.commit();
        } else return false;
    }

    /**
     * This follows the float getter: the caller's default is returned for a missing key.
     */
    public long getLongPreference(Context context, String key, long defaultValue) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) return preferences.getLong(key, defaultValue);
        else return defaultValue;
    }

    public boolean setLongPreference(Context context, String key, long value) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            return editor.commit();
        } else return false;
    }

    /**
     * A key stored as long or float is not converted. Android's getInt throws ClassCastException
     * for it.
     */
    public int getIntegerPreference(Context context, String key, int defaultValue) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) return preferences.getInt(key, defaultValue);
        else return defaultValue;
    }

    public boolean setIntegerPreference(Context context, String key, int value) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            return editor.commit();
        } else return false;
    }

    /**
     * The caller's default is returned until setBooleanPreference writes the key, so the default
     * chooses a setting's initial state.
     */
    public boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) return preferences.getBoolean(key, defaultValue);
        else return defaultValue;
    }

    /**
     * Returns commit()'s result, so false means the value was not saved.
     */
    public boolean setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences preferences = getPre(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        } else return false;
    }

}
