/*
 * Gathers app-wide helpers behind a lazily created shared instance: menu action keys, symbol and
 * spacing constants, preference-key names, cached login credentials, request header values, screen
 * height in density-independent units and folder paths on external storage. Credentials and header
 * values come from SharedPrefsUtils, so those calls need a Context. The folder helpers only build
 * path strings and create nothing on disk.
 */
package altedor.in.mhomework.utils;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;

public class Commons {
    /**
     * Public and mutable, so getInstance creates it on the first call, and any code may also
     * overwrite it directly.
     */
    public static Commons instance;
    public static final String SCHOOL_MENU_LOGOUT = "logout";
    public static final String SCHOOL_MENU_SEND_NOTIFICATION = "send_notification";
    public static final String SCHOOL_MENU_MARK_ATTENDANCE = "mark_assignment";
    public static final String SCHOOL_MENU_CREATE_ASSIGNMENT = "create_assignment";
    public static final String SCHOOL_MENU_RECORD_VIDEO = "record_video";
    public static final String SCHOOL_MENU_SEE_ASSIGNMENTS = "see_assignments";
    public static final String SCHOOL_MENU_CHECK_ASSIGNMENT = "check_assignment";
    public static final String SCHOOL_MENU_LIVE_CLASSES = "live_classes";
    public static final String SCHOOL_MENU_CHANGE_PASSWORD = "change_password";
    public static final String SCHOOL_MENU_ADD_MARKS = "add_mark";
    public static final String SCHOOL_MENU_SUBMIT_FEE = "submit_fee";
    /**
     * Each symbol constant stores the character's code point as an int, so a caller must cast back
     * to char to display it.
     */
    public static int tikMark = '\u2714';
    public static int tikMarkAroundBox = '\u2611';
    public static int crossMark = '\u2715';
    public static int crossMarkAroundBox = '\u274E';
    public static int BACK_PRESS_DELAY = 2000;
    public static String oneSpace = " ";
    public static String dash = "-";
    public static String USER_ROLE = "user_role";
    public static String COLLEGE_ID = "college_id";
    public static String CLASS_ID = "class_id";
    public static String SECTION_ID = "section_id";
    public static String SUBJECT_ID = "subject_id";
    public static String STUDENT_ID = "student_id";
    /**
     * Static caches shared by every instance; once filled they are returned without rereading the
     * preferences.
     */
    private static String App_user_name;
    private static String App_user_password;
    private HashMap<String, String> headers = null;
    private String TAG = Commons.class.getSimpleName();

    public static Commons getInstance() {
        if (instance == null)
            instance = new Commons();
        return instance;
    }

    /**
     * Reads the stored name only while the cache is null, so a null preference is retried on every
     * call, while a non-null value stays fixed even if the preference later changes; getPassword
     * works the same way.
     */
    public String getUserName(Context context) {
        if (App_user_name == null)
            App_user_name = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.SHARED_PARAM_KEY_APP_USER_NAME);
        return App_user_name;
    }

    public String getPassword(Context context) {
        if (App_user_password == null)
            App_user_password = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.SHARED_PARAM_KEY_APP_USER_PASSWORD);
        return App_user_password;
    }

    /**
     * Divides the physical pixel height by the density factor and rounds, e.g. 1920 px at density
     * 3.0 gives 640.
     */
    public int getScreenHeightInDPs(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return Math.round(displayMetrics.heightPixels / displayMetrics.density);
    }

    /**
     * Reuses one map per instance and rewrites every key on each call, so user ID and password
     * reflect the current preferences; the same map object is returned each time, so changes a
     * caller makes to it stay visible to later callers.
     */
    public HashMap<String, String> getHeadersParams(Context context) {
        if (headers == null)
            headers = new HashMap<>();

        headers.put("USER_ID", SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID));
        headers.put("PASSWORD", SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD));
        // app version code
        headers.put("VERSION", String.valueOf(21));
        headers.put("PHONE_NO", "000000000");
        headers.put("SCHOOL_CODE", "");
        return headers;
    }

    /**
     * Each path helper appends a fixed folder under the external storage root and ends with a
     * slash, so a file name can be appended directly; none of them checks that the folder exists.
     */
    public String getAssignmentSaveURL() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/Assignments/";
    }

    public String getProfileURL() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/Profiles/";
    }

    public String getCompressedPath() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/.compressed/";
    }

    public String getEBookPath() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/eBooks/";
    }

    public String getPdfAssignmentPath() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/PDFs/";
    }

    public String getAudioAssignmentPath() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/Audios/";
    }

    public String getVideoRecordPath() {
        return Environment.getExternalStorageDirectory().toString() + "/TheStudent/Recordings/";
    }

    public File getTempPdfFile() {
        return null;
    }
}
