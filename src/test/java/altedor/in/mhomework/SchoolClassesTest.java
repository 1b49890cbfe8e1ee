/*
 * Drives the school's screens under Robolectric and checks that attendance, marks and live classes
 * saved there come back when a screen is reopened, or reach a parent's Home. Small helpers pick
 * spinner entries, tick rows in multi-choice dialogs, set times and dates through the platform
 * pickers, and read RecyclerView rows. After each step they call idle() and settle(), so the next
 * step reads the screen only once it has been updated. openAttendance and openMarks each repeat
 * one fixed choice of filters, so a test can save, reopen the same screen and compare. One test
 * delays only the attendance requests, through the process-wide ProxySelector, to check that a
 * list asked for twice shows each student once.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.school.CreateLiveClasses;
import altedor.in.mhomework.activities.school.MarkSubmit;
import altedor.in.mhomework.activities.school.MarkViewAttendance;
import altedor.in.mhomework.activities.school.SchoolHome;

/** Attendance, subject marks and live classes, from the school's home. */
@RunWith(RobolectricTestRunner.class)
public class SchoolClassesTest extends AppTest {

    /**
     * Selects without animation. A choice here can fill the next spinner: the section spinner only
     * gets entries once a class is chosen. The waits after it therefore come before the next pick
     * reads that spinner.
     */
    private void pick(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
        idle();
        settle();
    }

    /** Opens a multi-choice list, ticks those rows and presses OK. */
    private void tick(Activity screen, int spinner, int... rows) {
        tap(screen, spinner);
        // Reads whichever AlertDialog opened last, so the tap on the spinner must already have
        // opened its list.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int row : rows) shadowOf(list).clickOnItem(row);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settle();
    }

