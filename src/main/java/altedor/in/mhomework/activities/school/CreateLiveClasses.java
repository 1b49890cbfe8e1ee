/*
 * Schedules a live class: it loads a school's classes and its teachers over Volley, lets the user
 * pick classes and sections in multi-select spinners plus a subject, teacher, one of seven dates
 * and a start and end time, then posts them all as one JSON object. Each GET response fills a
 * model list and a matching name list that back a spinner. Item listeners copy single-choice
 * selections into id fields, while the multi-select spinners are read only at submit time.
 * Choosing classes, either in the single class spinner or by confirming the class multi-select,
 * reloads sections and subjects for that choice. One shared progress dialog covers every request,
 * and a successful post closes the activity.
 */
package altedor.in.mhomework.activities.school;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.SpinnerCustomAdapter;
import altedor.in.mhomework.models.SectionModel;
import altedor.in.mhomework.models.StandardModel;
import altedor.in.mhomework.models.SubjectModel;
import altedor.in.mhomework.models.TeacherModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.DateUtils;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.MultiSelectionSpinner;
import altedor.in.mhomework.utils.MultiStandardSpinner;
import altedor.in.mhomework.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the submit button's click listener and as the callback the class multi-select spinner
 * invokes when its choice is confirmed.
 */
public class CreateLiveClasses extends AppCompatActivity implements View.OnClickListener, MultiStandardSpinner.StandardOkClick {

    Context context;
    ProgressDialog progressDialog = null;
    /**
     * Model lists hold server rows and name lists hold spinner labels. Standard and section name
     * lists start with a "Select" label that has no model, so label position p maps to model p -
     * 1. The subject lists both carry the placeholder, and the teacher lists carry none.
     */
    ArrayList<StandardModel> standardModelArrayList = null;
    ArrayList<SectionModel> sectionModelArrayList = null;
    ArrayList<SubjectModel> subjectModelArrayList = null;
    ArrayList<TeacherModel> teacherModelArrayList = null;
    /**
     * Seven formatted dates shown in lc_date_sp; the chosen label is sent as HWDate.
     */
    ArrayList<String> dateList = null;
    ArrayList<String> standardNameArrayList = null;
    ArrayList<String> sectionNameArrayList = null;
    ArrayList<String> subjectNameArrayList = null;
    ArrayList<String> teacherNameArrayList = null;

    /**
     * Set to today in onCreate, but submission reads the date spinner's selected label instead.
     */
    String selectedDate = "";

    String schoolId = "";
    /**
     * Filled by the single-choice spinner listeners; an empty string means the placeholder row is
     * selected.
     */
    String standardId = "";
    String sectionId = "";
    String subjectId = "";
    String teacherId = "";
    String userId = "";
    /**
     * Comma-joined class codes from the last confirmed multi-select, e.g. "3,5".
     */
    String selectedStandards = "";

    /**
     * Day, short month name and four-digit year; Locale.ENGLISH keeps month names in English
     * whatever the app language is.
     */
    SimpleDateFormat sendDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    AppCompatButton lc_button_submit;
    AppCompatTextView lc_start_time, lc_end_time;
    Spinner lc_class_sp, lc_section_sp, lc_subject_sp, lc_teacher_sp, lc_date_sp;
    AppCompatEditText lc_text_new_et, lc_hyperlink_et;
    MultiSelectionSpinner selectionSpinner;
    MultiStandardSpinner classSpinner;
    JSONObject assignmentJsonObject;
    Calendar attendanceDate;
    /**
     * Both hold the date on which the activity was created, and the pickers change only hour and
     * minute. The date chosen in lc_date_sp is never copied into them, so validate compares times
     * only.
     */
    Calendar classStartDateTime;
    Calendar classEndDateTime;
    String hours = "";
    String minuts = "";
    MultiStandardSpinner.StandardOkClick standardOkClick;

    /**
     * Holds whichever time dialog was opened most recently.
     */
    private TimePickerDialog mTimePicker;

