/*
 * Checks the app's start under Robolectric: the splash, the links that swap the parent and school
 * login forms, and the checks these forms make on their own fields. The parent form reports a
 * missing field with a toast, and the school form with an error on the field itself. After these
 * refusals the login screen stays open and no activity is started.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import altedor.in.mhomework.activities.NewLoginActivity;
import altedor.in.mhomework.activities.Splash;

/** Opening the app, switching between the login forms, and the forms' own checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void splashOpensTheParentLoginForm() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Two seconds after setup, the splash has still started nothing.
        waitFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        NewLoginActivity login = openLogin();
        assertNotNull(login.findViewById(R.id.school_sign_up_tv));
    }

    @Test
    public void linksSwitchBetweenParentAndSchoolForms() {
        NewLoginActivity login = openLogin();
        tap(login, R.id.school_login_tv);
        assertNotNull(login.findViewById(R.id.parent_login_tv));
        // findViewById gives null for views outside the hierarchy, so the swap removes the link to
        // the form now shown.
        assertNull(login.findViewById(R.id.school_login_tv));
        tap(login, R.id.parent_login_tv);
        assertNotNull(login.findViewById(R.id.school_login_tv));
    }

    @Test
    public void blankFieldsAreRefusedWithoutARequest() {
        NewLoginActivity login = openLogin();
        tap(login, R.id.sign_in_btn);
        assertEquals("User ID required", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.user_name_et)).setText("9876543210");
        tap(login, R.id.sign_in_btn);
        assertEquals("Password required", ShadowToast.getTextOfLatestToast());

        tap(login, R.id.school_login_tv);
        EditText user = login.findViewById(R.id.user_name_et);
        EditText password = login.findViewById(R.id.password_et);
        // A user id of only spaces is refused and the field is cleared, so the school form trims
        // before checking.
        user.setText("   ");
        tap(login, R.id.sign_in_btn);
        assertEquals("Required", user.getError().toString());
        assertEquals("", user.getText().toString());
        user.setText("school");
        tap(login, R.id.sign_in_btn);
        assertEquals("Required", password.getError().toString());
        // No activity was started and the login stays open, so none of the refusals logged in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void backDuringTheSplashLeavesTheApp() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Back finishes the splash. Even after it is destroyed and 3 s pass, nothing is started,
        // so the splash's pending move to the next screen must not outlive it.
        waitFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
