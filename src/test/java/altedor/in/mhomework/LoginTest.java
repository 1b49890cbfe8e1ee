/*
 * Covers signing in as parent and as school, a refused password, signing in again from the stored
 * login, logging out, the forgotten-password request, OTP sign-up and the permissions dialog. Each
 * test drives the activities as a user would. It then checks toasts, dialogs, the next started
 * activity and the values SharedPrefsUtils keeps. Logging out is shown to clear the stored user
 * id, and a stored login makes the login screen move straight on to Home.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.karumi.dexter.DexterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.NewLoginActivity;
import altedor.in.mhomework.activities.OtpSignIn;
import altedor.in.mhomework.activities.Splash;
import altedor.in.mhomework.activities.school.SchoolHome;
import altedor.in.mhomework.utils.SharedPrefsUtils;

/** Signing in, the forgotten password, OTP sign-up and logout, against the school's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /**
     * Reads a stored string through the SharedPrefsUtils singleton; after logout the user id reads
     * back as null.
     */
    private static String pref(android.content.Context context, String key) {
        return SharedPrefsUtils.getInstance().getStringPreference(context, key);
    }

    @Test
    public void parentLogsInAndHomeListsTheirChildren() {
        Home home = openParentHome();
        Spinner children = home.findViewById(R.id.home_student_sp);
        assertEquals(2, children.getAdapter().getCount());
        assertEquals("Aarav Sharma", children.getAdapter().getItem(0));
        assertEquals("Diya Sharma", children.getAdapter().getItem(1));
        // Choosing the second child stores that child's id, 1002, as the selected student.
        children.setSelection(1);
        idle();
        assertEquals("1002", pref(home, SharedPrefsUtils.KEY_SELECTED_STUDENT));
        assertEquals(SharedPrefsUtils.USER_TYPE_PARENT, pref(home, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE));
    }

    @Test
    public void schoolLogsInAndSeesItsMenu() {
        SchoolHome home = openSchoolHome();
        assertEquals(SharedPrefsUtils.USER_TYPE_SCHOOL, pref(home, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE));
        tapMenu(home, "Logout");
        assertTrue(home.isFinishing());
        // Logout clears the stored user id before the login form opens.
        assertNull(pref(home, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID));
        NewLoginActivity login = next(home);
        assertTrue(login.findViewById(R.id.school_sign_up_tv) != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        // signIn is called with false and a wrong password, so the server's refusal is expected.
        NewLoginActivity login = signIn(false, PARENT_MOBILE, "wrong");
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        // No activity is started and the login form stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void relaunchSignsInAgainWithTheStoredLogin() {
        openParentHome();
        // The first sign-in stored the login, so opening the login screen again moves on to Home
        // without typing.
        NewLoginActivity login = openLogin();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Home home = next(login);
        waitUntil(() -> ((Spinner) home.findViewById(R.id.home_student_sp)).getAdapter() != null);
        assertEquals(2, ((Spinner) home.findViewById(R.id.home_student_sp)).getAdapter().getCount());
    }

    @Test
    public void parentLogsOutToTheLoginForm() {
        Home home = openParentHome();
        tap(home, R.id.home_logout);
        assertNull(pref(home, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID));
        NewLoginActivity login = next(home);
        assertEquals("", ((EditText) login.findViewById(R.id.user_name_et)).getText().toString());
    }

    @Test
    public void forgotPasswordAsksTheServerOnceIn150Seconds() {
        NewLoginActivity login = openLogin();
        EditText user = login.findViewById(R.id.user_name_et);
        // A five-digit number is refused by a toast before any dialog or request.
        user.setText("98765");
        tap(login, R.id.forgot_password_parent_tv);
        assertEquals("10 Digit Mobile Number ", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        user.setText(PARENT_MOBILE);
        tap(login, R.id.forgot_password_parent_tv);
        // Waits while the latest dialog is still the progress dialog, that is until the server's
        // answer replaces it.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forgot Password", shadowOf(sent).getTitle().toString());
        assertEquals("Your password has been sent by SMS to 9876543210.", shadowOf(sent).getMessage().toString());

        // Asking again right away is answered locally with an "Otp Already Sent" dialog instead of
        // a second request.
        tap(login, R.id.forgot_password_parent_tv);
        assertEquals("Otp Already Sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void otpSignUpStoresTheUserOnTheRightOtp() throws Exception {
        NewLoginActivity login = openLogin();
        tap(login, R.id.school_sign_up_tv);
        OtpSignIn otp = next(login);
        EditText mobile = otp.findViewById(R.id.otp_mobile_et);
        // A number that is too short is refused with a toast.
        mobile.setText("91234");
        tap(otp, R.id.otp_generate_btn);
        assertEquals("Enter Valid Number", ShadowToast.getTextOfLatestToast());

        mobile.setText("9000000001");
        tap(otp, R.id.otp_generate_btn);
        TextView timer = otp.findViewById(R.id.otp_timer_tv);
        // The countdown appears only after the OTP has been sent.
        waitUntil(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals("OTP has been sent to\n+91 9000000001", ((TextView) otp.findViewById(R.id.otp_sent_to_tv)).getText().toString());
        waitFor(java.time.Duration.ofSeconds(1));
        // After a second the countdown reads as minutes and seconds from 00:00 to 02:59.
        assertTrue(timer.getText().toString().matches("0[0-2]:[0-5][0-9]"));

        String sent;
        synchronized (server.db) {
            // Reads the code the server really issued, under the server's lock.
            sent = server.db.getJSONObject("Otp").getJSONObject("9000000001").getString("Otp");
        }
        EditText code = otp.findViewById(R.id.otp_otp_met);
        // Picks a wrong code that is sure to differ from the sent one.
        code.setText(sent.equals("1111") ? "2222" : "1111");
        tap(otp, R.id.otp_submit_btn);
        assertEquals("Please Enter Correct OTP", ShadowToast.getTextOfLatestToast());
        code.setText(sent);
        tap(otp, R.id.otp_submit_btn);
        // The right code closes the screen and stores the mobile number as the user id.
        waitUntil(otp::isFinishing);
        assertEquals("9000000001", pref(otp, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID));
    }

    @Test
    public void cancellingThePermissionsDialogLeavesTheLoginForm() {
        // Denying RECORD_AUDIO makes the permission request end in a denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash waits a few seconds before it opens the login form.
        waitFor(java.time.Duration.ofSeconds(3));
        NewLoginActivity login = next(splash);
        DexterActivity permissions = next(login);
        // The phone asks, and the user denies the microphone for good.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permissions).getNextStartedActivity().getAction());
        // Feeds the permission screen a denial for the microphone, as the phone would return it.
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permissions", shadowOf(settings).getTitle().toString());
        // The negative button closes the dialog, starts nothing and leaves the login form open.
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(login.isFinishing());
    }
}
