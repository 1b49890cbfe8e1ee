/*
 * Drives the parent side of the app under Robolectric: each test logs a parent in, picks a child
 * on Home's spinner, taps a Home button and checks what the opened screen shows from the test
 * server's data, while the push-message service is exercised on its own. The helpers open and
 * waitForReply carry the order the screens need: select the child and let the main looper idle
 * before tapping, then wait for the screen's progress dialog to close before reading any view.
 * Some tests edit server.db under its lock before a screen opens, or stop the server, to steer
 * what the screen receives.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.PdfViewerActivity;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.MyFirebaseMessangingService;

/** The parent's screens opened from Home for the chosen child, and the push service. */
@RunWith(RobolectricTestRunner.class)
public class ParentScreensTest extends AppTest {

    /**
     * English locale so the month abbreviation matches the app's text whatever the JVM default
     * locale is; the pattern gives a two-digit day, a three-letter month and a four-digit year
     * joined by hyphens.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    /**
     * Blocks until the most recent ProgressDialog is no longer showing, so it must follow a step
     * that showed one: with no dialog yet the latest one is null and the call fails, and a dialog
     * already closed by an earlier step lets it return at once.
     */
    private static void waitForReply() {
        waitUntil(() -> !((ProgressDialog) ShadowProgressDialog.getLatestDialog()).isShowing());
    }

    /** Home with the child at that position chosen, then the screen behind a Home button. */
    private static <T extends Activity> T open(Home home, int child, int button) {
        ((Spinner) home.findViewById(R.id.home_student_sp)).setSelection(child);
        // Lets the spinner's new selection reach Home before the button is tapped, so the screen
        // opens for the chosen child rather than the one chosen before.
        idle();
        tap(home, button);
        // The generic return lets callers assign the started screen to Activity or to its own
        // class without a cast.
        return next(home);
    }

    @Test
    public void feeStatementListsTheChildsFeeHeadsAndTotals() {
        Activity fees = open(openParentHome(), 1, R.id.home_fee);
        waitForReply();
        assertEquals("Diya Sharma", text(fees, R.id.fee_student_name));
        assertEquals("13500", text(fees, R.id.fee_student_total));
        RecyclerView rows = fees.findViewById(R.id.fee_rv);
        assertEquals(2, rows.getAdapter().getItemCount());
        View tuition = row(rows, 0);
        assertEquals("Tuition Fee", text(tuition, R.id.fee_name));
        assertEquals("1000", text(tuition, R.id.fee_adjust));
        assertEquals("4000", text(tuition, R.id.fee_received));
        assertEquals("8000", text(tuition, R.id.fee_balance));
        // The totals agree with each other: amount 13500 less adjustment 1000 less received 4000
        // leaves the balance of 8500.
        assertEquals("13500", text(fees, R.id.total_fee_amount));
        assertEquals("1000", text(fees, R.id.total_fee_adjust));
        assertEquals("4000", text(fees, R.id.total_fee_received));
        assertEquals("8500", text(fees, R.id.total_fee_balance));
        // The deposit button stays hidden on a parent's fee statement.
        assertEquals(View.GONE, fees.findViewById(R.id.button_deposit_fee).getVisibility());
    }

    @Test
    public void profileShowsTheChildsDetailsAndPhoto() {
        Activity profile = open(openParentHome(), 0, R.id.home_profile);
        waitForReply();
        assertEquals("Aarav Sharma", text(profile, R.id.profile_name_tv));
        assertEquals("12-Mar-2013", text(profile, R.id.profile_dob_tv));
        assertEquals("S1001", text(profile, R.id.profile_scholar_no));
        assertEquals("Neha Sharma", text(profile, R.id.profile_mother_tv));
        assertEquals("Green Valley Public School", text(profile, R.id.profile_school_tv));
        assertEquals("Rampur", text(profile, R.id.profile_address_tv));
        // Only checks that some photo was set, not which image it is.
        assertNotNull(((ImageView) profile.findViewById(R.id.profile_img)).getDrawable());
    }

