/*
 * Drives the school's fee screens end to end against the server started for each test. It covers
 * searching students by class, section, village or mobile, opening a statement, and depositing
 * with a discount. Each test starts from the school home, waits for replies with waitUntil or
 * settle, and follows screens with next. The deposit test checks that the new balance shows both
 * in the results and in a reopened statement.
 */
package altedor.in.mhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import altedor.in.mhomework.activities.StudentFeeActivity;
import altedor.in.mhomework.activities.school.SearchFeeStudent;
import altedor.in.mhomework.activities.school.StudentFeeSearchResult;
import altedor.in.mhomework.activities.school.SubmitFeeDetail;

/** Finding a student's fee and taking a deposit, from the school's home. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest extends AppTest {

    /** The fee search, opened from the school's home, once its class and village lists have loaded. */
    private static SearchFeeStudent openSearch() {
        SearchFeeStudent search = open(openSchoolHome(), "Submit Fee");
        // Both spinners are filled from replies, so the search waits until each shows its expected
        // label before any filter is chosen.
        waitUntil(() -> indexOf(search, R.id.search_student_class_sp, "VI") > 0
                && indexOf(search, R.id.search_student_village_sp, "Rampur") > 0);
        return search;
    }

    /** Searches with the filters chosen and opens the results. */
    private static StudentFeeSearchResult search(SearchFeeStudent search, String mobile) {
        ((EditText) search.findViewById(R.id.search_student_mobile_et)).setText(mobile);
        tap(search, R.id.button_search);
        // The search reply arrives asynchronously and the results screen starts only after it;
        // without this wait, next would find no screen.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        return next(search);
    }

    /**
     * Unlike the inherited row, it does not scroll, so it serves only positions already laid out.
     */
    private static View row(StudentFeeSearchResult results, int position) {
        return ((RecyclerView) results.findViewById(R.id.student_fee_list_rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(StudentFeeSearchResult results) {
        return ((RecyclerView) results.findViewById(R.id.student_fee_list_rv)).getAdapter().getItemCount();
    }

    /** Taps a result and waits for the student's statement. */
    private static StudentFeeActivity statement(StudentFeeSearchResult results, int position) {
        row(results, position).performClick();
        idle();
        StudentFeeActivity statement = next(results);
        // The statement fills its balance from a reply; an empty text means it has not loaded yet.
        waitUntil(() -> !text(statement.getWindow().getDecorView(), R.id.total_fee_balance).isEmpty());
        return statement;
    }

    @Test
    public void searchByClassSectionVillageOrMobileFindsBalancesAndOpensTheStatement() {
        SearchFeeStudent search = openSearch();
        choose(search, R.id.search_student_class_sp, "VI");
        choose(search, R.id.search_student_section_sp, "A");
        choose(search, R.id.search_student_village_sp, "Sitapur");
        // An empty mobile leaves only the class, section and village filters, which match one
        // student.
        StudentFeeSearchResult results = search(search, "");
        assertEquals(1, rows(results));
        assertEquals("Kabir Singh", text(row(results, 0), R.id.rv_item_ssfl_name));
        assertEquals("500", text(row(results, 0), R.id.rv_item_ssfl_balance));
        // The total is shown with a leading space and slash, right after the balance.
        assertEquals(" /12500", text(row(results, 0), R.id.rv_item_ssfl_total));

        choose(search, R.id.search_student_class_sp, "Select");
        // Clearing the class empties the section list back to a single entry; waiting for that
        // keeps a stale section from filtering the next search.
        waitUntil(() -> ((Spinner) search.findViewById(R.id.search_student_section_sp)).getAdapter().getCount() == 1);
        choose(search, R.id.search_student_village_sp, "Select");
        // With class and village reset, only the parent's mobile filters, and it matches that
        // parent's two children.
        results = search(search, PARENT_MOBILE);
        assertEquals(2, rows(results));
        assertEquals("Aarav Sharma", text(row(results, 0), R.id.rv_item_ssfl_name));
        assertEquals(" [Mob. 9876543210]", text(row(results, 0), R.id.rv_item_ssfl_mobile));
        assertEquals("9000", text(row(results, 0), R.id.rv_item_ssfl_balance));
        assertEquals("Diya Sharma", text(row(results, 1), R.id.rv_item_ssfl_name));
        assertEquals("8500", text(row(results, 1), R.id.rv_item_ssfl_balance));

        StudentFeeActivity statement = statement(results, 1);
        // Opening a statement closes the results screen.
        assertTrue(results.isFinishing());
        assertEquals("Diya Sharma", ((TextView) statement.findViewById(R.id.fee_student_name)).getText().toString());
        assertEquals("8500", ((TextView) statement.findViewById(R.id.total_fee_balance)).getText().toString());
        assertEquals(View.VISIBLE, statement.findViewById(R.id.button_deposit_fee).getVisibility());

        ((EditText) search.findViewById(R.id.search_student_mobile_et)).setText("98765432");
        tap(search, R.id.button_search);
        // Eight digits are refused with a toast, and even after half a second no screen opens.
        assertEquals("10 Digit Mobile Number", ShadowToast.getTextOfLatestToast());
        waitFor(java.time.Duration.ofMillis(500));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void depositWithDiscountLowersTheBalanceThatTheStatementShows() {
        SearchFeeStudent search = openSearch();
        StudentFeeActivity statement = statement(search(search, PARENT_MOBILE), 0);
        tap(statement, R.id.button_deposit_fee);
        // Depositing replaces the statement screen, which finishes as the form opens.
        assertTrue(statement.isFinishing());
        SubmitFeeDetail deposit = next(statement);
        assertEquals("9000", ((TextView) deposit.findViewById(R.id.subfee_total_amount_tv_2)).getText().toString());

        EditText amount = deposit.findViewById(R.id.subfee_deposit_amount_et);
        tap(deposit, R.id.button_deposit_fee);
        assertEquals("Please enter deposit amount.", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        ((EditText) deposit.findViewById(R.id.subfee_deposit_discount_et)).setText("500");
        tap(deposit, R.id.button_deposit_fee);
        // Zero counts as no amount, even with a discount given.
        assertEquals("Please enter deposit amount.", ShadowToast.getTextOfLatestToast());
        assertFalse(deposit.isFinishing());

        amount.setText("2000");
        // The remainder updates as the amount is typed: a 9000 balance minus 2000 paid minus a 500
        // discount is 6500.
        assertEquals("Remains.. 6500", ((TextView) deposit.findViewById(R.id.subfee_remaining_amount)).getText().toString());
        tap(deposit, R.id.button_deposit_fee);
        waitUntil(deposit::isFinishing);
        assertEquals("Submitted Successfully", ShadowToast.getTextOfLatestToast());

        StudentFeeSearchResult results = search(search, PARENT_MOBILE);
        assertEquals("6500", text(row(results, 0), R.id.rv_item_ssfl_balance));
        statement = statement(results, 0);
        assertEquals("6500", ((TextView) statement.findViewById(R.id.total_fee_balance)).getText().toString());
        // The discount shows as an adjustment, apart from the amount received.
        assertEquals("500", ((TextView) statement.findViewById(R.id.total_fee_adjust)).getText().toString());
        assertEquals("8500", ((TextView) statement.findViewById(R.id.total_fee_received)).getText().toString());
    }

    /** A deposit above the balance is refused and said so; Back doesn't close a deposit under way. */
    @Test
    public void aRefusedDepositIsNotReportedAsSubmittedAndBackLeavesARunningOne() {
        StudentFeeActivity statement = statement(search(openSearch(), PARENT_MOBILE), 0);
        tap(statement, R.id.button_deposit_fee);
        SubmitFeeDetail deposit = next(statement);
        EditText amount = deposit.findViewById(R.id.subfee_deposit_amount_et);
        // 9500 exceeds the 9000 balance, so the server refuses it and the form stays open.
        amount.setText("9500");
        tap(deposit, R.id.button_deposit_fee);
        settle();
        assertEquals("Error Occurred", ShadowToast.getTextOfLatestToast());
        assertFalse(deposit.isFinishing());

        amount.setText("2000");
        // While the test holds server.db, the server cannot finish the deposit, so it stays in
        // flight while Back is pressed on its progress dialog.
        synchronized (server.db) { // the server takes its time
            tap(deposit, R.id.button_deposit_fee);
            Dialog progress = ShadowDialog.getLatestDialog();
            progress.onBackPressed();
            // The dialog ignores Back, so the running deposit is not abandoned.
            assertTrue(progress.isShowing());
        }
        // Leaving the lock lets the reply through, and the deposit completes.
        waitUntil(deposit::isFinishing);
        assertEquals("Submitted Successfully", ShadowToast.getTextOfLatestToast());
    }
}
