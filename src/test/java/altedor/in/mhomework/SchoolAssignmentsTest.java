/*
 * Exercises the school's side of homework against the test server: a teacher creates text, photo,
 * video and PDF assignments, lists them, searches and checks students' submissions and opens the
 * report page, and parents then log in to confirm what reached which child. Helpers work the
 * screens as a user would, ticking multi-choice spinner dialogs, choosing popup-menu items from
 * the last window and answering file pickers with files written to the cache. Other helpers act
 * outside the app: post sends a request as another phone, fetch downloads a URL handed to a
 * viewer, offline points the app at a closed port and recreate rebuilds a screen from saved state.
 * homeworks() counts stored homework so tests can tell how many uploads landed.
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
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.ViewAssignment;
import altedor.in.mhomework.activities.ViewAssignmentForDay;
import altedor.in.mhomework.activities.ViewTeacherAssignmentResponse;
import altedor.in.mhomework.activities.school.RecordVideo;
import altedor.in.mhomework.activities.school.SchoolHome;
import altedor.in.mhomework.activities.school.SearchAssignments;
import altedor.in.mhomework.activities.school.SearchAssignmentsResults;
import altedor.in.mhomework.activities.school.SubmitAssignment;
import altedor.in.mhomework.activities.school.VideoAssignment;
import altedor.in.mhomework.activities.school.ViewAllGivenAssignment;
import altedor.in.mhomework.activities.school.ViewCheckStudentSubmittedHomeWork;
import altedor.in.mhomework.activities.school.ViewGivenAssignments;
import altedor.in.mhomework.utils.Commons;

/** The school gives assignments, lists them, and checks submitted homework. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAssignmentsTest extends AppTest {

    /**
     * Fixed once when the class loads, in the same day-month-year English format the results list
     * prints.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());

    /** Posts a request where the app's setting points, as another phone would. */
    private static void post(String operation, String body) throws Exception {
        // Reads the server address at call time, so it follows offline() and any later reset of
        // the property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mhomework.server")
                + "/HomeworkService/RestServiceImpl.svc/" + operation).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the exchange; HttpURLConnection throws an IOException
        // here for an error status, so a rejected post fails the test.
        c.getInputStream().close();
    }

    /** The file behind a URL that the app hands to another app, as that app fetches it. */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body as bytes, so tests can compare it with the bytes that were uploaded.
            return in.readAllBytes();
        }
    }

    /** Today's homework of the child at that position of the parent's Home, as Home's button opens it. */
    private static ViewAssignmentForDay today(Home home, int child) {
        ((Spinner) home.findViewById(R.id.home_student_sp)).setSelection(child);
        // Lets the new selection reach Home before the button is tapped.
        idle();
        tap(home, R.id.home_assignments);
        ViewAssignmentForDay day = next(home);
        // Settles before returning so callers read the loaded list, not an empty one.
        settle();
        return day;
    }

    /** Taps the day's homework in that row; its screen shows once the server has answered. */
    private static ViewAssignment homework(ViewAssignmentForDay day, int position) {
        // Position counts rows of the day list in displayed order.
        rows(day).get(position).performClick();
        idle();
        ViewAssignment homework = next(day);
        settle();
        return homework;
    }

    /** Ticks one entry of a multi-choice spinner's list and closes it with OK. */
    private static void tick(Activity screen, int spinnerId, String name) {
        // Waits until the spinner is enabled before opening its dialog.
        waitUntil(() -> screen.findViewById(spinnerId).isEnabled());
        screen.findViewById(spinnerId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // clickOnItem toggles a multi-choice entry, so every entry whose text equals the name
        // flips, and one already ticked would be unticked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(name)) shadowOf(dialog).clickOnItem(i);
        // OK applies the ticks; idle lets the screen handle the new choice before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void chooseClassSectionSubject(Activity screen, String cls, String section, String subject) {
        // Runs in class, section, subject order, with each tick waiting for its spinner to be
        // enabled.
        tick(screen, R.id.multi_class_sp, cls);
        tick(screen, R.id.multi_section_sp, section);
        choose(screen, R.id.sa_subject_sp, subject);
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its descendants, or null; a view that is not a ViewGroup ends the loop at once.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The window a popup opened last (a popup menu, the remarks list). */
    private static View popup() {
        // Assumes the popup is the last window added; any window opened after it would be returned
        // instead.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Taps the item of the popup menu that the view opens. */
    private static void menu(Activity screen, int viewId, String item) {
        tap(screen, viewId);
        // A popup menu's items sit in a ListView somewhere inside its window.
        ListView list = (ListView) find(popup(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                // A null view and id 0 are enough for the list's item-click listener to act on
                // item i.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        // Reached only when no item's text matched.
        throw new AssertionError("no menu item " + item);
    }

    /** Answers the picker the screen opened with a file of the app's own, as the user picks it. */
    private static Intent pick(Activity screen, File file) {
        // Takes, and so removes from the queue, the next activity started for a result, which is
        // the picker the screen asked for.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // Returned so callers can inspect what the screen asked for.
        return asked;
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Files go to the cache directory and overwrite any earlier file of the same name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so contains checks inside
        // waitUntil don't throw before any toast appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private int homeworks() {
        synchronized (server.db) {
            // The seed data holds seven entries, as the first assertion of the text test shows;
            // each text-only submit or each photo adds one.
            return server.db.optJSONArray("Homeworks").length();
        }
    }

    @Test
    public void textAndPhotoAssignmentsReachTheDayListOfTheChosenSection() throws Exception {
        SchoolHome home = openSchoolHome();
        SubmitAssignment text = open(home, "Create Assignment");
        tap(text, R.id.sa_button_submit);
        // Submitting with nothing chosen stops at the first check, the class.
        assertEquals("Select Class", toast());
        chooseClassSectionSubject(text, "VI", "B", "Hindi");
        tap(text, R.id.sa_button_submit);
        assertEquals("Assignment content is empty.\nPlease Add hyperLink or Write text.", toast());
        // Still seven: the refused submits stored nothing.
        assertEquals(7, homeworks());

        ((EditText) text.findViewById(R.id.sa_text_new_et)).setText("Learn the poem by heart");
        tap(text, R.id.sa_button_submit);
        // Text without a photo asks for confirmation; OK sends the text alone.
        AlertDialog noImage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Image Attached", shadowOf(noImage).getTitle().toString());
        noImage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the server has accepted the assignment.
        waitUntil(text::isFinishing);
        assertEquals("Submitted", toast());

        SubmitAssignment photo = open(home, "Create Assignment");
        chooseClassSectionSubject(photo, "VI", "B", "Hindi");
        menu(photo, R.id.sa_add_photo_tv, "Gallery");
        // One photo from the gallery and one from the camera, so two are attached.
        pick(photo, file("page.jpg", sample("sample.jpg")));
        menu(photo, R.id.sa_add_photo_tv, "Camera");
        takePhoto(photo);
        assertEquals(2, ((RecyclerView) photo.findViewById(R.id.sa_photos_rv)).getAdapter().getItemCount());
        ((EditText) photo.findViewById(R.id.sa_hyperlink_et)).setText("https://poems.example/rain");
        tap(photo, R.id.sa_button_submit);
        waitUntil(photo::isFinishing);
        // The toast counts the photos that were sent.
        assertEquals("Submitted 2 File", toast());

        tapMenu(home, "Logout");
        // A parent whose child is in class VI section B.
        Home meeras = openParentHome("9988776655", "parent789");
        ViewAssignmentForDay day = today(meeras, 0);
        // Three entries: the text assignment, then one per photo of the second assignment.
        assertEquals(Arrays.asList("Hindi", "Hindi", "Hindi"), subjects(day));
        ViewAssignment written = homework(day, 0);
        assertEquals("Learn the poem by heart", text(written, R.id.va_text_new_tv));
        // The text-only entry shows no image.
        assertNull(((ImageView) written.findViewById(R.id.image_iv)).getDrawable());
        // Entries 1 and 2 each carry one photo and the shared hyperlink.
        for (int i = 1; i < 3; i++) {
            ViewAssignment picture = homework(day, i);
            assertEquals("https://poems.example/rain", text(picture, R.id.va_hyperlink_tv));
            assertNotNull(((ImageView) picture.findViewById(R.id.image_iv)).getDrawable());
        }
        // Section A of the same class doesn't get them.
        tap(meeras, R.id.home_logout);
        assertFalse(subjects(today(openParentHome(), 0)).contains("Hindi"));
    }

    @Test
    public void videoAndPdfUploadWithTheirDataAndShowInTheGivenAndDayLists() throws Exception {
        // Robolectric has no camera by default, so a back-facing camera and a CIF camcorder
        // profile are registered for the record screen to use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_CIF,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_CIF, 2, 2, 512000, 15, 352, 288, 3, 64000, 8000, 1));
        SchoolHome home = openSchoolHome();
        VideoAssignment video = open(home, "Video, Audio, PDF");
        chooseClassSectionSubject(video, "VII", "A", "Science");
        ((EditText) video.findViewById(R.id.sa_text_new_et)).setText("Watch how plants grow");

        menu(video, R.id.sa_add_photo_tv, "Choose Video");
        pick(video, file("notes.txt", "not a video".getBytes(StandardCharsets.UTF_8)));
        // A file that is not MP4 is refused at submit.
        tap(video, R.id.sa_button_submit_video);
        assertEquals("Please attach MP4 file Only", toast());

        // The low-quality radio button sends the string low to the recorder.
        tap(video, R.id.sa_low_rb);
        menu(video, R.id.sa_add_photo_tv, "Record Video");
        // Peeking keeps the request queued, so its result can be delivered below and next can
        // still take the recorder.
        Intent asked = shadowOf(video).peekNextStartedActivityForResult().intent;
        assertEquals("low", asked.getStringExtra("quality"));
        RecordVideo recorder = next(video);
        // The first tap starts recording, the second stops it and closes the recorder.
        tap(recorder, R.id.record_video_btn);
        tap(recorder, R.id.record_video_btn);
        assertTrue(recorder.isFinishing());
        // Robolectric does not route a finished activity's result back, so it is handed to the
        // asking screen by hand.
        shadowOf(video).receiveResult(asked, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        String recorded = ((TextView) video.findViewById(R.id.file_name)).getText().toString();
        // The recorded file is an .mp4 under the app's video record folder.
        assertTrue(recorded, recorded.startsWith(Commons.getInstance().getVideoRecordPath()) && recorded.endsWith(".mp4"));

        byte[] mp4 = sample("sample.mp4");
        menu(video, R.id.sa_add_photo_tv, "Choose Video");
        pick(video, file("lesson.mp4", mp4));
        // Reset so the wait cannot match an older toast; this toast carries the server's JSON
        // reply.
        ShadowToast.reset();
        tap(video, R.id.sa_button_submit_video);
        waitUntil(() -> toast().contains("\"Status\":\"Success\""));

        // The PDF type has its own add button and picker.
        tap(video, R.id.ass_type_pdf_tv);
        tap(video, R.id.ass_add_pdf_tv);
        pick(video, file("worksheet.pdf", sample("sample.pdf")));
        ShadowToast.reset();
        tap(video, R.id.sa_button_submit_video);
        waitUntil(() -> toast().contains("\"Status\":\"Success\""));

        ViewAllGivenAssignment given = open(home, "Given Assignments");
        choose(given, R.id.aga_class_sp, "VII");
        choose(given, R.id.aga_subject_sp, "Science");
        tap(given, R.id.aga_search);
        RecyclerView list = given.findViewById(R.id.aga_rv);
        // The list fills asynchronously; both uploads must appear, MP4 first and PDF second.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        byte[][] files = {mp4, sample("sample.pdf")};
        for (int i = 0; i < 2; i++) {
            assertEquals("Watch how plants grow", rowText(list, i, R.id.rv_aga_title).getText().toString());
            assertEquals(i == 0 ? "MP4" : "PDF", rowText(list, i, R.id.rv_aga_type).getText().toString());
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Each row starts a viewer whose data URL, fetched as another app would, returns
            // exactly the bytes that were uploaded.
            assertArrayEquals(files[i], fetch(shadowOf(given).getNextStartedActivity().getData().toString()));
        }
        // Class VII A gets them; class VI doesn't.
        tapMenu(home, "Logout");
        Home parent = openParentHome();
        // The default parent's second child is in class VII A: its day list shows a Social Studies
        // entry from the seed data plus both uploads, labelled by type.
        assertEquals(Arrays.asList("Social Studies", "Science (MP4)", "Science (PDF)"), subjects(today(parent, 1)));
        assertFalse(subjects(today(parent, 0)).contains("Science (MP4)"));
    }

    @Test
    public void withoutAFileTheDataAloneIsSentOnceConfirmed() throws Exception {
        SchoolHome home = openSchoolHome();
        VideoAssignment video = open(home, "Video, Audio, PDF");
        chooseClassSectionSubject(video, "VII", "A", "Social Studies");
        ((EditText) video.findViewById(R.id.sa_hyperlink_et)).setText("https://maps.example/india");
        // Data with no file attached asks for confirmation first.
        tap(video, R.id.sa_button_submit_video);
        AlertDialog noFile = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No File Attached", shadowOf(noFile).getTitle().toString());
        noFile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This success toast ends with a space, so the exact text is matched.
        waitUntil(() -> "Success ".equals(ShadowToast.getTextOfLatestToast()));
        tapMenu(home, "Logout");
        ViewAssignmentForDay diyas = today(openParentHome(), 1);
        // The data-only assignment is listed under the MP4 label.
        assertEquals(Arrays.asList("Social Studies", "Social Studies (MP4)"), subjects(diyas));
        assertEquals("https://maps.example/india", text(homework(diyas, 1), R.id.va_hyperlink_tv));
    }

    /** Searches the submitted homework of class VI A in English as asked; returns the results screen once it opens. */
    private static SearchAssignmentsResults search(SchoolHome home, int checkButton) {
        // Opens Check Homework and chooses class VI, section A and English; checkButton picks
        // which check status to search for.
        SearchAssignments search = open(home, "Check Homework");
        choose(search, R.id.tsa_class_sp, "VI");
        choose(search, R.id.tsa_section_sp, "A");
        choose(search, R.id.tsa_subject_sp, "English");
        tap(search, checkButton);
        tap(search, R.id.tsa_search);
        // The results screen starts only after the server replies.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        return next(search);
    }

    private static TextView rowText(RecyclerView list, int position, int id) {
        // Measuring and laying out the list at a fixed 320 by 470 size makes it bind holders,
        // without which findViewHolderForAdapterPosition returns null; only rows that fit in that
        // height get one.
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void kabirSubmits() throws Exception {
        // A student's text-only answer to homework 1 with an empty Base64 image, sent straight to
        // the server so the teacher has an unchecked submission to find.
        post("SENDASSIGNMENTDATABYSTUDENT", "{\"StudentId\":\"1003\",\"H_W_ID\":\"1\",\"Text\":\"Our school has a big garden.\",\"Base64\":\"\"}");
    }

    @Test
    public void searchFindsTheSubmittedHomeworkAsAsked() throws Exception {
        kabirSubmits();
        SchoolHome home = openSchoolHome();
        SearchAssignmentsResults unchecked = search(home, R.id.tsa_unchecked_rb);
        RecyclerView list = unchecked.findViewById(R.id.sar_list_rv);
        // Only the new submission is unchecked.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kabir Singh", rowText(list, 0, R.id.row_av_student).getText().toString());
        assertEquals("Unchecked", rowText(list, 0, R.id.row_av_status).getText().toString());
        assertEquals(TODAY, rowText(list, 0, R.id.row_av_date).getText().toString());

        // Searching both statuses gives two, so the seed data already holds one more submission
        // for this class and subject that is not unchecked.
        assertEquals(2, ((RecyclerView) search(home, R.id.tsa_both_rb).findViewById(R.id.sar_list_rv)).getAdapter().getItemCount());

        SearchAssignments none = open(home, "Check Homework");
        // Only the class is chosen this time.
        choose(none, R.id.tsa_class_sp, "VII");
        tap(none, R.id.tsa_search);
        waitUntil(() -> "No Assignment found".equals(ShadowToast.getTextOfLatestToast()));
        // No results screen starts when nothing is found.
        assertNull(shadowOf(none).peekNextStartedActivity());
    }

    @Test
    public void checkingWithARemarkMarksTheRowAndTheStudentSeesIt() throws Exception {
        kabirSubmits();
        SchoolHome home = openSchoolHome();
        SearchAssignmentsResults results = search(home, R.id.tsa_unchecked_rb);
        RecyclerView list = results.findViewById(R.id.sar_list_rv);
        // Called only to lay out the list so row 0 has a holder to click.
        rowText(list, 0, R.id.row_av_status);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Kept to deliver the check screen's result back later.
        Intent asked = shadowOf(results).peekNextStartedActivityForResult().intent;
        ViewCheckStudentSubmittedHomeWork check = next(results);
        TextView answer = check.findViewById(R.id.vchw_text);
        // The submitted answer loads asynchronously.
        waitUntil(() -> answer.getText().length() > 0);
        assertEquals("Our school has a big garden.", answer.getText().toString());
        tap(check, R.id.vchw_capture_btn);
        takePhoto(check);
        assertNotNull(((ImageView) check.findViewById(R.id.vchw_capture_iv)).getDrawable());

        // Submitting without a remark is refused.
        tap(check, R.id.vchw_submit);
        assertEquals("Please type your remark", toast());
        tap(check, R.id.vchw_remark_more);
        ((ViewGroup) popup().findViewById(R.id.popup_container)).getChildAt(1).performClick();
        idle();
        assertEquals("Very Good", ((EditText) check.findViewById(R.id.vchw_teacher_remark)).getText().toString());
        tap(check, R.id.vchw_submit);
        waitUntil(check::isFinishing);
        assertEquals("Homework checked", toast());

        // Delivered by hand, as in the video test, so the results row can update.
        shadowOf(results).receiveResult(asked, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        idle();
        assertEquals("Checked", rowText(list, 0, R.id.row_av_status).getText().toString());
        tapMenu(home, "Logout");
        // The submitting student's parent sees the English row marked Checked and can open the
        // teacher's response.
        ViewAssignmentForDay kabirs = today(openParentHome("9123456780", "parent456"), 0);
        View english = row(kabirs, "English");
        assertEquals("Checked", ((TextView) english.findViewById(R.id.rv_status_tv)).getText().toString());
        english.findViewById(R.id.rv_view_response_tv).performClick();
        idle();
        ViewTeacherAssignmentResponse response = next(kabirs);
        settle();
        assertEquals("Very Good", text(response, R.id.assignment_response_tv));
        assertNotNull(((ImageView) response.findViewById(R.id.captured_image)).getDrawable());
    }

    @Test
    public void givenListShowsTheFilesOfAClassSubjectAndDates() {
        ViewAllGivenAssignment given = open(openSchoolHome(), "Given Assignments");
        choose(given, R.id.aga_class_sp, "VI");
        choose(given, R.id.aga_subject_sp, "Science");
        tap(given, R.id.aga_search);
        RecyclerView list = given.findViewById(R.id.aga_rv);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Class VI Science has exactly one given assignment, a PDF.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", toast());
        assertEquals("Chapter 3 worksheet", rowText(list, 0, R.id.rv_aga_title).getText().toString());
        assertEquals("PDF", rowText(list, 0, R.id.rv_aga_type).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(given).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening a row starts ACTION_VIEW on the file's URL.
        assertTrue(open.getData().toString().endsWith("/files/sample.pdf"));

        // Select as subject drops the subject filter, which widens class VI to three entries.
        choose(given, R.id.aga_subject_sp, "Select");
        tap(given, R.id.aga_search);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        // A from-date of tomorrow leaves out everything given up to today, so the list empties and
        // the no-assignment view shows.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tap(given, R.id.aga_from_date_et);
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        from.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(given, R.id.aga_search);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, given.findViewById(R.id.aga_no_assignment).getVisibility());
    }

    @Test
    public void webReportOpensForTheSchoolWithTodaysKey() {
        ViewGivenAssignments report = open(openSchoolHome(), "Given Homework Report");
        Calendar c = Calendar.getInstance();
        // The key adds the day of the month, the month number (Calendar.MONTH counts from 0, hence
        // the + 1) and the year less 2000.
        int key = c.get(Calendar.DATE) + c.get(Calendar.MONTH) + 1 + c.get(Calendar.YEAR) - 2000;
        assertEquals("https://login.homework-portal.example/ShowHomeWorkForTechers.aspx?LoginId=5&Roll=Teacher&Key=" + key,
                shadowOf((WebView) report.findViewById(R.id.ebook_web_view)).getLastLoadedUrl());
    }

    /** The screen as the system brings it back after a rotation or after its process was reclaimed: made anew from its saved state. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T recreate(T screen) {
        Bundle state = new Bundle();
        // Saves state as the system does before it destroys the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        // A new instance of the same class, started with the same intent and created from the
        // saved bundle.
        T again = (T) Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get();
        settle();
        return again;
    }

    /** The phone loses its network: the app's requests find nobody at the address they go to. */
    private static void offline() throws Exception {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so connections to it are normally refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Requests read this property, so later ones go to the closed port.
            System.setProperty("mhomework.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    @Test
    public void turningThePhoneWhileCheckingKeepsThePhotoAndTheRowToMark() throws Exception {
        kabirSubmits();
        SearchAssignmentsResults results = search(openSchoolHome(), R.id.tsa_unchecked_rb);
        RecyclerView list = results.findViewById(R.id.sar_list_rv);
        rowText(list, 0, R.id.row_av_status);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent asked = shadowOf(results).peekNextStartedActivityForResult().intent;
        ViewCheckStudentSubmittedHomeWork check = next(results);
        settle();
        tap(check, R.id.vchw_capture_btn);
        // takePhoto answers the rebuilt screen, so the image only shows if the pending capture
        // survived the saved state.
        check = recreate(check); // turned while the camera app is open
        takePhoto(check);
        assertNotNull(((ImageView) check.findViewById(R.id.vchw_capture_iv)).getDrawable());
        ((EditText) check.findViewById(R.id.vchw_teacher_remark)).setText("Neat work");
        tap(check, R.id.vchw_submit);
        waitUntil(check::isFinishing);

        // The results screen is rebuilt before the result arrives; its row must still be found and
        // marked from saved state.
        results = recreate(results); // turned while the check screen was open
        shadowOf(results).receiveResult(asked, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        idle();
        assertEquals("Checked", rowText(results.findViewById(R.id.sar_list_rv), 0, R.id.row_av_status).getText().toString());
    }

    @Test
    public void afterAFailedPhotoUploadTheRetrySendsOnlyThePhotosNotYetSent() throws Exception {
        SubmitAssignment photos = open(openSchoolHome(), "Create Assignment");
        chooseClassSectionSubject(photos, "VI", "B", "Hindi");
        for (int i = 0; i < 3; i++) {
            menu(photos, R.id.sa_add_photo_tv, "Gallery");
            pick(photos, file("page" + i + ".jpg", sample("sample.jpg")));
        }
        ((EditText) photos.findViewById(R.id.sa_text_new_et)).setText("Copy the three pages");
        synchronized (server.db) { // the first photo waits at the server
            tap(photos, R.id.sa_button_submit);
        }
        while (homeworks() < 8) Thread.sleep(20);
        // From here on the remaining photos fail to connect.
        offline(); // the network drops once the first photo is in
        waitUntil(() -> "Error Occurred".equals(ShadowToast.getTextOfLatestToast()));
        // Still eight: only the first photo reached the server.
        assertEquals(8, homeworks());

        // Points the app back at the running server for the retry.
        System.setProperty("mhomework.server", "http://127.0.0.1:" + server.port());
        tap(photos, R.id.sa_button_submit);
        waitUntil(photos::isFinishing);
        assertEquals("Submitted 3 File", toast());
        // Ten is eight plus the two photos not yet sent, so the first photo was not uploaded
        // again.
        assertEquals(10, homeworks());
    }

    @Test
    public void audioWithoutARecordingAsksFirstAndAFailedUploadSaysSo() throws Exception {
        VideoAssignment video = open(openSchoolHome(), "Video, Audio, PDF");
        chooseClassSectionSubject(video, "VII", "A", "Science");
        ((EditText) video.findViewById(R.id.sa_text_new_et)).setText("Listen to the poem");
        // Audio type chosen with no recording made.
        tap(video, R.id.ass_type_audio_tv);
        tap(video, R.id.sa_button_submit_video);
        AlertDialog noFile = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No File Attached", String.valueOf(shadowOf(noFile).getTitle()));
        // Cancelling keeps the screen open and sends nothing.
        noFile.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        tap(video, R.id.ass_type_video_tv);
        menu(video, R.id.sa_add_photo_tv, "Choose Video");
        pick(video, file("lesson.mp4", sample("sample.mp4")));
        // The upload that follows now fails to connect.
        offline();
        ShadowToast.reset();
        tap(video, R.id.sa_button_submit_video);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed", toast());
        // Still seven: nothing was stored.
        assertEquals(7, homeworks());
    }
}