    private void setTime(Activity screen, int field, int hour, int minute) {
        tap(screen, field);
        // The tapped field must open a time picker as the latest dialog, or the cast throws. Hours
        // are 24-hour, so 10 and 0 are later shown as 10:00 AM.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(Activity screen, int list, int position) {
        // Only rows the RecyclerView has laid out have a view holder. For any other position
        // findViewHolderForAdapterPosition gives null, and this line throws NullPointerException.
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Class VI, section A (Aarav, roll 1, and Kabir, roll 2), the afternoon, 15 Jan 2026. */
    private MarkViewAttendance openAttendance(SchoolHome home) {
        MarkViewAttendance screen = open(home, "Mark Attendance");
        // Position 1 is the first real entry in each filter spinner. Position 0 is the "Select"
        // entry, which counts as nothing chosen.
        pick(screen, R.id.sa_class_sp, 1);
        pick(screen, R.id.sa_section_sp, 1);
        pick(screen, R.id.sa_time_sp, 1);
        tap(screen, R.id.sa_date_picker);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 with day 15 is 15 January 2026.
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settle();
        // Two rows confirm that class, section, time and date all reached the request that fills
        // the list.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.attendance_rv)).getAdapter().getItemCount());
        return screen;
    }

    private static boolean present(Activity screen, int position) {
        return ((CheckBox) row(screen, R.id.attendance_rv, position).findViewById(R.id.att_present)).isChecked();
    }

    @Test
    public void attendanceIsSavedAndShownAgainForThatDate() {
        SchoolHome home = openSchoolHome();
        MarkViewAttendance screen = open(home, "Mark Attendance");
        // No class is chosen yet, so the save is refused with the "Select Class" toast.
        tap(screen, R.id.save_attendance);
        assertEquals("Select Class", ShadowToast.getTextOfLatestToast());
        screen.finish();

        screen = openAttendance(home);
        // A date with no saved attendance starts with every student ticked present.
        assertTrue(present(screen, 0) && present(screen, 1));
        // performClick toggles the CheckBox, so Aarav becomes absent. idle() lets that change land
        // before the save.
        row(screen, R.id.attendance_rv, 0).findViewById(R.id.att_present).performClick();
        idle();
        tap(screen, R.id.save_attendance);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Attendance saved"));
        screen.finish();

        // Reopening the same class, section, time and date shows what was saved: Aarav absent,
        // Kabir still present.
        screen = openAttendance(home);
        assertFalse(present(screen, 0));
        assertTrue(present(screen, 1));
    }

    /** Class VI, section A, Mathematics, the half-yearly term. */
    private MarkSubmit openMarks(SchoolHome home) {
        MarkSubmit screen = open(home, "Add Marks");
        pick(screen, R.id.sm_class_sp, 1);
        pick(screen, R.id.sm_section_sp, 1);
        pick(screen, R.id.sm_subject_sp, 2);
        tap(screen, R.id.sm_button_get);
        // The term is still unchosen, so the Get button's check for missing filters is seen before
        // the real request.
        assertEquals("Select All filters", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.sm_term_sp, 1);
        tap(screen, R.id.sm_button_get);
        settle();
        return screen;
    }

    @Test
    public void marksAreSubmittedAndShownAgain() {
        SchoolHome home = openSchoolHome();
        MarkSubmit screen = openMarks(home);
        ((EditText) row(screen, R.id.sm_name_list, 0).findViewById(R.id.rvam_obtain_et)).setText("45");
        ((Spinner) row(screen, R.id.sm_name_list, 1).findViewById(R.id.rvam_status)).setSelection(1, false);
        // Row 0's obtained mark is typed as 45 and row 1's status is set to position 1, which the
        // reopened screen reads back as "Absent". idle() lets these edits land before Submit.
        idle();
        tap(screen, R.id.sm_button_submit);
        settle();
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the screen, so the second openMarks gets a new screen that
        // loads the saved marks again.
        assertTrue(screen.isFinishing());

        screen = openMarks(home);
        assertEquals("45", ((EditText) row(screen, R.id.sm_name_list, 0).findViewById(R.id.rvam_obtain_et)).getText().toString());
        assertEquals("Absent", ((Spinner) row(screen, R.id.sm_name_list, 1).findViewById(R.id.rvam_status)).getSelectedItem());
    }

    /** Tomorrow's live classes of the child at that position of the parent's Home, row by row as shown. */
    private List<String> tomorrowsLiveClasses(Home home, int child) {
        // Picks which of the parent's children Home shows. Positions 0 and 1 are the two children
        // of the parent that openParentHome() logs in.
        pick(home, R.id.home_student_sp, child);
        tap(home, R.id.home_live_classes);
        // Takes the activity Home started, so it must come after the tap on the live-classes
        // button.
        Activity live = next(home);
        settle();
        // Moves the list one day ahead. The test below expects the class it created with date
        // position 1 to appear on this day.
        tap(live, R.id.vlc_next_day);
        settle();
        List<String> rows = new ArrayList<>();
        // Every row is read through row(), so each must be laid out. The lists read here hold one
        // row or none.
        for (int i = 0; i < ((RecyclerView) live.findViewById(R.id.lc_rv_classes)).getAdapter().getItemCount(); i++) {
            View row = row(live, R.id.lc_rv_classes, i);
            // Joins each row as subject, timing, description, for example "Mathematics, 10:00 AM
            // to 11:30 AM, Fractions, part two".
            rows.add(text(row, R.id.rv_lc_subject) + ", " + text(row, R.id.rv_lc_timing) + ", " + text(row, R.id.rv_lc_description));
        }
        return rows;
    }

    @Test
    public void liveClassReachesTheChosenSectionsStudents() {
        SchoolHome home = openSchoolHome();
        CreateLiveClasses screen = open(home, "Live Classes");
        // Two classes and two sections are ticked. The expected result below shows that the
        // section choice narrows each class, since the VI B student gets nothing.
        tick(screen, R.id.multi_class_sp, 0, 1);
        tick(screen, R.id.multi_section_sp, 0, 2);
        pick(screen, R.id.lc_subject_sp, 2);
        pick(screen, R.id.lc_date_sp, 1);
        pick(screen, R.id.lc_teacher_sp, 1);
        setTime(screen, R.id.lc_start_time, 10, 0);
        // An end of 9:30 before a 10:00 start is refused. The content is also empty at this
        // submit, yet only the time message appears, so the time check runs first.
        setTime(screen, R.id.lc_end_time, 9, 30);
        tap(screen, R.id.lc_button_submit);
        assertEquals("End time is before start time.", ShadowToast.getTextOfLatestToast());
        setTime(screen, R.id.lc_end_time, 11, 30);
        tap(screen, R.id.lc_button_submit);
        // With the times valid, empty content (no link and no text) is the next refusal.
        assertEquals("Content is empty.\nPlease Add hyperLink or Write text.", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.lc_text_new_et)).setText("Fractions, part two");
        tap(screen, R.id.lc_button_submit);
        settle();
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // VI A (Aarav) and VII A (Diya) get it; VI B (Meera) doesn't.
        tapMenu(home, "Logout");
        Home parent = openParentHome();
        List<String> fractions = Arrays.asList("Mathematics, 10:00 AM to 11:30 AM, Fractions, part two");
        assertEquals(fractions, tomorrowsLiveClasses(parent, 0));
        assertEquals(fractions, tomorrowsLiveClasses(parent, 1));
        tap(parent, R.id.home_logout);
        // A second parent, whose only child is in VI B, sees no live class for tomorrow.
        assertEquals(0, tomorrowsLiveClasses(openParentHome("9988776655", "parent789"), 0).size());
    }

