/*
 * Lets a user pick a class, section, subject and term for a school, load each student's marks for
 * that choice from a REST service, and post the edited list back. The school id arrives in the
 * launching intent. onCreate loads the class list, and each class selection requests that class's
 * sections and subjects plus the term list; each of these fills a spinner whose position 0 is a
 * "Select" placeholder. Spinner listeners turn positions into four id strings, and the Get button
 * fetches marks only once none of them is empty. The marks response is kept in parentObject and
 * parsed into AddMarkModel rows that a prefix search can narrow; Submit rebuilds the student array
 * inside that same object and posts it.
 */
package altedor.in.mhomework.activities.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.AddMarkAdapter;
import altedor.in.mhomework.adapters.SpinnerCustomAdapter;
import altedor.in.mhomework.models.AddMarkModel;
import altedor.in.mhomework.models.SectionModel;
import altedor.in.mhomework.models.StandardModel;
import altedor.in.mhomework.models.SubjectModel;
import altedor.in.mhomework.models.VillageModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for both buttons and as the AlertRowClicked callback given to every
 * AddMarkAdapter it builds.
 */
public class MarkSubmit extends AppCompatActivity implements View.OnClickListener, AddMarkAdapter.AlertRowClicked {

    Context context;
    AppCompatEditText sm_search_student;
    RecyclerView sm_name_list;
    AppCompatButton sm_button_submit, sm_button_get;
    /**
     * Full list of rows from the last marks response, and the subset matching the search prefix;
     * the filtered list holds references to the same model objects, not copies.
     */
    ArrayList<AddMarkModel> addMarkModelArrayList, addMarkFilteredList;
    AddMarkAdapter addMarkAdapter;
    Spinner sm_class_sp, sm_section_sp, sm_subject_sp, sm_term_sp;
    JSONObject assignmentJsonObject;
    ProgressDialog progressDialog = null;
    /**
     * Each model list below pairs with a name list of the same kind: entry i of the name list is
     * the label at spinner position i, and entry i of the model list holds its code, with entry 0
     * a placeholder in both.
     */
    ArrayList<StandardModel> standardModelArrayList = null;
    ArrayList<SectionModel> sectionModelArrayList = null;
    ArrayList<SubjectModel> subjectModelArrayList = null;
    ArrayList<VillageModel> termModelArrayList = null;
    /**
     * Empty list used only as the term spinner's first adapter, before any term names arrive.
     */
    ArrayList<String> dateList = null;
    ArrayList<String> standardNameArrayList = null;
    ArrayList<String> sectionNameArrayList = null;
    ArrayList<String> subjectNameArrayList = null;
    ArrayList<String> termNameArrayList = null;
    String userId = "";
    /**
     * An empty string marks a filter not yet chosen; the spinner listeners reset an id to empty
     * when position 0 is picked, and onClick checks all four ids for emptiness.
     */
    String schoolId = "", standardId = "", sectionId = "", subjectId = "", termId = "";
    AddMarkAdapter.AlertRowClicked listener;
    /**
     * Horizontal change reported by the most recent onScrolled call; rowClicked passes it to
     * scrollTo.
     */
    int scrollX = 0;
    /**
     * Holds the last marks response. submitTextToServer overwrites its student array and posts the
     * whole object, so top-level keys such as the maximum marks go back unchanged. Before any load
     * it is an empty object.
     */
    JSONObject parentObject;