    @Test
    public void homeListsTheChosenChildsAttendance() {
        Home home = openParentHome();
        RecyclerView list = home.findViewById(R.id.home_attendance_rv);
        // The list fills asynchronously, so the test polls for the first child's three rows before
        // reading them.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        LocalDate today = LocalDate.now();
        // Row 0 is dated yesterday relative to the run's clock, so its expected text is computed
        // rather than fixed.
        assertEquals(today.minusDays(1).format(DAY), text(row(list, 0), R.id.att_date_tv));
        assertEquals("Present", text(row(list, 0), R.id.att_status_tv));
        assertEquals("Absent", text(row(list, 1), R.id.att_status_tv));
        assertEquals("3", text(row(list, 2), R.id.att_sn_tv));
        ((Spinner) home.findViewById(R.id.home_student_sp)).setSelection(1);
        // Choosing the second child reloads the same RecyclerView, which must end with a single
        // row; a timeout here means the first child's rows were kept.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void liveClassesGoFromTodayThroughTheNextDays() throws Exception {
        // The extra class is added under the same server.db lock the other tests take, and dated
        // two days ahead so the test can reach it with the next-day button.
        synchronized (server.db) {
            server.db.getJSONArray("LiveClasses").put(new JSONObject().put("Classes", new JSONArray().put("6"))
                    .put("Sections", new JSONArray().put("61")).put("SubjectId", "11")
                    .put("HWDate", LocalDate.now().plusDays(2).format(DAY)).put("StartTime", "09:00 AM")
                    .put("EndTime", "10:00 AM").put("Hyperlink", "https://meet.example/eng-6a").put("Text", "Poems"));
        }
        // Child 0 opens on today's classes, which hold a single entry.
        Activity live = open(openParentHome(), 0, R.id.home_live_classes);
        waitForReply();
        RecyclerView list = live.findViewById(R.id.lc_rv_classes);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mathematics", text(row(list, 0), R.id.rv_lc_subject));
        assertEquals("10:00 AM to 11:00 AM", text(row(list, 0), R.id.rv_lc_timing));
        // Today is the first day offered, so there is no earlier day to step back to.
        assertFalse(live.findViewById(R.id.vlc_previous_day).isEnabled());
        tap(live, R.id.vlc_next_day);
        waitForReply();
        // Tomorrow has no classes: the list empties, the no-class message shows and going back
        // becomes possible.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, live.findViewById(R.id.lc_no_class).getVisibility());
        assertTrue(live.findViewById(R.id.vlc_previous_day).isEnabled());
        tap(live, R.id.vlc_next_day);
        waitForReply();
        // Two taps from today reach the added class; the header shows only day and month.
        assertEquals(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd-MMM", Locale.ENGLISH)),
                text(live, R.id.vlc_date));
        assertEquals("English", text(row(list, 0), R.id.rv_lc_subject));
        assertEquals(View.GONE, live.findViewById(R.id.lc_no_class).getVisibility());
    }