    /**
     * Views are bound before getAllStandards and getAllTeachers run, because their responses fill
     * those views. The lists are created before any listener or response touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_live_classes);
        context = this;
        standardOkClick = this;
        // Created once; the time pickers then change them in place.
        classStartDateTime = Calendar.getInstance();
        classEndDateTime = Calendar.getInstance();

        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null) {
            LocaleHelper.setLocale(CreateLiveClasses.this, SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));
        }

        standardModelArrayList = new ArrayList<>();
        sectionModelArrayList = new ArrayList<>();
        subjectModelArrayList = new ArrayList<>();
        teacherModelArrayList = new ArrayList<>();
        standardNameArrayList = new ArrayList<>();
        sectionNameArrayList = new ArrayList<>();
        subjectNameArrayList = new ArrayList<>();
        teacherNameArrayList = new ArrayList<>();

        // Each label list begins with a "Select" row so the spinners show a prompt before any data
        // arrives.
        standardNameArrayList.add("Select");
        sectionNameArrayList.add("Select");
        subjectNameArrayList.add("Select");

        dateList = new ArrayList<>();

        // Used in the class, section and subject URLs and as the posted SchoolId.
        schoolId = getIntent().getStringExtra("schoolId");

        lc_text_new_et = findViewById(R.id.lc_text_new_et);
        lc_hyperlink_et = findViewById(R.id.lc_hyperlink_et);
        lc_button_submit = findViewById(R.id.lc_button_submit);
        lc_button_submit.setOnClickListener(this);
        lc_class_sp = findViewById(R.id.lc_class_sp);
        lc_section_sp = findViewById(R.id.lc_section_sp);
        lc_subject_sp = findViewById(R.id.lc_subject_sp);
        lc_date_sp = findViewById(R.id.lc_date_sp);
        lc_teacher_sp = findViewById(R.id.lc_teacher_sp);
        lc_start_time = findViewById(R.id.lc_start_time);
        lc_end_time = findViewById(R.id.lc_end_time);
        selectionSpinner = findViewById(R.id.multi_section_sp);
        // The multi-select spinners stay disabled until a response delivers at least one row.
        selectionSpinner.setEnabled(false);
        classSpinner = findViewById(R.id.multi_class_sp);
        classSpinner.setEnabled(false);

        // Both requests start together and share the progress dialog, so whichever response
        // arrives first dismisses it.
        getAllStandards(schoolId);
        getAllTeachers();

        lc_class_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the placeholder. Other positions shift by one because
                // standardModelArrayList has no placeholder model; for example, position 2 reads
                // model 1, the second class.
                if (i > 0) {
                    standardId = standardModelArrayList.get(i - 1).getCode();
                } else {
                    standardId = "";
                }

                // This also runs for the placeholder, reloading with an empty class id. Android
                // reports the initial selection after an adapter is set, so it fires once
                // getAllStandards installs the class adapter.
                getSections(schoolId, standardId);
                getSubjects(schoolId, standardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        lc_section_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same shift as classes, since sectionModelArrayList holds no placeholder model.
                if (i > 0) {
                    sectionId = sectionModelArrayList.get(i - 1).getCode();
                } else {
                    sectionId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        lc_subject_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // No shift here: subjectModelArrayList holds a "Select" model at index 0, so
                    // position i matches model i.
                    subjectId = subjectModelArrayList.get(i).getSubjectId();
                } else {
                    subjectId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        lc_teacher_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Teacher lists have no placeholder, so position i maps directly to model i. The
                // size check skips events that arrive before any teachers have loaded.
                if (teacherModelArrayList.size() > 0) {
                    teacherId = teacherModelArrayList.get(i).getStaffId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        assignmentJsonObject = new JSONObject();

        // Offer today and the following six days
        Calendar attDate = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            dateList.add(sendDate.format(attDate.getTime()));
            attDate.add(Calendar.DATE, 1);
        }

        lc_date_sp.setAdapter(new SpinnerCustomAdapter(context, dateList));
        attendanceDate = Calendar.getInstance();
        selectedDate = sendDate.format(attendanceDate.getTime());

        lc_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens at the current time in 24-hour mode, because the last
                // constructor argument is true.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        // Only hour and minute change, so the start keeps the date it was created
                        // with.
                        classStartDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        classStartDateTime.set(Calendar.MINUTE, minuteOfHour);

                        // End time defaults to one hour after the start
                        classEndDateTime.set(
                                classStartDateTime.get(Calendar.YEAR),
                                classStartDateTime.get(Calendar.MONTH),
                                classStartDateTime.get(Calendar.DAY_OF_MONTH),
                                classStartDateTime.get(Calendar.HOUR_OF_DAY),
                                classStartDateTime.get(Calendar.MINUTE)
                        );
                        // The add carries into the date: a start of 23:30 gives an end of 00:30 on
                        // the following day.
                        classEndDateTime.add(Calendar.HOUR_OF_DAY, 1);
                        // Both labels are rewritten so the end label always shows the new default;
                        // validate later checks the length of these labels.
                        lc_start_time.setText(DateUtils.getInstance().getHourMinutes(classStartDateTime));
                        lc_end_time.setText(DateUtils.getInstance().getHourMinutes(classEndDateTime));
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Start Time");
                mTimePicker.show();
            }
        });

        lc_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens one hour after the current end; for example, an end of 11:15
                // opens the picker at 12:15.
                int hour = classEndDateTime.get(Calendar.HOUR_OF_DAY) + 1;
                int minute = classEndDateTime.get(Calendar.MINUTE);

                mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                        // Only hour and minute are replaced, so the end keeps whatever date it
                        // already has, including a next-day date from the start picker's rollover.
                        classEndDateTime.set(Calendar.HOUR_OF_DAY, hours);
                        classEndDateTime.set(Calendar.MINUTE, minutes);
                        lc_end_time.setText(DateUtils.getInstance().getHourMinutes(classEndDateTime));
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select End Time");
                mTimePicker.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The submit button is the only view wired to this listener.
        if (id == R.id.lc_button_submit) {
            if (validate()) {
                submitTextToServer();
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false, so the user
     * sees one message at a time. Class and section come from the multi-select spinners, not
     * lc_class_sp or lc_section_sp. At least one of text or hyperlink must be non-blank. Passing
     * also guarantees both selection lists are non-empty, which submitTextToServer relies on when
     * trimming separators.
     */
    private boolean validate() {
        if (classSpinner.getSelectedItems().size() == 0) {
            Toast.makeText(context, "Select Class", Toast.LENGTH_SHORT).show();
            return false;
        } else if (selectionSpinner.getSelectedItems().size() == 0) {
            Toast.makeText(context, "Select Section", Toast.LENGTH_SHORT).show();
            return false;
        } else if (lc_subject_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Subject", Toast.LENGTH_SHORT).show();
            return false;
        } else if (lc_start_time.getText().toString().length() != 8) {
            Toast.makeText(context, "Select Start Time", Toast.LENGTH_SHORT).show();
            return false;
        } else if (lc_end_time.getText().toString().length() != 8) {
            Toast.makeText(context, "Select End Time", Toast.LENGTH_SHORT).show();
            return false;
        } else if ((classEndDateTime.before(classStartDateTime))) {
            Toast.makeText(context, "End time is before start time.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (lc_text_new_et.getText().toString().trim().length() == 0 &&
                lc_hyperlink_et.getText().toString().trim().length() == 0
        ) {
            Toast.makeText(context, "Content is empty.\nPlease Add hyperLink or Write text.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Loads every class of the school. On success it rebuilds standardModelArrayList and its
     * labels, gives the models to the class multi-select with this activity as the confirm
     * callback, and installs new adapters on the class, section and subject spinners. On failure
     * it only prints the error and hides the dialog, leaving the lists unchanged.
     */
    private void getAllStandards(final String schoolId) {
        try {
            showProgressDialog("Getting Students");
            final String url = "https://school-api.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + schoolId;
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                standardModelArrayList.clear();
                                standardNameArrayList.clear();
                                StandardModel dummyModel = new StandardModel();
                                dummyModel.setName("Select");
                                standardNameArrayList.add("Select");
                                for (int i = 0; i < response.length(); i++) {
                                    StandardModel model = new StandardModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    model.setName(jsonObject.optString("CName"));
                                    model.setCode(jsonObject.optString("Class_Stre_Code"));
                                    model.setSn(jsonObject.optString("SNo"));
                                    model.setSelected(false);
                                    standardModelArrayList.add(model);
                                    standardNameArrayList.add(jsonObject.optString("CName"));
                                }

                                // The class multi-select is enabled only when the school returned
                                // at least one class.
                                if (standardModelArrayList.size() > 0) {
                                    classSpinner.setEnabled(true);
                                    classSpinner.setItems(standardModelArrayList, standardOkClick);
                                }

                                SpinnerCustomAdapter spinnerArrayAdapter = new SpinnerCustomAdapter(context, standardNameArrayList);
                                lc_class_sp.setAdapter(spinnerArrayAdapter);

                                // Section and subject spinners get adapters over the current label
                                // lists, which at this point may hold only the "Select" row.
                                SpinnerCustomAdapter spinnerArrayAdapterSection = new SpinnerCustomAdapter(context, sectionNameArrayList);
                                lc_section_sp.setAdapter(spinnerArrayAdapterSection);

                                SpinnerCustomAdapter spinnerArrayAdapterSubject = new SpinnerCustomAdapter(context, subjectNameArrayList);
                                lc_subject_sp.setAdapter(spinnerArrayAdapterSubject);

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
            // Every request on this screen goes through the shared app queue under the same tag.
            AppController.getInstance().addToRequestQueue(req, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * classId may be one code, an empty string, or a comma-joined list from standardOkClicked. The
     * response replaces the section models and labels and feeds the section multi-select;
     * lc_section_sp's adapter is not replaced here.
     */
    private void getSections(final String schoolId, final String classId) {
        try {
            showProgressDialog("Getting Students");
            final String url = "https://school-api.example/SchoolService/RestServiceImpl.svc/School_Class_Section/SchoolId=" + schoolId + ",ClassID=" + classId;
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                sectionModelArrayList.clear();
                                sectionNameArrayList.clear();
                                sectionNameArrayList.add("Select");
                                for (int i = 0; i < response.length(); i++) {
                                    SectionModel model = new SectionModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    model.setName(jsonObject.optString("SectionName"));
                                    model.setCode(jsonObject.optString("SectionID"));
                                    model.setSn(jsonObject.optString("SNo"));
                                    model.setSelected(false);
                                    sectionModelArrayList.add(model);
                                    sectionNameArrayList.add(model.getName());
                                }

                                // An empty response leaves the section multi-select with its
                                // previous items and enabled state.
                                if (sectionModelArrayList.size() > 0) {
                                    selectionSpinner.setEnabled(true);
                                    selectionSpinner.setItems(sectionModelArrayList);
                                }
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
            AppController.getInstance().addToRequestQueue(req, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same inputs as getSections. It rebuilds both subject lists with a "Select" entry
     * at index 0, then installs a new adapter on lc_subject_sp, so a subject has to be picked
     * again after classes change.
     */
    private void getSubjects(final String schoolId, final String classId) {
        try {
            showProgressDialog("Getting Students");
            final String url = "https://school-api.example/SchoolService/RestServiceImpl.svc/GetAllSubjectClass/SchoolId=" + schoolId + ",ClassID=" + classId;
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                subjectModelArrayList.clear();
                                subjectNameArrayList.clear();
                                // This placeholder model keeps model indexes equal to spinner
                                // positions, which the subject listener depends on.
                                SubjectModel dummmySubject = new SubjectModel();
                                dummmySubject.setSubjectName("Select");
                                subjectModelArrayList.add(dummmySubject);
                                subjectNameArrayList.add("Select");
                                for (int i = 0; i < response.length(); i++) {
                                    SubjectModel model = new SubjectModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    model.setSubjectName(jsonObject.optString("SubjectName"));
                                    model.setSubjectCode(jsonObject.optString("SubjectCode"));
                                    model.setSubjectId(jsonObject.optString("SubjectId"));
                                    subjectModelArrayList.add(model);
                                    subjectNameArrayList.add(jsonObject.optString("SubjectName"));
                                }
                                SpinnerCustomAdapter spinnerArrayAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                                lc_subject_sp.setAdapter(spinnerArrayAdapter);
                                spinnerArrayAdapter.notifyDataSetChanged();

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
            AppController.getInstance().addToRequestQueue(req, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id in the URL is the logged-in user id from shared preferences, not schoolId. No
     * placeholder row is added, so the spinner shows the first teacher as soon as its adapter is
     * set.
     */
    private void getAllTeachers() {
        try {
            showProgressDialog("Getting Teachers");

            final String url = "https://school-api.example/SchoolService/RestServiceImpl.svc/GETALLTeacher/ClgId=" + SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID);
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                teacherModelArrayList.clear();
                                teacherNameArrayList.clear();
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                for (int i = 0; i < response.length(); i++) {
                                    TeacherModel model = new TeacherModel();
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    model.setSrNo(jsonObject.optString("SNo"));
                                    model.setStaffId(jsonObject.optString("StaffID"));
                                    model.setTeacherName(jsonObject.optString("TeacherName"));
                                    teacherModelArrayList.add(model);
                                    teacherNameArrayList.add(jsonObject.optString("TeacherName"));
                                }
                                SpinnerCustomAdapter spinnerArrayAdapter = new SpinnerCustomAdapter(context, teacherNameArrayList);
                                lc_teacher_sp.setAdapter(spinnerArrayAdapter);
                                spinnerArrayAdapter.notifyDataSetChanged();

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
            AppController.getInstance().addToRequestQueue(req, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the dialog once and reuses it, changing only the message. It cannot be cancelled by
     * the back key or an outside touch, so it stays up until hideProgressDialog runs.
     */
    private void showProgressDialog(String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden; any exception from
     * dismiss is caught and printed.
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
     * Builds the post body from the current state: multi-select codes joined with "::", subjectId
     * and teacherId from the listeners, the date label from lc_date_sp, the time labels as
     * displayed, and the trimmed hyperlink and text. Only a success response closes the screen; an
     * error leaves the form filled so it can be sent again.
     */
    private void submitTextToServer() {
        showProgressDialog("Submitting...");
        try {
            // This local shadows the sectionId field, which is not read here.
            StringBuilder sectionId = new StringBuilder();

            for (int i = 0; i < selectionSpinner.getSelectedItems().size(); i++) {
                sectionId.append(((SectionModel) selectionSpinner.getSelectedItems().get(i)).getCode()).append("::");
            }

            StringBuilder standardId = new StringBuilder();

            for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
                standardId.append(((StandardModel) classSpinner.getSelectedItems().get(i)).getCode()).append("::");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SchoolId", schoolId);
            // substring drops the final "::"; for example, codes 3 and 5 build "3::5::" and send
            // "3::5". validate ensures at least one item, so the length is at least 2.
            jsonObject.put("ClassID", standardId.substring(0, standardId.length() - 2));
            jsonObject.put("Section", sectionId.substring(0, sectionId.length() - 2));
            jsonObject.put("Subject", subjectId);
            // Sends the label text exactly as sendDate formatted it.
            jsonObject.put("HWDate", lc_date_sp.getSelectedItem().toString());
            jsonObject.put("StaffID", teacherId);
            jsonObject.put("StartTime", lc_start_time.getText().toString());
            jsonObject.put("EndTime", lc_end_time.getText().toString());
            jsonObject.put("Hyperlink", lc_hyperlink_et.getText().toString().trim());
            jsonObject.put("Text", lc_text_new_et.getText().toString().trim());


            String url = "https://school-api.example/SchoolService/RestServiceImpl.svc/PostLiveStream";
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Toast.makeText(context, "Submitted", Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            // The activity closes only after the server accepts the post.
                            finish();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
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
            AppController.getInstance().addToRequestQueue(req, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the class multi-select spinner when its choice is confirmed. Codes are joined with
     * commas and the trailing comma is dropped, so 3 and 5 become "3,5", which is then passed as
     * ClassID to both lookups. With nothing selected no request is made, and the earlier sections
     * and subjects stay.
     */
    @Override
    public void standardOkClicked() {
        StringBuilder standardId = new StringBuilder();
        for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
            standardId.append(((StandardModel) classSpinner.getSelectedItems().get(i)).getCode()).append(",");
        }

        if (standardId.length() > 0) {
            selectedStandards = standardId.substring(0, standardId.length() - 1);
            getSections(schoolId, selectedStandards);
            getSubjects(schoolId, selectedStandards);
        }
    }
}
