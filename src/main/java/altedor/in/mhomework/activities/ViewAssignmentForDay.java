/*
 * Shows one student's assignments for a single day, fetched from the homework service, and prompts
 * once per day for attendance. onCreate reads the school, student and class ids from the intent,
 * binds the views and calls setCurrentDay(0). The day arrows, the today label and the date picker
 * each set selectedDate and then call getSubjects, whose response fills subjectModelArrayList,
 * rebuilds the list adapter and schedules checkAttendancePopup. The attendance fragment calls back
 * into markPresentToday, which posts attendance and stores a per-day flag under
 * todayAttendanceDate. Item taps use adapter positions as indexes into the same shared list to
 * open ViewAssignment or ViewTeacherAssignmentResponse.
 */
package altedor.in.mhomework.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.AssignmentSubjectForDayAdapter;
import altedor.in.mhomework.fragments.MarkPresentTodayFragment;
import altedor.in.mhomework.models.SubjectModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.SharedPrefsUtils;
import altedor.in.mhomework.utils.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewAssignmentForDay extends AppCompatActivity implements MarkPresentTodayFragment.iMarkPresentToday, View.OnClickListener, AssignmentSubjectForDayAdapter.AssignmentSubjectClicked{
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    private static final SimpleDateFormat saveFormatter = new SimpleDateFormat(yyyy_MM_dd_HH_mm_ss, Locale.ENGLISH);
    /**
     * Used only for the label set after a picker choice, so it matches the "dd-MMM" labels from
     * localFormatter.
     */
    private static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM", Locale.ENGLISH);
    TextView va_previous_day, va_date, va_date_calender, va_next_day, va_mark_attendance;
    ImageView va_image, download_assignment;
    LinearLayout va_image_ll, va_text_ll;
    TextView va_text;
    String maxDate;
    String minDate;
    Calendar attendanceDate;
    Spinner home_subject_sp;
    /**
     * Offset in days from today: 0 is today and negative values are past days. Next is disabled at
     * 0, so the arrows never make it positive.
     */
    int addDay = 0;
    Calendar calendar;
    SimpleDateFormat formatter = null;
    SimpleDateFormat localFormatter = null;
    SimpleDateFormat sendDate = null;
    /**
     * Written by the subjects response and read by the click callbacks, which index it by adapter
     * position. A reload replaces its contents in place.
     */
    ArrayList<SubjectModel> subjectModelArrayList;
    Context context;
    ProgressDialog progressDialog = null;
    String subjectId = "";
    String selectedDate = "";
    String schoolId = "";
    String studentId = "";
    String classID = "";
    String downloadBase64 = "";
    RecyclerView assignment_list_rv;
    AssignmentSubjectForDayAdapter.AssignmentSubjectClicked listener;
    TouchImageView touchimage;
    Calendar otherDay;
    /**
     * Preference key of the form "dd-MMM-yyyy_" plus the student id. It is only set for today's
     * date and is read when deciding whether to show the attendance prompt.
     */
    String todayAttendanceDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_assignment_for_day);
        context = this;
        listener = this;

        minDate = "20-Jul-2019";
        maxDate = "20-Jul-2021";
        // These ids are concatenated into the subjects URL and the attendance body as given. A
        // missing extra becomes null.
        schoolId = getIntent().getStringExtra("schoolId");
        studentId = getIntent().getStringExtra("studentId");
        classID = getIntent().getStringExtra("ClassID");
        subjectModelArrayList = new ArrayList<>();
        va_mark_attendance = findViewById(R.id.va_mark_attendance);
        va_date_calender = findViewById(R.id.va_date_calender);
        va_date_calender.setOnClickListener(this);
        home_subject_sp = findViewById(R.id.home_subject_sp);
        va_previous_day = findViewById(R.id.va_previous_day);
        va_date = findViewById(R.id.va_date);
        va_next_day = findViewById(R.id.va_next_day);

        va_image_ll = findViewById(R.id.va_image_ll);
        va_image = findViewById(R.id.va_image);

        va_text_ll = findViewById(R.id.va_text_ll);
        va_text = findViewById(R.id.va_text);

        assignment_list_rv = findViewById(R.id.assignment_list_rv);
        download_assignment = findViewById(R.id.download_assignment);
        download_assignment.setOnClickListener(this);
        touchimage = findViewById(R.id.myimage);

        va_previous_day.setOnClickListener(this);
        va_date.setOnClickListener(this);
        va_next_day.setOnClickListener(this);

        // The formatters must exist before setCurrentDay(0), which uses them. Locale.ENGLISH keeps
        // the month abbreviations the same in the request dates whatever the device language is.
        calendar = Calendar.getInstance();
        localFormatter = new SimpleDateFormat("dd-MMM", Locale.ENGLISH);
        formatter = new SimpleDateFormat("dd-MMM", Locale.ENGLISH);
        sendDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        setCurrentDay(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // LocaleHelper.onAttach wraps the base context so that resources in this activity follow
        // the app's chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onClick(View v) {
        // Previous and next move the offset by one day and va_date jumps back to today. Each of
        // these reloads the subjects. The calendar label opens the picker instead.
        switch (v.getId()) {
            case R.id.va_previous_day:
                addDay -= 1;
                setCurrentDay(addDay);
                break;
            case R.id.va_date:
                addDay = 0;
                setCurrentDay(0);
                break;
            case R.id.va_next_day:
                addDay += 1;
                setCurrentDay(addDay);
                break;
            case R.id.va_date_calender:
                showDatePicker();
                break;
        }
    }

    /**
     * The picker always opens on today, not on the day currently shown, and its max date of now
     * blocks future days. A picked date does not change addDay, so the arrows afterwards step from
     * the earlier offset.
     */
    void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // All three fields are set before getTime, so Calendar recomputes once and the
                // result is the picked day with the current time of day.
                attendanceDate = Calendar.getInstance();
                attendanceDate.set(Calendar.MONTH, monthOfYear);
                attendanceDate.set(Calendar.YEAR, year);
                attendanceDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                va_date_calender.setText(displayFormat.format(attendanceDate.getTime()));
                selectedDate = sendDate.format(attendanceDate.getTime());
                getSubjects(schoolId, studentId);
            }
        }, year, month, day);
        mDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        mDatePickerDialog.show();
    }

    /**
     * Rebuilds calendar from now plus the offset on every call, so offsets never accumulate. For
     * example, currentDay -3 shows the day three days back with both arrows enabled. At -60 the
     * previous arrow stays enabled because -60 is not below -60. One more press gives -61 and
     * disables it, so the arrows reach at most 61 days back.
     */
    private void setCurrentDay(int currentDay) {
        if (currentDay == 0) {
            calendar = Calendar.getInstance();
            va_next_day.setTextColor(getResources().getColor(R.color.colorDivider));
            String date = localFormatter.format(calendar.getTime());
            va_date.setText(date);
            va_date_calender.setText(date);
            va_next_day.setEnabled(false);
            va_previous_day.setEnabled(true);
            va_previous_day.setTextColor(getResources().getColor(R.color.quick_link_color));
            // Only the today branch sets this key. onCreate calls with 0 before any request, so
            // the key exists before the first response arrives.
            todayAttendanceDate = sendDate.format(calendar.getTime())+"_"+studentId;
        }else {
            va_next_day.setEnabled(true);
            va_next_day.setTextColor(getResources().getColor(R.color.quick_link_color));
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, currentDay);
            String date = localFormatter.format(calendar.getTime());
            va_date.setText(date);
            va_date_calender.setText(date);
            if (currentDay<-60){
                va_previous_day.setEnabled(false);
                va_previous_day.setTextColor(getResources().getColor(R.color.colorDivider));
            }else{
                va_previous_day.setEnabled(true);
                va_previous_day.setTextColor(getResources().getColor(R.color.quick_link_color));
            }
        }
        // selectedDate must be set before getSubjects, which reads the field rather than a
        // parameter.
        selectedDate = sendDate.format(calendar.getTime());
        getSubjects(schoolId, studentId);
    }

    /**
     * The parameters shadow the fields of the same name, and the date comes from the selectedDate
     * field. The progress dialog shown here is hidden in both the success and the error callback.
     */
    private void getSubjects(String schoolId, String studentId) {
        try {
            showProgressDialog("Getting subjects...");
            String url = "https://homework-api.example/HomeworkService/RestServiceImpl.svc/GetASSIGNMENTDATA_AllSubject/SchoolId=" + schoolId + ",StudentId=" + studentId + ",Date=" + selectedDate;
            JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // Scheduled on every successful load, including each day change. It runs
                        // one second later, after the list below has been built.
                        checkAttendancePopup();
                        hideProgressDialog();
                        Log.d("GetUser", response.toString());
                        subjectModelArrayList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            SubjectModel modelClass = new SubjectModel();
                            JSONObject jsonObject = response.getJSONObject(i);
                            // Overwritten for each row, so after the loop these hold the values
                            // from the last row. If there are no rows they keep their previous
                            // values.
                            minDate = jsonObject.optString("Start_Date");
                            maxDate = jsonObject.optString("End_Date");
                            modelClass.setSubjectName(jsonObject.optString("SubjectName"));
                            modelClass.setSubjectCode(jsonObject.optString("SubjectCode"));
                            if (jsonObject.has("SubjectId"))
                                modelClass.setSubjectId(jsonObject.optString("SubjectId"));
                            // When a row has both keys, "Subject" wins because it is applied
                            // second.
                            if (jsonObject.has("Subject"))
                                modelClass.setSubjectId(jsonObject.optString("Subject"));
                            modelClass.setHomeWorkId(jsonObject.optString("H_W_ID"));
                            modelClass.setClassId(jsonObject.optString("ClassID"));
                            modelClass.setStatus(jsonObject.optString("Status"));
                            modelClass.setSubmitted(jsonObject.optBoolean("IS_SUBMITTED"));
                            modelClass.setChecked(jsonObject.optBoolean("IS_CHECKED"));
                            modelClass.setHomeworkCheckedID(jsonObject.optString("Homework_CheckedID"));
                            // The file type defaults to empty. The checks run in order, so a name
                            // containing several tags ends as PDF over MP4 over 3GP.
                            modelClass.setFileType("");
                            if (jsonObject.optString("SubjectName").contains("(3GP)")) {
                                modelClass.setFileType("3GP");
                            }
                            if (jsonObject.optString("SubjectName").contains("(MP4)")) {
                                modelClass.setFileType("MP4");
                            }
                            if (jsonObject.optString("SubjectName").contains("(PDF)")) {
                                modelClass.setFileType("PDF");
                            }
                            subjectModelArrayList.add(modelClass);
                        }
                        // An empty array shows the no-assignment text. Any rows hide it again.
                        if (subjectModelArrayList.size() == 0) {
                            findViewById(R.id.no_assignment_txt).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.no_assignment_txt).setVisibility(View.GONE);
                        }
                        // A new layout manager and a new adapter are set on every load, so the
                        // list always reflects the freshly cleared and refilled list.
                        assignment_list_rv.setLayoutManager(new LinearLayoutManager(context));
                        assignment_list_rv.setHasFixedSize(true);
                        AssignmentSubjectForDayAdapter adapter = new AssignmentSubjectForDayAdapter(context, subjectModelArrayList, listener);
                        assignment_list_rv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list is emptied and any existing adapter is notified, so rows
                    // from the previous day disappear. The no-assignment text keeps its last
                    // visibility.
                    error.printStackTrace();
                    hideProgressDialog();
                    subjectModelArrayList.clear();
                    if (assignment_list_rv.getAdapter() != null)
                        assignment_list_rv.getAdapter().notifyDataSetChanged();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The same header set from Commons is sent with every request in this file.
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            // Requests go through the shared AppController queue under a common tag.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "tag_string_req");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The Handler is created inside the response callback on the main thread, so the delayed check
     * runs there too. If today's flag is false, it adds MarkPresentTodayFragment, unless the
     * activity is destroyed or a fragment with that tag is already attached, which stops
     * duplicates from repeated loads. commitNowAllowingStateLoss lets the add go through even
     * after state has been saved. If the flag is true, it only marks the label Present.
     */
    private void checkAttendancePopup() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!SharedPrefsUtils.getInstance().getBooleanPreference(context, todayAttendanceDate, false)) {
                        if (isDestroyed() || getSupportFragmentManager().findFragmentByTag("ActionBottomDialog") != null)
                            return;
                        MarkPresentTodayFragment markPresentFragment =
                                MarkPresentTodayFragment.newInstance();
                        getSupportFragmentManager().beginTransaction().add(markPresentFragment,
                                "ActionBottomDialog").commitNowAllowingStateLoss();
                    } else {
                        va_mark_attendance.setText("Present");
                        va_mark_attendance.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }
            }, 1000);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The dialog is created once and then reused with a new message. It cannot be cancelled, so it
     * stays up until a callback hides it.
     */
    private void showProgressDialog(String message) {
        // Showing progress dialog before making http request
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is not showing. Exceptions from dismiss
     * are printed, not thrown.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void subjectClicked(int position) {
        Intent intent = new Intent(context, ViewAssignment.class);
        intent.putExtra("schoolId", getIntent().getStringExtra("schoolId"));
        intent.putExtra("studentId", getIntent().getStringExtra("studentId"));
        intent.putExtra("ClassID", getIntent().getStringExtra("ClassID"));
        intent.putExtra("subjectId", subjectModelArrayList.get(position).getSubjectId());
        intent.putExtra("H_W_ID", subjectModelArrayList.get(position).getHomeWorkId());
        intent.putExtra("selectedDate", selectedDate);
        startActivity(intent);
    }

    @Override
    public void viewAssignmentResponse(int pos) {
        Intent intent = new Intent(context, ViewTeacherAssignmentResponse.class);
        intent.putExtra("Homework_CheckedID", subjectModelArrayList.get(pos).getHomeworkCheckedID());
        startActivity(intent);
    }

    /**
     * Called by the attendance fragment. The label shows Present before the request, even if the
     * request later fails. The flag is stored only on success, so after a failure the prompt
     * appears again on the next load. Att_Date is always the current date, not the day being
     * viewed.
     */
    public void markPresentToday() {
        va_mark_attendance.setText("Present");
        va_mark_attendance.setTextColor(getResources().getColor(R.color.colorAccent));
        try {
            String url = "https://homework-api.example/HomeworkService/RestServiceImpl.svc/Post_Stu_ATTENDANCE";
            JSONObject js = new JSONObject();
            js.put("StudentId", studentId);
            js.put("Att_Date", sendDate.format(new Date()));
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    url, js, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    SharedPrefsUtils.getInstance().setBooleanPreference(context, todayAttendanceDate, true);
                    Toast.makeText(context, response.optString("Message"), Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    return Commons.getInstance().getHeadersParams(context);
                }

            };

            AppController.getInstance().addToRequestQueue(jsonObjReq, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