    /**
     * Sets up lists, views and listeners, then starts the class request; the other spinners are
     * filled later from responses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_submit);
        context = this;
        addMarkModelArrayList = new ArrayList<>();
        addMarkFilteredList = new ArrayList<>();
        parentObject = new JSONObject();
        // Stored so the anonymous listeners and every later adapter can pass this activity as the
        // row-click callback.
        listener = this;


        // The saved language is applied only when a preference is stored; otherwise the default
        // locale stays.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) !=null) {
            LocaleHelper.setLocale(this, SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));
        }

        standardModelArrayList = new ArrayList<>();
        sectionModelArrayList = new ArrayList<>();
        subjectModelArrayList = new ArrayList<>();
        termModelArrayList = new ArrayList<>();

        standardNameArrayList = new ArrayList<>();
        sectionNameArrayList = new ArrayList<>();
        subjectNameArrayList = new ArrayList<>();
        termNameArrayList = new ArrayList<>();

        // Seeding each name list with a placeholder makes the spinners show a single "Select"
        // entry until a response replaces the list.
        standardNameArrayList.add("Select");
        sectionNameArrayList.add("Select");
        subjectNameArrayList.add("Select");
        termNameArrayList.add("Select");

        dateList = new ArrayList<>();

        // Every request URL built in this activity embeds this id.
        schoolId = getIntent().getStringExtra("schoolId");

        sm_search_student = findViewById(R.id.sm_search_student);
        sm_name_list = findViewById(R.id.sm_name_list);
        sm_button_submit = findViewById(R.id.sm_button_submit);
        sm_button_submit.setOnClickListener(this);
        // Stays hidden until a marks load returns at least one row, so nothing can be submitted
        // before parentObject holds a response.
        sm_button_submit.setVisibility(View.INVISIBLE);
        sm_button_get = findViewById(R.id.sm_button_get);
        sm_button_get.setOnClickListener(this);
        sm_class_sp = findViewById(R.id.sm_class_sp);
        sm_section_sp = findViewById(R.id.sm_section_sp);
        sm_subject_sp = findViewById(R.id.sm_subject_sp);
        sm_term_sp = findViewById(R.id.sm_term_sp);

        // The adapter starts on the empty filtered list; it is replaced by a new adapter whenever
        // marks load or the search text changes.
        sm_name_list.setLayoutManager(new LinearLayoutManager(context));
        addMarkAdapter = new AddMarkAdapter(context, addMarkFilteredList, listener);
        sm_name_list.setAdapter(addMarkAdapter);
        // Starts the chain: the class list must arrive before a class can be picked, and picking
        // one triggers the section, subject and term requests.
        getAllStandards(schoolId);
        sm_class_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so only later positions carry a code. For
                // example, if the server returned two classes, position 2 reads the code of the
                // second class from standardModelArrayList entry 2.
                if (position > 0) {
                    standardId = standardModelArrayList.get(position).getCode();
                } else {
                    standardId = "";
                }
                // These run for every selection, including position 0, in which case the section
                // and subject URLs carry an empty class id. The three requests share one progress
                // dialog, so the first response to arrive hides it.
                getSections(schoolId, standardId);
                getSubjects(schoolId, standardId);
                getAllTerm();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sm_section_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder rule as the class spinner: position i maps to
                // sectionModelArrayList entry i.
                if (position > 0) {
                    sectionId = sectionModelArrayList.get(position).getCode();
                } else {
                    sectionId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sm_subject_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The subject code, not the subject id the model also carries, becomes the
                // SubjectId sent when fetching marks.
                if (position > 0) {
                    subjectId = subjectModelArrayList.get(position).getSubjectCode();
                } else {
                    subjectId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sm_term_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // terms are held in VillageModel: name is the term text, id the term id
                    termId = termModelArrayList.get(position).getVillageId();
                } else {
                    termId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        assignmentJsonObject = new JSONObject();
        // Gives the term spinner an empty adapter until getAllStandards installs one backed by
        // termNameArrayList.
        sm_term_sp.setAdapter(new SpinnerCustomAdapter(context, dateList));

        sm_search_student.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filtered list is rebuilt from the full list on every keystroke, so deleting
                // characters widens the match again.
                addMarkFilteredList.clear();

                if (s.length() > 0) {
                    for (int i = 0; i < addMarkModelArrayList.size(); i++) {
                        // Case-insensitive prefix match on the student name: typing "ra" keeps
                        // "Ravi" and "RAJ" but not "Mira".
                        if (addMarkModelArrayList.get(i).getStudentName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            addMarkFilteredList.add(addMarkModelArrayList.get(i));
                        }
                    }
                    // Binding a fresh adapter switches the view between the filtered list and the
                    // full list.
                    addMarkAdapter = new AddMarkAdapter(context, addMarkFilteredList, listener);
                } else {
                    // Empty search text shows the full list again.
                    addMarkAdapter = new AddMarkAdapter(context, addMarkModelArrayList, listener);
                }
                sm_name_list.setAdapter(addMarkAdapter);
                addMarkAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // remember the last horizontal scroll so a row click can restore it
        sm_name_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx is the horizontal change of this scroll step, not a running total.
                scrollX = dx;
            }
        });

    }

    private void createDummyData() {


        addMarkModelArrayList.clear();
        for (int i = 0; i < 10; i++) {
            AddMarkModel addMarkModel = new AddMarkModel();
            addMarkModel.setRollNumber((i + 1) + "");
            addMarkModel.setStudentName("Sample Student" + i);
            addMarkModel.setStatusType("Present");
            addMarkModelArrayList.add(addMarkModel);
        }

        sm_name_list.setLayoutManager(new LinearLayoutManager(context));
        AddMarkAdapter addMarkAdapter = new AddMarkAdapter(context, addMarkModelArrayList, listener);
        sm_name_list.setAdapter(addMarkAdapter);

    }

    @Override
    public void onClick(View v) {
        // Marks are requested only when all four ids are set; an empty id means that spinner is
        // still on its placeholder.
        if (v.getId() == R.id.sm_button_get) {
            if (!standardId.isEmpty() && !sectionId.isEmpty() && !subjectId.isEmpty() && !termId.isEmpty()) {
                getMarks();
            } else {
                Toast.makeText(context, "Select All filters", Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == R.id.sm_button_submit) {
            // Reachable only after a marks load produced rows, since the button stays invisible
            // otherwise.
            submitTextToServer();
        }

    }

    /**
     * Requests the marks for the chosen filters, turns each student entry into an AddMarkModel,
     * and shows the rows with the submit button.
     */
    private void getMarks() {
        try {
            showProgressDialog("Getting Marks");
            // The ids are joined into one comma-separated path segment; with ids 5, 3, 2, 1 and 7
            // it ends in SchoolId=5,ClassID=3,Section=2,TermId=1,SubjectId=7.
            String getUsrUrl = "https://school-service.example/SchoolService/RestServiceImpl.svc/GetSubjectWiseMarks/SchoolId=" + schoolId + ",ClassID=" + standardId + ",Section=" + sectionId + ",TermId=" + termId + ",SubjectId=" + subjectId;
            String tag_string_req = "tag_string_req";

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, getUsrUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject parentObject) {
                            try {
                                // Kept for submitTextToServer, which posts this object back with
                                // its student array replaced.
                                MarkSubmit.this.parentObject = parentObject;
                                addMarkModelArrayList.clear();
                                Log.d("TAG", "onResponse: " + parentObject.toString());
                                // The dialog is dismissed before parsing, so it closes even if
                                // parsing throws below.
                                hideProgressDialog();
                                // Maximum marks come once at the top level and are copied into
                                // every row below; optString gives an empty string for any that
                                // are absent.
                                String maxActual = parentObject.optString("Max_Act");
                                String maxObtain = parentObject.optString("Max_Obt");
                                String maxOral = parentObject.optString("Max_Orl");
                                String maxPractical = parentObject.optString("Max_Pra");

                                // If this key is absent, optJSONArray yields null and the loop's
                                // length call throws, which lands in the catch with the "Error
                                // Occurred" toast.
                                JSONArray jsonArray = parentObject.optJSONArray("SubjectWiseStudentList");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    AddMarkModel addMarkModel = new AddMarkModel();

                                    // getString throws when a field is missing, which stops the
                                    // loop and leaves the rows parsed so far in the list.
                                    addMarkModel.setStatusType(jsonObject.getString("Status"));
                                    addMarkModel.setStudentId(jsonObject.getString("StudentId"));
                                    addMarkModel.setStudentName(jsonObject.getString("StudentName"));
                                    addMarkModel.setScholarNo(jsonObject.getString("ScholarNo"));
                                    addMarkModel.setRollNumber(jsonObject.getString("RollNo"));
                                    addMarkModel.setMautoId(jsonObject.getString("MAUTOID"));
                                    addMarkModel.setMaxActual(maxActual);
                                    addMarkModel.setMaxPractical(maxPractical);
                                    addMarkModel.setMaxObtain(maxObtain);
                                    addMarkModel.setMaxOral(maxOral);
                                    addMarkModel.setObtainMark(jsonObject.getString("Obt"));
                                    addMarkModel.setActualMark(jsonObject.getString("Act"));
                                    addMarkModel.setOralMark(jsonObject.getString("Orl"));
                                    addMarkModel.setPracticalMark(jsonObject.getString("Pra"));

                                    addMarkModelArrayList.add(addMarkModel);
                                }
                                // The new adapter is bound to the full list, so search text still
                                // in the box is not applied until the text changes again.
                                addMarkAdapter = new AddMarkAdapter(context, addMarkModelArrayList, listener);
                                sm_name_list.setAdapter(addMarkAdapter);
                                addMarkAdapter.notifyDataSetChanged();

                                // With zero rows the submit button is hidden again, so an empty
                                // class cannot be posted.
                                if (addMarkModelArrayList.size() > 0) {
                                    sm_button_submit.setVisibility(View.VISIBLE);
                                } else {
                                    sm_button_submit.setVisibility(View.INVISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                addMarkAdapter.notifyDataSetChanged();
                                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error only the dialog is closed; the previous rows and
                    // button state stay as they were.
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {


                @Override
                public Map<String, String> getHeaders() {
                    // Every request in this activity sends the same headers from Commons.
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            // The request is queued with Volley, and the listeners above run later, when its
            // response or error is delivered.
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean validate() {
        if (sm_class_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Class", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sm_section_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Section", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sm_subject_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Subject", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    /**
     * Loads the school's classes into the class spinner and also gives the section, subject and
     * term spinners adapters over their current name lists.
     */
    private void getAllStandards(String schoolId) {
        try {
            showProgressDialog("Getting Students");
            String getUsrUrl = "https://school-service.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + schoolId;
            String tag_string_req = "tag_string_req";

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, getUsrUrl, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();

                                Log.d("GetUser", response.toString());
                                // Both lists are cleared and refilled together, placeholder first,
                                // to keep spinner positions aligned with model entries.
                                standardModelArrayList.clear();
                                standardNameArrayList.clear();
                                StandardModel standardModel = new StandardModel();
                                standardModel.setName("Select");
                                standardModelArrayList.add(standardModel);
                                standardNameArrayList.add("Select");
                                for (int i = 0; i < response.length(); i++) {
                                    StandardModel standardModel1 = new StandardModel();

                                    JSONObject jsonObject = response.getJSONObject(i);

                                    // optString yields an empty string for a missing key, so an
                                    // incomplete class entry still appears, with a blank label or
                                    // code.
                                    standardModel1.setName(jsonObject.optString("CName"));
                                    standardModel1.setCode(jsonObject.optString("Class_Stre_Code"));
                                    standardModel1.setSn(jsonObject.optString("SNo"));
                                    standardModelArrayList.add(standardModel1);
                                    standardNameArrayList.add(jsonObject.optString("CName"));
                                }

                                // The section, subject and term name lists hold only the
                                // placeholder here unless earlier responses have already filled
                                // them.
                                SpinnerCustomAdapter spinnerCustomAdapter = new SpinnerCustomAdapter(context, standardNameArrayList);
                                sm_class_sp.setAdapter(spinnerCustomAdapter);
                                SpinnerCustomAdapter sectionCustomAdapter = new SpinnerCustomAdapter(context, sectionNameArrayList);
                                sm_section_sp.setAdapter(sectionCustomAdapter);
                                SpinnerCustomAdapter subjectCustomAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                                sm_subject_sp.setAdapter(subjectCustomAdapter);
                                SpinnerCustomAdapter termCustomAdapter = new SpinnerCustomAdapter(context, termNameArrayList);
                                sm_term_sp.setAdapter(termCustomAdapter);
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
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the sections of one class into the section spinner, rebuilding both section lists from
     * the response.
     */
    private void getSections(String schoolId, String standardId) {
        try {
            showProgressDialog("Getting Students");
            // The class id is appended as is; with no class selected the segment ends in
            // "ClassID=" with nothing after it.
            String getUsrUrl = "https://school-service.example/SchoolService/RestServiceImpl.svc/School_Class_Section/SchoolId=" + schoolId + ",ClassID=" + standardId;
            String tag_string_req = "tag_string_req";

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, getUsrUrl, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();

                                Log.d("GetUser", response.toString());
                                // Cleared and rebuilt on each class change, so sections from a
                                // previously chosen class do not remain.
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
                                SpinnerCustomAdapter sectionCustomAdapter = new SpinnerCustomAdapter(context, sectionNameArrayList);
                                sm_section_sp.setAdapter(sectionCustomAdapter);
                                sectionCustomAdapter.notifyDataSetChanged();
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
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the subjects of one class into the subject spinner, rebuilding both subject lists from
     * the response.
     */
    private void getSubjects(String schoolId, String standardId) {
        try {
            showProgressDialog("Getting Students");
            String getUsrUrl = "https://school-service.example/SchoolService/RestServiceImpl.svc/GetAllSubjectClass/SchoolId=" + schoolId + ",ClassID=" + standardId;
            String tag_string_req = "tag_string_req";

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, getUsrUrl, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();

                                Log.d("GetUser", response.toString());
                                // Same placeholder-first rebuild as for sections; each model keeps
                                // the subject code, which the subject listener reads, alongside
                                // the subject id.
                                subjectModelArrayList.clear();
                                subjectNameArrayList.clear();
                                SubjectModel subjectModel = new SubjectModel();
                                subjectModel.setSubjectName("Select");
                                subjectModelArrayList.add(subjectModel);
                                subjectNameArrayList.add("Select");

                                for (int i = 0; i < response.length(); i++) {
                                    SubjectModel subjectModel1 = new SubjectModel();

                                    JSONObject jsonObject = response.getJSONObject(i);

                                    subjectModel1.setSubjectName(jsonObject.optString("SubjectName"));
                                    subjectModel1.setSubjectCode(jsonObject.optString("SubjectCode"));
                                    subjectModel1.setSubjectId(jsonObject.optString("SubjectId"));
                                    subjectModelArrayList.add(subjectModel1);
                                    subjectNameArrayList.add(jsonObject.optString("SubjectName"));
                                }
                                SpinnerCustomAdapter subjectCustomAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                                sm_subject_sp.setAdapter(subjectCustomAdapter);
                                subjectCustomAdapter.notifyDataSetChanged();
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
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the term list into the term spinner, rebuilding both term lists from the response.
     */
    private void getAllTerm() {
        try {
            showProgressDialog("Getting Students");
            // The term URL depends on neither school nor class, yet the terms are fetched again on
            // every class selection.
            String getUsrUrl = "https://school-service.example/SchoolService/RestServiceImpl.svc/GetAllTerm";
            String tag_string_req = "tag_string_req";

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, getUsrUrl, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();

                                Log.d("GetUser", response.toString());
                                // The placeholder uses "Select" for both fields; the term listener
                                // never reads it, because position 0 resets termId to empty.
                                termModelArrayList.clear();
                                termNameArrayList.clear();
                                VillageModel villageModel = new VillageModel("Select", "Select");
                                termModelArrayList.add(villageModel);
                                termNameArrayList.add("Select");

                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);

                                    VillageModel villageModel1 = new VillageModel(jsonObject.optString("TermText"), jsonObject.optString("TermID"));

                                    termModelArrayList.add(villageModel1);
                                    termNameArrayList.add(jsonObject.optString("TermText"));
                                }
                                SpinnerCustomAdapter termCustomAdapter = new SpinnerCustomAdapter(context, termNameArrayList);
                                sm_term_sp.setAdapter(termCustomAdapter);
                                termCustomAdapter.notifyDataSetChanged();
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
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One dialog is created lazily and reused; each call only swaps its message and shows it
     * again.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close it with back or an outside touch; only
            // hideProgressDialog closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        try {
            // Dismisses only a showing dialog, so further calls from several responses do nothing;
            // an exception from dismiss is only logged.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the student array from the full row list, stores it in parentObject, and posts that
     * object; on success the activity closes.
     */
    private void submitTextToServer() {
        showProgressDialog("Uploading...");
        try {
            JSONArray jsonArray = new JSONArray();

            // Iterates the full list, not the filtered one, so rows hidden by the search are sent
            // too.
            for (AddMarkModel addMarkModel : addMarkModelArrayList) {
                JSONObject jsonObject = new JSONObject();

                // Keys match those read in getMarks, so each row goes back in the shape it arrived
                // in, without the per-row maximum marks, which stay at the top level of
                // parentObject.
                jsonObject.put("Act", addMarkModel.getActualMark());
                jsonObject.put("MAUTOID", addMarkModel.getMautoId());
                jsonObject.put("Obt", addMarkModel.getObtainMark());
                jsonObject.put("Orl", addMarkModel.getOralMark());
                jsonObject.put("Pra", addMarkModel.getPracticalMark());
                jsonObject.put("RollNo", addMarkModel.getRollNumber());
                jsonObject.put("ScholarNo", addMarkModel.getScholarNo());
                jsonObject.put("Status",addMarkModel.getStatusType());
                jsonObject.put("StudentId", addMarkModel.getStudentId());
                jsonObject.put("StudentName", addMarkModel.getStudentName());

                jsonArray.put(jsonObject);
            }
            // put replaces the array received from getMarks; every other top-level key of that
            // response is posted unchanged.
            parentObject.put("SubjectWiseStudentList", jsonArray);
            String getUsrUrl = "https://school-service.example/SchoolService/RestServiceImpl.svc/PostSubjectWiseMarks";
            String tag_string_req = "tag_string_req";

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, getUsrUrl, parentObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Toast.makeText(context, "Submitted", Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            // The screen closes only after the server accepted the post; on error
                            // the user stays on the edited rows.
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
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called by AddMarkAdapter through AlertRowClicked; the clicked position is not used, and the
     * list is moved to scrollX horizontally and 0 vertically.
     */
    @Override
    public void rowClicked(int position) {
        sm_name_list.scrollTo(scrollX, 0);
    }
}