    /** The names on the attendance list, row by row. */
    private static List<String> names(MarkViewAttendance screen) {
        RecyclerView list = screen.findViewById(R.id.attendance_rv);
        List<String> names = new ArrayList<>();
        // Calls AppTest.row(list, i), the overload that takes the list itself, not this class's
        // row(Activity, int, int).
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(AppTest.row(list, i), R.id.att_name));
        return names;
    }

    @Test
    public void onASlowNetworkAClassShowsEachStudentOnce() {
        MarkViewAttendance screen = open(openSchoolHome(), "Mark Attendance");
        // A slow network: the attendance replies come only after the section list has come and is drawn.
        CountDownLatch reply = new CountDownLatch(1);
        // The default ProxySelector is process-wide, so it is kept here to be put back. A blocking
        // selector left in place would hold up later tests.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                try {
                    // The default selector is asked for a proxy before each connection, on the
                    // thread making the request. Only requests whose path contains GetAttendance
                    // block here, and only until the latch opens.
                    if (uri.getPath().contains("GetAttendance")) reply.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the request thread still sees it after
                    // select returns.
                    Thread.currentThread().interrupt();
                }
                // Every connection goes direct, as it would with no proxy.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The finally opens the latch and restores the selector even if a wait fails, so no
        // request thread stays blocked.
        try {
            ((Spinner) screen.findViewById(R.id.sa_class_sp)).setSelection(1, false);
            // Choosing the class starts both the section request and the attendance request. The
            // wait ends once the section spinner has entries beyond its first.
            waitUntil(() -> ((Spinner) screen.findViewById(R.id.sa_section_sp)).getCount() > 1);
            waitFor(Duration.ofMillis(100)); // drawn, its "Select" asks for the class's list again
        } finally {
            reply.countDown();
            ProxySelector.setDefault(network);
        }
        // With the latch open, both attendance replies arrive. The list must hold class VI's three
        // students, from both sections, each exactly once.
        settle();
        assertEquals(Arrays.asList("Aarav Sharma", "Kabir Singh", "Meera Patel"), names(screen));
    }

    /** On a phone set to Hindi the date the screen asks for keeps its English month name. */
    @Test
    @Config(qualifiers = "hi")
    public void attendanceLoadsOnAPhoneInHindi() {
        // The row-count check inside openAttendance is the assertion here: with the Hindi locale,
        // the list for 15 Jan 2026 must still hold both students.
        openAttendance(openSchoolHome());
    }
}
