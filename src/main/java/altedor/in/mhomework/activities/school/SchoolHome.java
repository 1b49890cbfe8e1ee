/*
 * Builds the school's menu as a fixed list of keyed entries shown in a two-column grid, and opens
 * the matching screen when an entry is tapped. The adapter reports a tap by position;
 * schoolMenuClicked looks that position up in menuList and switches on the entry's key, so list
 * order only decides where an entry appears. Every screen opened through open gets the logged-in
 * user id as "schoolId", and Logout clears stored preferences and returns to login.
 */
package altedor.in.mhomework.activities.school;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.NewLoginActivity;
import altedor.in.mhomework.adapters.SchoolMenuAdapter;
import altedor.in.mhomework.models.SchoolMenuModel;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.SharedPrefsUtils;

/**
 * The school's home: one menu entry per school screen, each opened with the school's id, which is
 * the user id the school logged in with.
 */
public class SchoolHome extends AppCompatActivity implements SchoolMenuAdapter.ISchoolMenu {

    /**
     * A key for the one entry with no Commons constant; it must differ from every Commons key used
     * below, since two equal string case labels do not compile.
     */
    private static final String MENU_GIVEN_ASSIGNMENTS_REPORT = "given_assignments_report";
    /**
     * List order is display order, and the adapter's reported position indexes this list.
     */
    private final ArrayList<SchoolMenuModel> menuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_home);
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_MARK_ATTENDANCE, "Mark Attendance", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_ADD_MARKS, "Add Marks", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_LIVE_CLASSES, "Live Classes", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_CREATE_ASSIGNMENT, "Create Assignment", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_RECORD_VIDEO, "Video, Audio, PDF", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_SEE_ASSIGNMENTS, "Given Assignments", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(MENU_GIVEN_ASSIGNMENTS_REPORT, "Given Homework Report", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_CHECK_ASSIGNMENT, "Check Homework", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_SEND_NOTIFICATION, "Send Notification", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_SUBMIT_FEE, "Submit Fee", R.drawable.school_menu_icon));
        menuList.add(new SchoolMenuModel(Commons.SCHOOL_MENU_LOGOUT, "Logout", R.drawable.school_menu_icon));

        RecyclerView recyclerView = findViewById(R.id.school_home_rv);
        // Two columns: the eleven entries fill five full rows and a sixth row with Logout alone.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new SchoolMenuAdapter(this, menuList, this));
    }

    @Override
    public void schoolMenuClicked(int pos) {
        // Dispatch is by key, not position, so entries can be reordered safely; a key with no case
        // does nothing.
        switch (menuList.get(pos).getMenuKey()) {
            case Commons.SCHOOL_MENU_MARK_ATTENDANCE:
                open(MarkViewAttendance.class);
                break;
            case Commons.SCHOOL_MENU_ADD_MARKS:
                open(MarkSubmit.class);
                break;
            case Commons.SCHOOL_MENU_LIVE_CLASSES:
                open(CreateLiveClasses.class);
                break;
            case Commons.SCHOOL_MENU_CREATE_ASSIGNMENT:
                open(SubmitAssignment.class);
                break;
            case Commons.SCHOOL_MENU_RECORD_VIDEO:
                open(VideoAssignment.class);
                break;
            case Commons.SCHOOL_MENU_SEE_ASSIGNMENTS:
                open(ViewAllGivenAssignment.class);
                break;
            case MENU_GIVEN_ASSIGNMENTS_REPORT:
                open(ViewGivenAssignments.class);
                break;
            case Commons.SCHOOL_MENU_CHECK_ASSIGNMENT:
                open(SearchAssignments.class);
                break;
            case Commons.SCHOOL_MENU_SEND_NOTIFICATION:
                open(CreateNotification.class);
                break;
            case Commons.SCHOOL_MENU_SUBMIT_FEE:
                open(SearchFeeStudent.class);
                break;
            case Commons.SCHOOL_MENU_LOGOUT:
                // Preferences are cleared before the login screen starts, and finish keeps Back
                // from returning here.
                SharedPrefsUtils.getInstance().clearSharedPref(this);
                startActivity(new Intent(this, NewLoginActivity.class));
                finish();
                break;
        }
    }

    private void open(Class<?> screen) {
        // The id is read from preferences on each tap, so each screen receives the value stored at
        // that moment.
        startActivity(new Intent(this, screen).putExtra("schoolId",
                SharedPrefsUtils.getInstance().getStringPreference(this, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID)));
    }
}
