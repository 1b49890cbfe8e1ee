/*
 * Drives a parent's homework screens from Home under Robolectric and checks each result both on
 * screen and in the server's data. Every test signs in as a parent and opens the day list, then
 * goes on to a homework, an answer form, a teacher's remark or the present-today sheet. The
 * helpers are meant to be chained: openDay waits for the list's first adapter, tapDay waits for
 * that adapter to be replaced, and open waits for the homework's text. Assertions therefore run
 * only after the server's reply is bound to views. submission and presentMarks read server.db
 * while holding its lock, because the server writes the same object from its own thread.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.PdfViewerActivity;
import altedor.in.mhomework.activities.StudentAssignmentSubmit;
import altedor.in.mhomework.activities.ViewAssignment;
import altedor.in.mhomework.activities.ViewAssignmentForDay;
import altedor.in.mhomework.activities.ViewTeacherAssignmentResponse;
import altedor.in.mhomework.fragments.MarkPresentTodayFragment;
import altedor.in.mhomework.utils.Commons;

/** A parent follows the chosen child's homework from Home, against the school's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest extends AppTest {

    /**
     * Gives the date offset days from today as "dd-MMM-yyyy", the form the tests expect in toasts,
     * saved file names and attendance records. Its first six characters, the day and month, are
     * what the day header shows.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so an offset of -1 on the first of a
        // month gives the last day of the month before.
        c.add(Calendar.DATE, offset);
        // Locale.ENGLISH keeps month abbreviations fixed whatever the device locale is.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** Home's button opens the chosen child's list of the day, once it has loaded. */
    private static ViewAssignmentForDay openDay(Home home) {
        tap(home, R.id.home_assignments);
        ViewAssignmentForDay day = next(home);
        // The list is filled after the server answers, so asserting before an adapter exists would
        // see an empty screen.
        waitUntil(() -> ((RecyclerView) day.findViewById(R.id.assignment_list_rv)).getAdapter() != null);
        return day;
    }

    /** Taps a day button and waits for that day's list from the server. */
    private static void tapDay(ViewAssignmentForDay day, int button) {
        RecyclerView list = day.findViewById(R.id.assignment_list_rv);
        // Keeps the adapter instance now shown; the wait below ends only when the screen installs
        // a different one for the new day.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        tap(day, button);
        waitUntil(() -> list.getAdapter() != shown);
    }

    /** Taps the day's homework of that subject; its screen shows once the server has answered. */
    private static ViewAssignment open(ViewAssignmentForDay day, String subject) {
        row(day, subject).performClick();
        // Runs the main looper so the activity started by the click is recorded before next reads
        // it.
        idle();
        ViewAssignment homework = next(day);
        // The homework text stays empty until the homework's details arrive.
        waitUntil(() -> !text(homework, R.id.va_text_new_tv).isEmpty());
        return homework;
    }

    private static ViewAssignment openToday(String subject) {
        return open(openDay(openParentHome()), subject);
    }

    private static Bitmap bitmap(ImageView view) {
        // Casts to BitmapDrawable, so a view holding any other kind of drawable fails the test
        // with a ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Scans Submissions for the first entry whose StudentId and H_W_ID both match, and returns
     * null if none does.
     */
    private JSONObject submission(String studentId, String homeworkId) {
        synchronized (server.db) {
            JSONArray all = server.db.optJSONArray("Submissions");
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.optJSONObject(i);
                if (studentId.equals(s.optString("StudentId")) && homeworkId.equals(s.optString("H_W_ID"))) return s;
            }
            return null;
        }
    }

    /**
     * Counts matching SelfAttendance entries instead of finding one, so a mark posted twice for
     * the same student and date shows up as 2.
     */
    private int presentMarks(String studentId, String date) {
        synchronized (server.db) {
            JSONArray all = server.db.optJSONArray("SelfAttendance");
            int n = 0;
            for (int i = 0; i < all.length(); i++)
                if (studentId.equals(all.optJSONObject(i).optString("StudentId"))
                        && date.equals(all.optJSONObject(i).optString("AttDate"))) n++;
            return n;
        }
    }

    @Test
    public void theDayListComesFromTheServerForTodayAndOtherDays() {
        ViewAssignmentForDay day = openDay(openParentHome());
        View next = day.findViewById(R.id.va_next_day), none = day.findViewById(R.id.no_assignment_txt);
        // On today the next-day button is disabled, so the list cannot move past today.
        assertFalse(next.isEnabled());
        assertEquals(day(0).substring(0, 6), text(day, R.id.va_date));
        // The subjects and their order are the ones the server sends for today.
        assertEquals(Arrays.asList("English", "Mathematics", "Science (PDF)", "Hindi (3GP)", "Mathematics (MP4)"), subjects(day));
        assertEquals(View.GONE, none.getVisibility());
        View pdf = row(day, "Science (PDF)");
        assertEquals("Pending", text(pdf, R.id.rv_status_tv));
        assertEquals(View.GONE, pdf.findViewById(R.id.rv_view_response_tv).getVisibility());
        assertNotNull(((ImageView) pdf.findViewById(R.id.rv_video_icon)).getDrawable());

        // One day back lists only Science; a second step back reaches a day with no homework and
        // shows the empty message.
        tapDay(day, R.id.va_previous_day);
        assertEquals(day(-1).substring(0, 6), text(day, R.id.va_date));
        assertTrue(next.isEnabled());
        assertEquals(Arrays.asList("Science"), subjects(day));
        tapDay(day, R.id.va_previous_day);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(0, rows(day).size());

        tapDay(day, R.id.va_next_day);
        assertEquals(Arrays.asList("Science"), subjects(day));
        // Tapping the date header jumps back to today and disables next-day again.
        tapDay(day, R.id.va_date);
        assertFalse(next.isEnabled());
        assertEquals(5, rows(day).size());
        // After the jump, previous-day goes to yesterday again, so the jump also resets which day
        // previous and next count from.
        tapDay(day, R.id.va_previous_day);
        assertEquals(day(-1).substring(0, 6), text(day, R.id.va_date));
    }

    @Test
    public void markingPresentPostsOnceShowsPresentAndTheSheetStaysAwayThatDay() {
        Home home = openParentHome();
        ViewAssignmentForDay day = openDay(home);
        // The sheet shows after a delay, so the test waits before looking for it.
        waitFor(Duration.ofSeconds(1));
        DialogFragment sheet = (DialogFragment) day.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog");
        assertNotNull(sheet);
        // The sheet cannot be cancelled, so only its buttons close it.
        assertFalse(sheet.isCancelable());
        sheet.getView().findViewById(R.id.button_present_today).performClick();
        idle();
        assertEquals("Present", text(day, R.id.va_mark_attendance));
        assertNull(day.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
        waitUntil(() -> ShadowToast.showedToast("Aarav Sharma marked present on " + day(0)));
        // Exactly one attendance record exists for today after the tap.
        assertEquals(1, presentMarks("1001", day(0)));

        // Neither changing the day nor opening the list again brings the sheet back once today is
        // marked.
        tapDay(day, R.id.va_previous_day);
        waitFor(Duration.ofSeconds(1));
        assertNull(day.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
        ViewAssignmentForDay again = openDay(home);
        waitFor(Duration.ofSeconds(1));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
        assertEquals("Present", text(again, R.id.va_mark_attendance));
        // The reopened screen knows today is already marked without posting again, so no second
        // toast appears and the count stays at one.
        assertFalse(ShadowToast.showedToast("Already marked present on " + day(0)));
        assertEquals(1, presentMarks("1001", day(0)));
    }

    @Test
    public void anImageHomeworkShowsItsTextAndImageFullScreenAndSavesIt() {
        ViewAssignment homework = openToday("Mathematics");
        assertEquals("Solve the sums shown in the picture.", text(homework, R.id.va_text_new_tv));
        assertEquals(View.VISIBLE, homework.findViewById(R.id.va_image_ll).getVisibility());
        // The image shown inline is 48 pixels wide; the full-screen dialog below is checked to be
        // 32 pixels high.
        assertEquals(48, bitmap(homework.findViewById(R.id.image_iv)).getWidth());

        tap(homework, R.id.image_view_btn);
        DialogFragment full = (DialogFragment) homework.getSupportFragmentManager().findFragmentByTag("VIEW_ASSIGNMENT");
        assertEquals(32, bitmap(full.getView().findViewById(R.id.myZoomageView)).getHeight());
        full.getView().findViewById(R.id.download_img).performClick();
        // The saved file's name joins "TS_12_" with today's date under the assignment save folder.
        File saved = new File(Commons.getInstance().getAssignmentSaveURL(), "TS_12_" + day(0) + ".jpg");
        assertEquals("Image saved at\n" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // Decoding the saved file shows the image was really written, not just reported in the
        // toast.
        assertEquals(48, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void aPdfHomeworkDownloadsAndOpensInTheViewer() throws Exception {
        ViewAssignment homework = openToday("Science (PDF)");
        assertEquals(View.VISIBLE, homework.findViewById(R.id.va_pdf_ll).getVisibility());
        tap(homework, R.id.va_pdf);
        PdfViewerActivity viewer = next(homework);
        // The download runs in the background, and this toast marks its end.
        waitUntil(() -> "Download Completed.".equals(ShadowToast.getTextOfLatestToast()));
        // The file is named after the homework id, "3", and must match the sample byte for byte.
        assertArrayEquals(sample("sample.pdf"), Files.readAllBytes(new File(Commons.getInstance().getPdfAssignmentPath(), "3.pdf").toPath()));
        assertEquals("3", viewer.getSupportActionBar().getTitle());
        assertTrue(viewer.findViewById(R.id.pdfView).getKeepScreenOn());
    }

    @Test
    public void aDownloadedFileIsShownAgainWithoutDownloadingAndAFailedDownloadIsReported() {
        ViewAssignmentForDay day = openDay(openParentHome());
        ViewAssignment pdf = open(day, "Science (PDF)");
        tap(pdf, R.id.va_pdf);
        next(pdf);
        waitUntil(() -> "Download Completed.".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the files from the server means the next PDF open can only work from the copy
        // already on disk.
        synchronized (server.db) {
            server.db.optJSONObject("Files").remove("sample.pdf");
            server.db.optJSONObject("Files").remove("sample.3gp");
        }
        int toasts = ShadowToast.shownToastCount();
        tap(pdf, R.id.va_pdf);
        PdfViewerActivity again = next(pdf);
        assertEquals("3", again.getSupportActionBar().getTitle());
        // No toast is added, so no second download took place.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The audio file was removed before it was ever downloaded, so its download fails.
        tap(open(day, "Hindi (3GP)"), R.id.va_audio);
        waitUntil(() -> "Error in downloading.".equals(ShadowToast.getTextOfLatestToast()));
        // A missing file has length 0, so this passes whether the failed download left nothing or
        // an empty file.
        assertFalse(new File(Commons.getInstance().getAudioAssignmentPath(), "4.3gp").length() > 0);
    }

    @Test
    public void anAudioHomeworkDownloadsAndPlays() throws Exception {
        File clip = new File(Commons.getInstance().getAudioAssignmentPath(), "4.3gp");
        // ShadowMediaPlayer plays only data sources it has been told about, so the clip's local
        // path is registered with a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ViewAssignment homework = openToday("Hindi (3GP)");
        tap(homework, R.id.va_audio);
        waitUntil(() -> "Playing Audio".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(sample("sample.3gp"), Files.readAllBytes(clip.toPath()));
    }

    @Test
    public void aVideoHomeworkHandsItsUrlToAPlayer() {
        ViewAssignment homework = openToday("Mathematics (MP4)");
        assertEquals("https://video.example/fractions", text(homework, R.id.va_hyperlink_tv));
        tap(homework, R.id.va_video);
        Intent player = shadowOf(homework).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        // The video URL points at the test server's port, apart from the hyperlink text shown
        // above it.
        assertEquals(Uri.parse("http://127.0.0.1:" + server.port() + "/files/sample.mp4"), player.getData());
    }

    @Test
    public void anAnswerWithTextAndAPhotoReachesTheServerAndTheDayShowsItSubmitted() throws Exception {
        ViewAssignmentForDay day = openDay(openParentHome());
        ViewAssignment homework = open(day, "Mathematics");
        tap(homework, R.id.submit_assignment);
        StudentAssignmentSubmit answer = next(homework);
        ((EditText) answer.findViewById(R.id.assignment_response_tv)).setText("  12, 15 and 21  ");
        tap(answer, R.id.captured_btn);
        takePhoto(answer);
        assertNotNull(((ImageView) answer.findViewById(R.id.captured_image)).getDrawable());
        tap(answer, R.id.submit_assignment_btn);
        // The answer screen closes itself once the server accepts the answer.
        waitUntil(answer::isFinishing);
        assertEquals("Submitted Successfully", ShadowToast.getTextOfLatestToast());

        JSONObject sent = submission("1001", "2");
        assertEquals("12, 15 and 21", sent.getString("Text"));
        // The photo is sent as URL-safe Base64, so it is decoded with that flag.
        byte[] jpeg = Base64.decode(sent.getString("Base64"), Base64.URL_SAFE);
        Bitmap got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photo reaches the server as a 600 by 450 JPEG.
        assertEquals(600, got.getWidth());
        assertEquals(450, got.getHeight());

        // Reloading today shows the new status, which the earlier list did not have.
        tapDay(day, R.id.va_date);
        View row = row(day, "Mathematics");
        assertEquals("Submitted", text(row, R.id.rv_status_tv));
        assertEquals(day.getResources().getColor(R.color.assignment_submitted), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void anAnswerThatCannotBeSentStaysOnScreen() {
        ViewAssignment homework = openToday("Mathematics");
        tap(homework, R.id.submit_assignment);
        StudentAssignmentSubmit answer = next(homework);
        ((EditText) answer.findViewById(R.id.assignment_response_tv)).setText("42");
        // Stopping the server before the tap makes the send fail.
        server.stop();
        tap(answer, R.id.submit_assignment_btn);
        waitUntil(() -> "Error Occurred".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the screen open with the typed answer, so nothing is lost.
        assertFalse(answer.isFinishing());
        assertEquals("42", text(answer, R.id.assignment_response_tv));
    }

    @Test
    public void aCheckedHomeworkShowsTheTeachersRemarkAndPhoto() {
        ViewAssignmentForDay day = openDay(openParentHome());
        View english = row(day, "English");
        assertEquals("Checked", text(english, R.id.rv_status_tv));
        // Checked rows take the assignment_checked color from resources.
        assertEquals(day.getResources().getColor(R.color.assignment_checked), ((ColorDrawable) english.getBackground()).getColor());
        english.findViewById(R.id.rv_view_response_tv).performClick();
        idle();
        ViewTeacherAssignmentResponse check = next(day);
        // The remark stays empty until the server's response arrives.
        waitUntil(() -> !text(check, R.id.assignment_response_tv).isEmpty());
        assertEquals("Well done, Aarav!", text(check, R.id.assignment_response_tv));
        ImageView photo = check.findViewById(R.id.captured_image);
        assertEquals(48, bitmap(photo).getWidth());
        photo.performClick();
        idle();
        // Tapping the teacher's photo opens it in a dialog tagged VIEW_TEACHER.
        assertNotNull(check.getSupportFragmentManager().findFragmentByTag("VIEW_TEACHER"));
        tap(check, R.id.close_assignment_btn);
        assertTrue(check.isFinishing());
    }

    @Test
    public void anImageThatCannotBeSavedIsReportedAsNotSaved() throws Exception {
        File folder = new File(Commons.getInstance().getAssignmentSaveURL());
        // createNewFile needs the parent folder to exist.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file stands where the save folder should be
        ViewAssignment homework = openToday("Mathematics");
        tap(homework, R.id.image_view_btn);
        DialogFragment full = (DialogFragment) homework.getSupportFragmentManager().findFragmentByTag("VIEW_ASSIGNMENT");
        full.getView().findViewById(R.id.download_img).performClick();
        assertEquals("Error while saving image", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts every MarkPresentTodayFragment in the fragment manager, which shows duplicates that a
     * lookup by tag would hide.
     */
    private static long sheets(ViewAssignmentForDay day) {
        return day.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MarkPresentTodayFragment).count();
    }

    private static void markPresent(ViewAssignmentForDay day) {
        // Requires the sheet to be showing already.
        DialogFragment sheet = (DialogFragment) day.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog");
        assertNotNull("no sheet asks to mark present", sheet);
        sheet.getView().findViewById(R.id.button_present_today).performClick();
        idle();
    }

    @Test
    public void browsingDaysBeforeTheSheetShowsBringsOneSheet() {
        ViewAssignmentForDay day = openDay(openParentHome());
        // Two day changes before the sheet's delay has passed must still leave one sheet, not one
        // for each load.
        tapDay(day, R.id.va_previous_day);
        tapDay(day, R.id.va_previous_day);
        waitFor(Duration.ofSeconds(1));
        assertEquals(1, sheets(day));
    }

    @Test
    public void aMarkThatCannotBeSentIsAskedForAgain() {
        ViewAssignmentForDay day = openDay(openParentHome());
        waitFor(Duration.ofSeconds(1));
        // The server goes down after the sheet has shown, so the mark itself fails.
        server.stop();
        markPresent(day);
        waitUntil(() -> "Error Occurred".equals(ShadowToast.getTextOfLatestToast()));
        startServer();
        // Because the mark failed, changing the day asks again, and this time the mark goes
        // through.
        tapDay(day, R.id.va_previous_day);
        waitFor(Duration.ofSeconds(1));
        markPresent(day);
        waitUntil(() -> ShadowToast.showedToast("Aarav Sharma marked present on " + day(0)));
        assertEquals(1, presentMarks("1001", day(0)));
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesTheAnswerWithoutAPhoto() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: a missing photo decodes to nothing
        ViewAssignment homework = openToday("Mathematics");
        tap(homework, R.id.submit_assignment);
        StudentAssignmentSubmit answer = next(homework);
        tap(answer, R.id.captured_btn);
        // Returns RESULT_OK with no data, as a camera would when it left no photo.
        Intent shot = shadowOf(answer).getNextStartedActivityForResult().intent;
        shadowOf(answer).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
        assertNull(((ImageView) answer.findViewById(R.id.captured_image)).getDrawable());
        ((EditText) answer.findViewById(R.id.assignment_response_tv)).setText("42");
        tap(answer, R.id.submit_assignment_btn);
        waitUntil(answer::isFinishing);
        // The answer is sent with an empty Base64 instead of failing.
        assertEquals("", submission("1001", "2").optString("Base64"));
    }

    @Test
    public void aDayThatCannotLoadShowsNoOtherDaysHomework() {
        ViewAssignmentForDay day = openDay(openParentHome());
        server.stop();
        tap(day, R.id.va_previous_day);
        // The progress dialog closing marks the end of the failed request.
        waitUntil(() -> !((ProgressDialog) ShadowProgressDialog.getLatestDialog()).isShowing());
        // After a failed load the list is empty, neither today's rows nor anything else.
        assertEquals(0, rows(day).size());
    }
}
