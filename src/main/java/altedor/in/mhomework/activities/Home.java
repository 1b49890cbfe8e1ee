/*
 * Shows a parent's children in a spinner, remembers the chosen child, lists that child's
 * attendance and opens the other parent screens for that child. onCreate wires the buttons and the
 * spinner listener, then getAllStudents fetches the children. Filling the spinner makes it report
 * a selection, and its listener saves that child's StudentId in shared preferences and calls
 * getAttendance. The students list runs parallel to the spinner's names, so one position indexes
 * both. getAllStudents, getAttendance and openAlerts all fetch through getList, which sends a
 * Volley GET with the shared headers and shows a toast on error.
 */
package altedor.in.mhomework.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.AttendanceAdapter;
import altedor.in.mhomework.models.AlertsModel;
import altedor.in.mhomework.models.AttendanceModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.RestConstant;
import altedor.in.mhomework.utils.SharedPrefsUtils;

/**
 * The parent's home: lists the parent's children, keeps the chosen one, and opens each parent
 * screen for that child.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Spinner home_student_sp;
    /**
     * Kept in the same order as the spinner's names, so a spinner position is also an index into
     * this list.
     */
    private final ArrayList<JSONObject> students = new ArrayList<>();
    /**
     * Taken from the "ClgId" extra and passed unchanged to the screens that need it; null if the
     * starting intent did not carry it.
     */
    private String schoolId;
    private RecyclerView home_attendance_rv;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<AttendanceModel> attendance = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        schoolId = getIntent().getStringExtra("ClgId");
        home_student_sp = findViewById(R.id.home_student_sp);
        findViewById(R.id.home_logout).setOnClickListener(this);
        for (int id : new int[]{R.id.home_assignments, R.id.home_fee, R.id.home_profile, R.id.home_live_classes, R.id.home_alerts,
                R.id.home_e_videos, R.id.home_e_books, R.id.home_exam_result, R.id.home_online_exam, R.id.home_settings})
            findViewById(id).setOnClickListener(this);
        home_attendance_rv = findViewById(R.id.home_attendance_rv);
        home_attendance_rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty and shows rows only after getAttendance fills the shared list
        // and notifies it.
        home_attendance_rv.setAdapter(new AttendanceAdapter(context, attendance));
        home_student_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saving the id lets the next load of the list select the same child again.
                SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_SELECTED_STUDENT, students.get(position).optString("StudentId"));
                getAttendance(students.get(position).optString("StudentId"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Called after the listener is set, so the selection made when the list arrives also loads
        // attendance.
        getAllStudents();
    }

    private void getAllStudents() {
        // The stored login user id is appended directly to the URL to ask for this parent's
        // children.
        String mobile = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID);
        getList(RestConstant.GET_ALL_STUDENT + mobile, response -> {
            String selected = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_SELECTED_STUDENT);
            ArrayList<String> names = new ArrayList<>();
            // Stays 0 when no id was saved or none matches, so the first child is chosen; if the
            // saved id is in the third row, selection ends as 2.
            int selection = 0;
            // Clearing first keeps a reload from adding the children twice and keeps positions
            // lined up with names.
            students.clear();
            for (int i = 0; i < response.length(); i++) {
                JSONObject student = response.optJSONObject(i);
                // optString gives "" for a missing field, and a null saved id never equals a
                // string, so neither case moves the selection.
                if (student.optString("StudentId").equals(selected))
                    selection = i;
                students.add(student);
                names.add(student.optString("StudentName"));
            }
            // An empty response leaves the spinner empty, and selectedStudent then returns null.
            home_student_sp.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
            home_student_sp.setSelection(selection);
        });
    }

    /** Lists the child's attendance, one row per day. */
    private void getAttendance(String studentId) {
        // The student id is appended as a query value to the attendance URL.
        getList(RestConstant.GET_ALL_STUDENT_ATTENDANCE + "StudentId=" + studentId, response -> {
            attendance.clear();
            for (int i = 0; i < response.length(); i++)
                attendance.add(new AttendanceModel(response.optJSONObject(i).optString("AttDate"), response.optJSONObject(i).optString("Status")));
            // The adapter must be notified after the refill or it keeps showing the old rows.
            home_attendance_rv.getAdapter().notifyDataSetChanged();
        });
    }

    /** Fetches the parent's alerts and opens them in Alerts. */
    private void openAlerts() {
        String userId = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID);
        getList(RestConstant.GET_ALL_ALERTS + userId, response -> {
            ArrayList<AlertsModel> alerts = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject row = response.optJSONObject(i);
                AlertsModel model = new AlertsModel();
                model.setID(row.optString("ID"));
                model.setAlertTitle(row.optString("Title"));
                model.setAlertSubTitle(row.optString("SubTitle"));
                model.setTimeReceived(row.optString("Time"));
                alerts.add(model);
            }
            // The list travels as a Serializable extra, which works because ArrayList and
            // AlertsModel are both Serializable.
            startActivity(new Intent(context, Alerts.class).putExtra("Alerts", alerts));
        });
    }

    /** Asks the school's server for a JSON list; a failure shows as a toast. */
    private void getList(String url, Response.Listener<JSONArray> onReply) {
        // A GET with no body; Volley delivers both the reply and the error callback on the main
        // thread, so the callbacks can touch views.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, onReply,
                error -> Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                // The headers are built fresh for each request from the shared Commons helper.
                return Commons.getInstance().getHeadersParams(context);
            }
        };
        // All three fetches share this tag in the app-wide queue.
        AppController.getInstance().addToRequestQueue(request, "tag_string_req");
    }

    /** The chosen child, or null before the list has loaded. */
    private JSONObject selectedStudent() {
        int position = home_student_sp.getSelectedItemPosition();
        // The spinner reports -1 when nothing is selected, and the size check also guards a
        // position the students list does not hold.
        return position < 0 || position >= students.size() ? null : students.get(position);
    }

    @Override
    public void onClick(View v) {
        // Logout is handled before the child check, so it works even when no child has loaded.
        if (v.getId() == R.id.home_logout) {
            SharedPrefsUtils.getInstance().clearSharedPref(context);
            startActivity(new Intent(context, NewLoginActivity.class));
            // Finishing removes this screen, so Back from the login screen does not return here.
            finish();
            return;
        }
        JSONObject student = selectedStudent();
        // Every other button needs a loaded child; until the list arrives, a tap only shows this
        // toast.
        if (student == null) {
            Toast.makeText(context, "Select Student", Toast.LENGTH_SHORT).show();
            return;
        }
        String studentId = student.optString("StudentId");
        // Settings, alerts and videos do not use the child's id but are still reached only after
        // the check above passes.
        switch (v.getId()) {
            case R.id.home_assignments:
                startActivity(new Intent(context, ViewAssignmentForDay.class).putExtra("schoolId", schoolId)
                        .putExtra("studentId", studentId).putExtra("ClassID", student.optString("ClassID")));
                break;
            case R.id.home_fee:
                startActivity(new Intent(context, StudentFeeActivity.class).putExtra("studentId", studentId));
                break;
            case R.id.home_profile:
                startActivity(new Intent(context, Profile.class).putExtra("studentId", studentId).putExtra("schoolId", schoolId));
                break;
            case R.id.home_live_classes:
                startActivity(new Intent(context, ViewLiveClasses.class).putExtra("schoolId", schoolId).putExtra("studentId", studentId));
                break;
            case R.id.home_alerts:
                openAlerts();
                break;
            case R.id.home_e_videos:
                startActivity(new Intent(context, ELearningVideos.class).putExtra("schoolId", schoolId));
                break;
            case R.id.home_e_books:
                startActivity(new Intent(context, EbookPdf.class).putExtra("studentId", studentId));
                break;
            case R.id.home_exam_result:
                startActivity(new Intent(context, ExamResult.class).putExtra("studentId", studentId));
                break;
            case R.id.home_online_exam:
                startActivity(new Intent(context, OnlineExam.class).putExtra("schoolId", schoolId).putExtra("studentId", studentId));
                break;
            case R.id.home_settings:
                startActivity(new Intent(context, AppSettings.class));
                break;
        }
    }
}
