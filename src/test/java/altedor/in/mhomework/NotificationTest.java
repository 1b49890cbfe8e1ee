/*
 * Drives the school's Send Notification screen, choosing who receives each notification with radio
 * buttons and MaterialSpinners, then reads the result from server.db and from each parent's Alerts
 * screen. open waits for the class list, choose selects an entry once it has loaded and lets the
 * spinners that depend on it fill in, and send waits until the server has stored the new
 * notification and a toast shows its ID. Parents' alerts are read by signing each one in and out
 * in turn, so the screens are started one after another. The audio test writes the clip itself
 * where the screen expects its recording, then follows it into the stored notification and the
 * separate upload.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tiper.MaterialSpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.school.CreateNotification;
import altedor.in.mhomework.activities.school.SchoolHome;

/** Sending a notification to all, a class and section, or one student, with a recorded clip; the clip's test upload. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTest {

    /** The notification screen, opened from the school's home, once its class list has loaded. */
    private static CreateNotification open() {
        return open(openSchoolHome());
    }

    private static CreateNotification open(SchoolHome home) {
        CreateNotification screen = open(home, "Send Notification");
        // Waits until "VI" is listed at some position after the first.
        waitUntil(() -> indexOf(screen, R.id.send_notification_class_sp, "VI") > 0);
        return screen;
    }

    /**
     * Matches on String.valueOf of each item, and returns -1 when the label is absent or the
     * adapter is not set yet.
     */
    private static int indexOf(CreateNotification screen, int id, String label) {
        SpinnerAdapter items = ((MaterialSpinner) screen.findViewById(id)).getAdapter();
        for (int i = 0; items != null && i < items.getCount(); i++)
            if (label.equals(String.valueOf(items.getItem(i)))) return i;
        return -1;
    }

    /**
     * Picks the entry with that label once the list holds it, on the spinner inside, reported once as
     * on a device (Robolectric's setSelection(int) reports it at once and again at layout).
     */
    private static void choose(CreateNotification screen, int id, String label) {
        waitUntil(() -> indexOf(screen, id, label) >= 0);
        // Lets pending layout finish first, so a layout pass cannot report the selection a second
        // time.
        settle();
        MaterialSpinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getChildCount(); i++)
            if (spinner.getChildAt(i) instanceof Spinner)
                ((Spinner) spinner.getChildAt(i)).setSelection(indexOf(screen, id, label), false);
        idle();
        // Choosing a class or section loads the next spinner's entries, so the test waits for that
        // to finish.
        settle();
    }

    private static void type(CreateNotification screen, String title, String message) {
        ((EditText) screen.findViewById(R.id.send_notification_title_et)).setText(title);
        ((EditText) screen.findViewById(R.id.send_notification_message_et)).setText(message);
    }

    /** Sends and waits for the server's reply; returns the notification the server stored. */
    private JSONObject send(CreateNotification screen, String title, String message) {
        // The new notification is expected at index before, so this relies on the server adding
        // entries at the end.
        int before = notifications().length();
        type(screen, title, message);
        tap(screen, R.id.send_notification_send_btn);
        waitUntil(() -> notifications().length() > before);
        JSONObject sent = notifications().optJSONObject(before);
        // The toast quoting the new ID shows that the screen has handled the server's reply.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(sent.optString("ID")));
        return sent;
    }

    private JSONArray notifications() {
        synchronized (server.db) {
            return server.db.optJSONArray("Notifications");
        }
    }

    /** The titles and texts on a parent's Alerts screen, one line each; the parent signs in, then out. */
    private static List<String> alertsOf(String mobile, String password) {
        Home home = openParentHome(mobile, password);
        tap(home, R.id.home_alerts);
        // Screens are started from one stack: the logouts before left the login screen on it.
        waitUntil(() -> String.valueOf(shadowOf(home).peekNextStartedActivity()).contains("Alerts"));
        Activity alerts = next(home);
        RecyclerView list = alerts.findViewById(R.id.rv_alerts_list);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            seen.add(((TextView) row.findViewById(R.id.rv_alert_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.rv_alert_sub_title)).getText());
        }
        // Logging out lets the next call sign in as a different parent.
        tap(home, R.id.home_logout);
        return seen;
    }

    private byte[] stored(String file) {
        synchronized (server.db) {
            // The server keeps file contents as standard Base64, which is decoded here with
            // java.util.Base64.
            return Base64.getDecoder().decode(server.db.optJSONObject("Files").optJSONObject(file).optString("Base64"));
        }
    }

    @Test
    public void notificationsToAllToAClassSectionAndToOneStudentReachThoseParents() {
        SchoolHome home = openSchoolHome();
        CreateNotification screen = open(home);
        // Sends three notifications in turn: to everyone, to class VI section B, and to the
        // student Kabir Singh in section A.
        send(screen, "Holiday", "School stays closed on Monday.");
        tap(screen, R.id.send_notification_class_wise_rb);
        choose(screen, R.id.send_notification_class_sp, "VI");
        choose(screen, R.id.send_notification_section_sp, "B");
        send(screen, "Class test", "VI B writes a test on Friday.");
        tap(screen, R.id.send_notification_individuals_rb);
        choose(screen, R.id.send_notification_section_sp, "A");
        choose(screen, R.id.send_notification_student_sp, "Kabir Singh");
        send(screen, "Well done", "Kabir topped the class.");

        // Newest first, above the seeded alerts: Meera is in VI B, Aarav and Kabir in VI A.
        tapMenu(home, "Logout");
        String holiday = "Holiday: School stays closed on Monday.";
        // Meera's parent sees the class test and the holiday, but not the note for Kabir.
        assertEquals(Arrays.asList("Class test: VI B writes a test on Friday.", holiday), alertsOf("9988776655", "parent789"));
        assertEquals(Arrays.asList(holiday, "Parent-teacher meeting: Saturday 10:00 AM in the school hall.",
                "Annual day: Rehearsals start next week."), alertsOf(PARENT_MOBILE, PARENT_PASSWORD));
        assertEquals(Arrays.asList("Well done: Kabir topped the class.", holiday, "Fee reminder: Exam fee of Rs 500 is due."),
                alertsOf("9123456780", "parent456"));
    }

    @Test
    public void aSendWithoutTitleClassOrRecordingIsRefused() {
        CreateNotification screen = open();
        // A title of spaces counts as no title.
        type(screen, "  ", "Message without a title");
        tap(screen, R.id.send_notification_send_btn);
        assertEquals("Enter Title", ShadowToast.getTextOfLatestToast());

        tap(screen, R.id.send_notification_class_wise_rb);
        type(screen, "Title", "Message");
        tap(screen, R.id.send_notification_send_btn);
        // Class-wise sending without a class marks the class spinner with an error instead of
        // showing a toast.
        assertEquals("Select This", String.valueOf(((MaterialSpinner) screen.findViewById(R.id.send_notification_class_sp)).getError()));

        tap(screen, R.id.send_notification_all_rb);
        tap(screen, R.id.send_notification_audio_sw);
        tap(screen, R.id.send_notification_send_btn);
        // With the audio switch on but nothing recorded, the send is refused.
        assertEquals("Please Record Audio Message First", ShadowToast.getTextOfLatestToast());
        waitFor(Duration.ofMillis(500));
        // Waits a little so that a late send would show up, then finds nothing stored.
        assertEquals(0, notifications().length());
    }

    @Test
    public void aRecordedClipTravelsWithTheNotificationAndItsTestUpload() throws Exception {
        CreateNotification screen = open();
        tap(screen, R.id.send_notification_audio_sw);
        tap(screen, R.id.notification_audio_record);
        tap(screen, R.id.notification_audio_stop);
        // The recorder is a shadow here: the clip is what a real one would leave at the screen's path.
        byte[] clip = "#!AMR clip 0123456789".getBytes(StandardCharsets.ISO_8859_1);
        // Writes the clip at recording.3gp in the app's external files folder.
        Files.write(new File(screen.getExternalFilesDir(null), "recording.3gp").toPath(), clip);

        JSONObject sent = send(screen, "Poem", "Listen to the poem.");
        // The file stored with the notification matches the clip byte for byte.
        assertArrayEquals(clip, stored(sent.getString("File")));

        // The submit button uploads the clip on its own, apart from any notification.
        tap(screen, R.id.notification_audio_submit);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("File uploaded"));
        JSONObject upload;
        synchronized (server.db) {
            upload = server.db.optJSONArray("Uploads").getJSONObject(0);
        }
        assertEquals("demo_user", upload.getJSONObject("Fields").getString("username"));
        assertArrayEquals(clip, stored(upload.getString("FileName")));

        // Deleting removes the recording from disk, so sending with audio is refused again.
        tap(screen, R.id.notification_audio_delete);
        assertFalse(new File(screen.getExternalFilesDir(null), "recording.3gp").exists());
        tap(screen, R.id.send_notification_send_btn);
        assertEquals("Please Record Audio Message First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSendThatCannotReachTheServerSaysSo() {
        CreateNotification screen = open();
        // The server stops before the send, so the request fails and the screen reports it.
        server.stop();
        type(screen, "Holiday", "School stays closed on Monday.");
        tap(screen, R.id.send_notification_send_btn);
        waitUntil(() -> "Error Occurred".equals(ShadowToast.getTextOfLatestToast()));
    }
}
