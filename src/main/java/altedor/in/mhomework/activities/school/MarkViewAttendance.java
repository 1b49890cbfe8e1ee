/*
 * Lets a user pick a class, section, session type and date, load the students' attendance from a
 * web service, mark who is present and post the result back. Loading starts with the class list in
 * onCreate. Choosing a class fetches its sections and the student list, and every other selector
 * change refetches the student list through getAllStudent. The fetched response is kept in
 * attendanceJsonObject and the rows in markViewAttendanceModelArrayList; row taps arrive through
 * markAttendance, and the "all present" box rewrites every row. Saving writes header fields and
 * rows into that same JSON object before submitDataToServer posts it, with all requests going
 * through the shared Volley queue and one progress dialog covering whichever request is in flight.
 */
package altedor.in.mhomework.activities.school;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.MarkViewAttendanceAdapter;
import altedor.in.mhomework.adapters.SpinnerCustomAdapter;
import altedor.in.mhomework.models.MarkViewAttendanceModel;
import altedor.in.mhomework.models.SectionModel;
import altedor.in.mhomework.models.StandardModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkViewAttendance extends AppCompatActivity implements MarkViewAttendanceAdapter.AttendanceChecked {
    /**
     * Pattern for the AttendanceDate field sent on save: four-digit year, month and day, then
     * 24-hour time to the second.
     */
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    /**
     * Locale.ENGLISH keeps digits and month abbreviations in English even after LocaleHelper
     * switches the app language in onCreate, so the server and the UI get the same text in any
     * language.
     */
    private static final SimpleDateFormat saveFormatter = new SimpleDateFormat(yyyy_MM_dd_HH_mm_ss, Locale.ENGLISH);
    /**
     * Label format for the date picker text: two-digit day and three-letter English month, without
     * the year.
     */
    private static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM", Locale.ENGLISH);

    Spinner sa_class_sp, sa_section_sp, sa_time_sp, sa_date_sp;
    RecyclerView attendance_rv;
    CheckBox all_present_cb;

    /**
     * Holds the last GetAttendance response. saveAttendance writes its fields into this same
     * object and posts it, so any response keys that saveAttendance does not overwrite are sent to
     * the server too.
     */
    JSONObject attendanceJsonObject;
    Context context;
    /**
     * One dialog is created lazily and reused for every request, so hideProgressDialog closes it
     * whichever request finishes first.
     */
    ProgressDialog progressDialog = null;
    /**
     * Both model lists keep a "Select" placeholder at index 0, matching the name lists given to
     * the spinners, so a spinner position indexes the model list directly.
     */
    ArrayList<StandardModel> standardModelArrayList = null;
    ArrayList<SectionModel> sectionModelArrayList = null;
    ArrayList<String> standardNameArrayList = null, sectionNameArrayList = null;
    ArrayList<String> dateList = null;
    /**
     * Rows shown by the adapter and posted on save. The same list instance is cleared and refilled
     * on each fetch and handed to every new adapter.
     */
    ArrayList<MarkViewAttendanceModel> markViewAttendanceModelArrayList;
    MarkViewAttendanceAdapter markViewAttendanceAdapter;
    /**
     * Selection state used to build the GetAttendance URL; "-1" marks that no class or section is
     * chosen.
     */
    String userId = "", schoolId = "", standardId = "", sectionId = "", timingId = "";
    /**
     * Formats a date as day, English month abbreviation and year, for both the GET URL and the
     * entries in the date spinner.
     */
    SimpleDateFormat sendDate = null;
    TextView sa_date_picker;
    /**
     * Date sent with both fetch and save. It starts as the current moment and is replaced when the
     * user picks a date.
     */
    Calendar attendanceDate = null;
    RadioGroup sms_language, sms_to;
    RadioButton sms_english, sms_hindi, sms_absent, sms_present, sms_both;
    Button save_attendance;
    /**
     * Refers to this activity and is passed to each new adapter as its AttendanceChecked callback,
     * so row taps land in markAttendance.
     */
    MarkViewAttendance listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_view_attendance);
        context = this;
        listener = this;

        // Applies the stored app language when one has been saved; if none is stored, the device
        // locale stays in effect.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null) {
            LocaleHelper.setLocale(this, SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));
        }
        standardModelArrayList = new ArrayList<>();
        sectionModelArrayList = new ArrayList<>();
        standardNameArrayList = new ArrayList<>();
        sectionNameArrayList = new ArrayList<>();
        dateList = new ArrayList<>();
        // schoolId comes from the launching intent and is used in every request URL.
        schoolId = getIntent().getStringExtra("schoolId");

        sendDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        markViewAttendanceModelArrayList = new ArrayList<>();

        sa_class_sp = findViewById(R.id.sa_class_sp);
        sa_section_sp = findViewById(R.id.sa_section_sp);
        sa_time_sp = findViewById(R.id.sa_time_sp);
        sa_date_sp = findViewById(R.id.sa_date_sp);
        sa_date_picker = findViewById(R.id.sa_date_picker);
        attendance_rv = findViewById(R.id.attendance_rv);
        all_present_cb = findViewById(R.id.all_present_cb);
        save_attendance = findViewById(R.id.save_attendance);
        sms_language = findViewById(R.id.sms_language);
        sms_english = findViewById(R.id.sms_english);
        sms_hindi = findViewById(R.id.sms_hindi);
        sms_to = findViewById(R.id.sms_to);
        sms_absent = findViewById(R.id.sms_absent);
        sms_present = findViewById(R.id.sms_present);
        sms_both = findViewById(R.id.sms_both);

        // Starts the chain: the class list must arrive before a class can be chosen, and choosing
        // one triggers the section and student fetches.
        getAllStandards(schoolId);

        sa_class_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select" placeholder, so only later positions carry a class
                // code; for example, position 2 is the second class returned by the server.
                if (position > 0) {
                    standardId = standardModelArrayList.get(position).getCode();
                } else {
                    standardId = "-1";
                }
                // A new class invalidates the section list, so sections are refetched for it,
                // while the student list is reloaded at once with the current sectionId.
                getSections(schoolId, standardId);
                getTiming();
                getAllStudent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sa_section_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Same placeholder rule as the class spinner: position 0 maps to "-1".
                    sectionId = sectionModelArrayList.get(position).getCode();
                } else {
                    sectionId = "-1";
                }
                getAllStudent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sa_time_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    timingId = "0";
                } else if (position == 1) {
                    timingId = "1";
                }
                // The Type sent in the GET URL is the selected item's label text, and
                // saveAttendance sends the same label as Type.
                timingId = sa_time_sp.getSelectedItem().toString();
                getAllStudent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        attendanceJsonObject = new JSONObject();

        // Seven days, from four days ago to two days ahead; today is preselected
        Calendar calendar = Calendar.getInstance();
        // Starting four days back, the seven increments give indexes 0 to 6 for offsets -4 to +2,
        // which places today at index 4.
        calendar.add(Calendar.DAY_OF_MONTH, -4);
        for (int i = 0; i < 7; i++) {
            dateList.add(sendDate.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Spinner entries use the same dd-MMM-yyyy pattern that the GET URL uses.
        sa_date_sp.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, dateList));

        sa_date_sp.setSelection(4);

        // Changing this spinner triggers a refetch, but the request date comes from
        // attendanceDate, not from the spinner item.
        sa_date_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getAllStudent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The box state is read after the click, so checking it marks every row present and
        // unchecking it marks every row absent, after which the whole list is redrawn.
        all_present_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (all_present_cb.isChecked()) {
                    for (int i = 0; i < markViewAttendanceModelArrayList.size(); i++) {
                        markViewAttendanceModelArrayList.get(i).setPresent(true);
                    }
                } else {
                    for (int i = 0; i < markViewAttendanceModelArrayList.size(); i++) {
                        markViewAttendanceModelArrayList.get(i).setPresent(false);
                    }
                }
                markViewAttendanceAdapter.notifyDataSetChanged();
            }
        });

        save_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless a class, a section and at least one student row are
                // present.
                if (validate()) saveAttendance();
            }
        });

        // Setting this to now means the save timestamp carries the current date and time of day
        // when no date has been picked.
        attendanceDate = Calendar.getInstance();
        sa_date_picker.setText(displayFormat.format(new Date()));
        sa_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date each time, not on the last chosen date.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Starting from a fresh Calendar keeps the current hour, minute and
                        // second, so only year, month and day come from the picker; these reach
                        // the server through getSaveFormatter.
                        attendanceDate = Calendar.getInstance();
                        attendanceDate.set(Calendar.MONTH, selectedmonth);
                        attendanceDate.set(Calendar.YEAR, selectedyear);
                        attendanceDate.set(Calendar.DAY_OF_MONTH, selectedday);
                        sa_date_picker.setText(displayFormat.format(attendanceDate.getTime()));
                        // Reloads the list for the newly chosen date.
                        getAllStudent();
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
    }

    /**
     * Builds the POST body from the session type, the picked date with its time, the SMS language
     * and recipients, then one JSON object per row in list order. Any JSON error is printed and
     * nothing is submitted.
     */
    private void saveAttendance() {
        try {
            attendanceJsonObject.put("AttendanceById", schoolId);
            attendanceJsonObject.put("Type", sa_time_sp.getSelectedItem().toString());
            attendanceJsonObject.put("AttendanceDate", getSaveFormatter(attendanceDate.getTime()));
            // Any state other than the English button being checked, including no button checked,
            // sends "Hindi".
            attendanceJsonObject.put("SMSLanguage", sms_language.getCheckedRadioButtonId() == R.id.sms_english ? "English" : "Hindi");
            // The absent button sends "Absent" and the present button sends "Present". Any other
            // state, including the both button or no button checked, sends "Both".
            attendanceJsonObject.put("SMSTo", sms_to.getCheckedRadioButtonId() == R.id.sms_absent ? "Absent" : sms_to.getCheckedRadioButtonId() == R.id.sms_present ? "Present" : "Both");

            JSONArray attendanceArray = new JSONArray();
            // Each row carries the identity fields loaded by getAllStudent, plus a present flag
            // that reflects row taps and the all-present box.
            for (int i = 0; i < markViewAttendanceModelArrayList.size(); i++) {
                JSONObject studentJson = new JSONObject();
                studentJson.put("IsPresent", markViewAttendanceModelArrayList.get(i).isPresent());
                studentJson.put("RegNo", markViewAttendanceModelArrayList.get(i).getRegNo());
                studentJson.put("RollNo", markViewAttendanceModelArrayList.get(i).getRollNo());
                studentJson.put("StudentId", markViewAttendanceModelArrayList.get(i).getStudentId());
                studentJson.put("StudentName", markViewAttendanceModelArrayList.get(i).getStudentName());
                studentJson.put("Mobile", markViewAttendanceModelArrayList.get(i).getMobNumber());
                attendanceArray.put(studentJson);
            }

            attendanceJsonObject.put("AttendanceData", attendanceArray);
            submitDataToServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast; position 0 on
     * either spinner is the "Select" placeholder.
     */
    private boolean validate() {
        if (sa_class_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Class", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sa_section_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Section", Toast.LENGTH_SHORT).show();
            return false;
        }
        // An empty list means the fetch returned no rows or failed, so there is nothing to post.
        if (markViewAttendanceModelArrayList.size() == 0) {
            Toast.makeText(context, "No attendance available.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Every selector change ends here. The checkbox is reset and the list emptied before the
     * request, so rows from an earlier selection are not shown while the new ones load.
     */
    private void getAllStudent() {
        all_present_cb.setChecked(false);
        showProgressDialog("Getting Student List...");
        markViewAttendanceModelArrayList.clear();
        // Used as the request tag, so the cancelAll call below can drop an older fetch from this
        // screen that is still waiting in the queue.
        String tag_json_arry = this.getClass().toString();

        // Built from the current class, section, date and timingId; when nothing is chosen, the
        // class and section parts read "-1".
        String url = "https://portal.school-service.example/SchoolService/RestServiceImpl.svc/GetAttendance/SchoolId=" + schoolId + ",ClassID=" + standardId + ",Section=" + sectionId + ",AttendanceDate=" + sendDate.format(attendanceDate.getTime()) + ",Type=" + timingId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            // The response becomes the base of the next save body.
                            attendanceJsonObject = response;
                            // Only a stored "Hindi" changes the radio group; otherwise the
                            // language choice stays as it was.
                            if (attendanceJsonObject.optString("SMSLanguage").equals("Hindi"))
                                sms_hindi.performClick();
                            // A missing AttendanceData array throws, and the catch below skips the
                            // adapter rebuild, leaving the previous adapter on the emptied list.
                            JSONArray dataArray = attendanceJsonObject.getJSONArray("AttendanceData");

                            // An empty array shows the no_student view, and an adapter is still
                            // bound to the empty list.
                            if (dataArray.length() == 0) {
                                findViewById(R.id.no_student).setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject fetchedJsonObject = dataArray.getJSONObject(i);
                                    MarkViewAttendanceModel model = new MarkViewAttendanceModel();
                                    // getString and getBoolean throw on a missing key, so one bad
                                    // row stops the loop; the rows read so far stay in the list,
                                    // and no new adapter is bound.
                                    model.setStudentId(fetchedJsonObject.getString("StudentId"));
                                    model.setRollNo(fetchedJsonObject.getString("RollNo"));
                                    model.setRegNo(fetchedJsonObject.getString("RegNo"));
                                    model.setStudentName(fetchedJsonObject.getString("StudentName"));
                                    model.setPresent(fetchedJsonObject.getBoolean("IsPresent"));
                                    model.setMobNumber(fetchedJsonObject.getString("Mobile"));
                                    markViewAttendanceModelArrayList.add(model);
                                }
                                findViewById(R.id.no_student).setVisibility(View.GONE);
                            }

                            // A new adapter is made on every response, wrapping the same list with
                            // the activity as its callback.
                            markViewAttendanceAdapter = new MarkViewAttendanceAdapter(context, markViewAttendanceModelArrayList, listener);
                            attendance_rv.setLayoutManager(new LinearLayoutManager(context));
                            attendance_rv.setHasFixedSize(true);
                            attendance_rv.setAdapter(markViewAttendanceAdapter);
                            markViewAttendanceAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty from the earlier clear, the no_student view is
                // shown, and an adapter over the empty list is bound so no rows appear.
                error.printStackTrace();
                hideProgressDialog();
                findViewById(R.id.no_student).setVisibility(View.VISIBLE);
                markViewAttendanceAdapter = new MarkViewAttendanceAdapter(context, markViewAttendanceModelArrayList, listener);
                attendance_rv.setLayoutManager(new LinearLayoutManager(context));
                attendance_rv.setHasFixedSize(true);
                attendance_rv.setAdapter(markViewAttendanceAdapter);
                markViewAttendanceAdapter.notifyDataSetChanged();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request attaches the headers that Commons builds for this context.
                return Commons.getInstance().getHeadersParams(context);
            }
        };
        // Cancelling pending requests with this tag before adding the new one stops a slower
        // earlier fetch from filling the list after a later selection.
        AppController.getInstance().getRequestQueue().cancelAll(request -> tag_json_arry.equals(request.getTag()));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_arry);
    }

    /**
     * Reads the raw attendance_json resource one byte at a time into a buffer, decodes it with the
     * platform default charset and parses it as JSON. It returns null if reading or parsing fails.
     */
    private JSONObject getStudentJson(String id, String sectionId) {
        InputStream is = getResources().openRawResource(R.raw.attendance_json);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JSONObject jsonObject = null;
        try {
            int n = is.read();
            while (n != -1) {
                baos.write(n);
                n = is.read();
            }
            is.close();
            String str = baos.toString();
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fetches the school's classes and fills the class spinner with a "Select" entry followed by
     * each class name, while StandardModel entries at the same indexes hold each class's code and
     * serial number.
     */
    private void getAllStandards(String schoolId) {
        try {
            showProgressDialog("Getting Students");
            JsonArrayRequest jsonArraryRequest = new JsonArrayRequest(Request.Method.GET, "https://portal.school-service.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + schoolId, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                // Both lists are cleared together so their indexes stay aligned
                                // with the spinner.
                                standardModelArrayList.clear();
                                standardNameArrayList.clear();
                                StandardModel standardModel = new StandardModel();
                                standardModel.setName("Select");
                                standardModelArrayList.add(standardModel);
                                standardNameArrayList.add("Select");
                                for (int i = 0; i < response.length(); i++) {
                                    StandardModel standardModel1 = new StandardModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    // optString returns an empty string for a missing key, so a
                                    // class without a name or code still takes a slot instead of
                                    // throwing.
                                    standardModel1.setName(jsonObject.optString("CName"));
                                    standardModel1.setCode(jsonObject.optString("Class_Stre_Code"));
                                    standardModel1.setSn(jsonObject.optString("SNo"));
                                    standardModelArrayList.add(standardModel1);
                                    standardNameArrayList.add(jsonObject.optString("CName"));
                                }
                                SpinnerCustomAdapter spinnerCustomAdapter = new SpinnerCustomAdapter(context, standardNameArrayList);
                                sa_class_sp.setAdapter(spinnerCustomAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            // Queued under a tag shared with the section and save requests.
            AppController.getInstance().addToRequestQueue(jsonArraryRequest, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the sections of one class and fills the section spinner with "Select" first, keeping
     * indexes aligned as with classes. A classId of "-1" is still sent when the placeholder is
     * chosen.
     */
    private void getSections(String schoolId, String classId) {
        try {
            showProgressDialog("Getting Students");
            JsonArrayRequest jsonArraryRequest = new JsonArrayRequest(Request.Method.GET, "https://portal.school-service.example/SchoolService/RestServiceImpl.svc/School_Class_Section/SchoolId=" + schoolId + ",ClassID=" + classId, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                sectionModelArrayList.clear();
                                sectionNameArrayList.clear();
                                SectionModel sectionModel = new SectionModel();
                                sectionModel.setName("Select");
                                sectionModelArrayList.add(sectionModel);
                                sectionNameArrayList.add("Select");
                                for (int i = 0; i < response.length(); i++) {
                                    SectionModel sectionModel1 = new SectionModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    sectionModel1.setName(jsonObject.optString("SectionName"));
                                    sectionModel1.setCode(jsonObject.optString("SectionID"));
                                    sectionModel1.setSn(jsonObject.optString("SNo"));
                                    sectionModelArrayList.add(sectionModel1);
                                    sectionNameArrayList.add(jsonObject.optString("SectionName"));
                                }
                                SpinnerCustomAdapter spinnerCustomAdapter = new SpinnerCustomAdapter(context, sectionNameArrayList);
                                sa_section_sp.setAdapter(spinnerCustomAdapter);
                                spinnerCustomAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            AppController.getInstance().addToRequestQueue(jsonArraryRequest, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts attendanceJsonObject as the JSON body, so it must already be filled, which
     * saveAttendance does before calling this.
     */
    private void submitDataToServer() {
        showProgressDialog("Uploading Data...");
        try {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.school-service.example/SchoolService/RestServiceImpl.svc/PostAttendance", attendanceJsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressDialog();
                            try {
                                // A toast appears only when Status matches this exact string; any
                                // other status just closes the dialog without a message.
                                if (response.optString("Status").equals("Sucess")) {
                                    Toast.makeText(context, response.optString("Message"), Toast.LENGTH_SHORT).show();
                                    Log.d("GetUser", response.toString());
                                }
                                hideProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any network or server error shows a generic toast and closes the
                            // dialog; the rows stay in place, so the user can save again.
                            Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                            hideProgressDialog();
                        }
                    }) {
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

    /**
     * The cancel flags keep the dialog on screen until code closes it. Later calls reuse it,
     * replacing the message and showing it again.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * The isShowing check makes extra calls harmless, and any exception from dismiss is printed
     * and swallowed.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter with the tapped row's index. It flips that row's present flag and
     * redraws only that row, so the position must be within the current list.
     */
    @Override
    public void markAttendance(int position) {
        if (markViewAttendanceModelArrayList.get(position).isPresent()) {
            markViewAttendanceModelArrayList.get(position).setPresent(false);
        } else {
            markViewAttendanceModelArrayList.get(position).setPresent(true);
        }
        markViewAttendanceAdapter.notifyItemChanged(position);
    }

    /**
     * Formats with the shared saveFormatter to produce the AttendanceDate value sent on save.
     */
    public String getSaveFormatter(Date d) {
        return saveFormatter.format(d);
    }

    private void getTiming() {
    }
}