    @Test
    public void alertsAreListedAndATappedOneShowsAsRead() {
        Home home = openParentHome();
        tap(home, R.id.home_alerts);
        // The alerts screen starts only after Home gets its reply, so the test polls for the
        // started activity instead of taking it at once.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity alerts = next(home);
        RecyclerView list = alerts.findViewById(R.id.rv_alerts_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Parent-teacher meeting", text(row(list, 0), R.id.rv_alert_title));
        assertEquals("Rehearsals start next week.", text(row(list, 1), R.id.rv_alert_sub_title));
        row(list, 1).performClick();
        idle();
        // Colours are read from resources so the check follows their defined values; after the
        // tap, row 1 is white while the untapped row 0 stays light gray.
        int white = alerts.getResources().getColor(R.color.white), gray = alerts.getResources().getColor(R.color.row_light_gray);
        assertEquals(white, ((ColorDrawable) row(list, 1).findViewById(R.id.rv_alert_container).getBackground()).getColor());
        assertEquals(gray, ((ColorDrawable) row(list, 0).findViewById(R.id.rv_alert_container).getBackground()).getColor());
    }

    @Test
    public void webPagesOpenWithTheChildsAddress() {
        Home home = openParentHome();
        // Button ids are kept as strings so each pair fits one String array; each pair links a
        // Home button with the URL its web view must load for child 1.
        String[][] pages = {
                {"" + R.id.home_e_videos, "https://login.school-portal.example/LearningVideoForStudents.aspx?SchoolID=5"},
                {"" + R.id.home_e_books, "https://login.school-portal.example/e-book/FindBook.aspx?StudentId=1002"},
                {"" + R.id.home_exam_result, "https://login.school-portal.example/showresult.aspx?stuid=1002"},
                {"" + R.id.home_online_exam, "https://login.school-portal.example/OnlineExam.aspx?SchoolId=5&StudentId=1002"}};
        for (String[] page : pages) {
            // Each pass re-selects child 1 on the same Home and opens a fresh screen.
            Activity web = open(home, 1, Integer.parseInt(page[0]));
            assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.ebook_web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void aBookThePageOffersIsDownloadedOnceAndOpensFromTheBookFolder() {
        Activity books = open(openParentHome(), 1, R.id.home_e_books);
        // The listener the screen set on its WebView; calling it does what the WebView does when
        // the page offers a file.
        DownloadListener page = shadowOf((WebView) books.findViewById(R.id.ebook_web_view)).getDownloadListener();
        String book = "https://login.school-portal.example/e-book/Books/6-Science.pdf";
        // The file name checked below is the last segment of this URL.
        page.onDownloadStart(book, "Mozilla/5.0", "", "application/pdf", 642);
        waitUntil(() -> shadowOf(books).peekNextStartedActivity() != null);
        // The downloaded copy is looked for in the e-book folder that Commons reports.
        File stored = new File(Commons.getInstance().getEBookPath(), "6-Science.pdf");
        assertTrue(stored.length() > 0);
        assertEquals("6-Science.pdf", shadowOf(books).getNextStartedActivity().getStringExtra("FileName"));

        // With the file gone from the server, the second offer can only open the book if the app
        // reuses the copy it stored instead of downloading again.
        synchronized (server.db) {
            server.db.optJSONObject("Files").remove("6-Science.pdf");
        }
        page.onDownloadStart(book, "Mozilla/5.0", "", "application/pdf", 642);
        // The second offer starts the viewer directly, titled Science from the name 6-Science.pdf.
        PdfViewerActivity viewer = next(books);
        assertEquals("Science", viewer.getSupportActionBar().getTitle());
    }

    @Test
    public void settingsTogglesAreStoredAndShownAgain() {
        Home home = openParentHome();
        Activity settings = open(home, 0, R.id.home_settings);
        // First opening shows the defaults: English as language and the sound switch on.
        assertEquals("English", ((Spinner) settings.findViewById(R.id.app_language_sp)).getSelectedItem());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.notification_sound_toggle)).isChecked());
        tap(settings, R.id.notification_sound_toggle);
        tap(settings, R.id.notification_vibration_toggle);
        // Reopening through Home builds a new screen, so the switches can only reflect the taps if
        // they were stored.
        Activity again = open(home, 0, R.id.home_settings);
        assertFalse(((SwitchCompat) again.findViewById(R.id.notification_sound_toggle)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.notification_vibration_toggle)).isChecked());
        // Switches that were not tapped keep their on state.
        assertTrue(((SwitchCompat) again.findViewById(R.id.notification_toggle)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.notification_wakeup_toggle)).isChecked());
    }

    @Test
    public void pushMessagePostsTitleSubTitleAndDescription() {
        Context app = RuntimeEnvironment.getApplication();
        // setupService builds the service through its lifecycle so onMessageReceived can be called
        // directly.
        MyFirebaseMessangingService service = Robolectric.setupService(MyFirebaseMessangingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("school@fcm").addData("title", "Holiday")
                .addData("sub_title", "Friday").addData("description", "School stays closed on Friday.").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification is the first one the shadow manager recorded.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Holiday", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Friday", notification.extras.getString(Notification.EXTRA_TEXT));
        // The big and collapsed custom layouts are RemoteViews; applying them into a throwaway
        // FrameLayout inflates real views whose text can be read.
        View shown = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("School stays closed on Friday.", text(shown, R.id.text_content_b));
        assertEquals("Friday", text(notification.contentView.apply(app, new FrameLayout(app)), R.id.text_sub_title_s));
    }

    @Test
    public void newTokenReachesTheServerOnlyAfterLogin() throws Exception {
        MyFirebaseMessangingService service = Robolectric.setupService(MyFirebaseMessangingService.class);
        // A token that arrives before any login has no parent to be stored under.
        service.onNewToken("token-before-login");
        openParentHome();
        // Logging in alone must not send the earlier token, so FcmKeys stays empty.
        assertEquals("{}", fcmKeys());
        service.onNewToken("token-after-login");
        // The server stores the new token under the logged-in parent's mobile; the upload is
        // asynchronous, hence the poll.
        waitUntil(() -> fcmKeys().equals("{\"" + PARENT_MOBILE + "\":\"token-after-login\"}"));
    }

    private String fcmKeys() {
        // Reads under the same server.db lock the tests take when editing the data.
        synchronized (server.db) {
            return server.db.optJSONObject("FcmKeys").toString();
        }
    }

    @Test
    public void liveClassesOfADayThatCannotLoadLeaveNoOtherDaysClassesShown() {
        Activity live = open(openParentHome(), 0, R.id.home_live_classes);
        waitForReply();
        RecyclerView list = live.findViewById(R.id.lc_rv_classes);
        assertEquals(1, list.getAdapter().getItemCount());
        // With the server down, the request for the next day fails.
        server.stop();
        tap(live, R.id.vlc_next_day);
        waitForReply();
        // The failed load must clear today's row rather than leave it shown under the next day.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
