/*
 * Screen for building a video assignment: the user picks one or more classes, sections and a
 * subject, types a title, attaches a video, and uploads it. onCreate loads the class list;
 * choosing a class, in either the single spinner or the multi-select spinner, fetches the matching
 * sections and subjects. A video comes back either from the RecordVideo screen or from a system
 * picker, and both paths store its location in attachedFilePath. The submit button runs validate
 * and then submitDataToServer, which reads the selections, the title and attachedFilePath to build
 * one multipart POST. All three list requests share one progress dialog.
 */
package altedor.in.mhomework.activities.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.SpinnerCustomAdapter;
import altedor.in.mhomework.models.SectionModel;
import altedor.in.mhomework.models.StandardModel;
import altedor.in.mhomework.models.SubjectModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.DateUtils;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.MultiSelectionSpinner;
import altedor.in.mhomework.utils.MultiStandardSpinner;
import altedor.in.mhomework.utils.MyFileUtils;
import altedor.in.mhomework.utils.SharedPrefsUtils;
import altedor.in.mhomework.utils.VolleyMultipartRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit button and as the callback the multi-class spinner
 * calls when its selection is confirmed.
 */
public class VideoAssignment_BKP extends AppCompatActivity implements View.OnClickListener, MultiStandardSpinner.StandardOkClick {

  JSONObject assignmentJsonObject;
  MultiStandardSpinner classSpinner;
  MultiSelectionSpinner selectionSpinner;
  Context context;
  Button sa_click_photo, sa_submit_assignment, sa_browse_photo;
  RecyclerView sa_photos_rv;
  Spinner sa_subject_sp, sa_section_sp, sa_class_sp, sa_date_sp;
  EditText sa_text_et;
  RadioButton sa_low_rb, sa_medium_rb, sa_high_rb;
  AppCompatTextView sa_add_photo_tv,file_name,file_size;
  AppCompatButton sa_button_submit_video;
  AppCompatEditText sa_text_new_et;
  private ArrayList<String> encodedImagesArrayList;
  /**
   * Request code for the system video picker; onActivityResult tells picker results apart from
   * recorder results by comparing against this value and RECORD_VIDEO_REQUEST_CODE.
   */
  private int SELECT_VIDEO_REQUEST = 111;

  MultiStandardSpinner.StandardOkClick standardOkClick;

  /**
   * Path of the attached video. An empty string means nothing is attached: validate then requires
   * title text, and getByteData sends no file part.
   */
  String attachedFilePath = "";
  Uri attachedImgUri = null;
  ProgressDialog progressDialog = null;
  /**
   * Model lists parallel to the name lists below. The standard and section model lists hold no
   * "Select" entry, while the subject model list starts with one, so spinner positions map to them
   * differently.
   */
  ArrayList<StandardModel> standardModelArrayList = null;
  ArrayList<SectionModel> sectionModelArrayList = null;
  ArrayList<SubjectModel> subjectModelArrayList = null;
  ArrayList<String> dateList = null;
  ArrayList<String> standardNameArrayList = null;
  ArrayList<String> sectionNameArrayList = null;
  ArrayList<String> subjectNameArrayList = null;

  String userId = "";
  String schoolId = "";
  String standardId = "";
  String sectionId = "";
  String subjectId = "";
  /**
   * Comma-joined codes of the classes chosen in the multi-select spinner, filled in by
   * standardOkClicked.
   */
  String selectedStandards = "";
  /**
   * Formats the due-date choices as day, abbreviated English month and four-digit year, so the
   * strings do not depend on the device language.
   */
  SimpleDateFormat sendDate = null;
  int uploadCounter = 0;

  private final static int FILE_ATTACHMENT_CODE = 100;
  /**
   * Request code for the in-app RecordVideo screen, whose result carries the recorded file's path
   * in the "file_path" extra.
   */
  private final static int RECORD_VIDEO_REQUEST_CODE = 444;
  private String selectedVideoPath;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_assignment);

    context = this;

    encodedImagesArrayList = new ArrayList<>();
    standardOkClick = this;

    // Applies the saved language before any views are inflated and looked up, but only when a
    // preference exists; otherwise the device locale stays in effect.
    if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null) {
      LocaleHelper.setLocale(this, SharedPrefsUtils.getInstance().getStringPreference(this.context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));
    }

    standardModelArrayList = new ArrayList<>();
    sectionModelArrayList = new ArrayList<>();
    subjectModelArrayList = new ArrayList<>();
    standardNameArrayList = new ArrayList<>();
    sectionNameArrayList = new ArrayList<>();
    subjectNameArrayList = new ArrayList<>();
    // Each name list starts with a "Select" placeholder at position 0, and the selection listeners
    // treat position 0 as "no choice".
    standardNameArrayList.add("Select");
    sectionNameArrayList.add("Select");
    subjectNameArrayList.add("Select");
    dateList = new ArrayList<>();
    // The school id comes from the launching Intent and is sent with every list request and with
    // the upload headers, so this screen needs that extra to load anything.
    schoolId = getIntent().getStringExtra("schoolId");
    sendDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    sa_add_photo_tv = findViewById(R.id.sa_add_photo_tv);
    file_name = findViewById(R.id.file_name);
    file_size = findViewById(R.id.file_size);
    sa_photos_rv = findViewById(R.id.sa_photos_rv);
    sa_text_new_et = findViewById(R.id.sa_text_new_et);

    sa_button_submit_video = findViewById(R.id.sa_button_submit_video);
    sa_button_submit_video.setOnClickListener(this);

    sa_class_sp = findViewById(R.id.sa_class_sp);
    sa_section_sp = findViewById(R.id.sa_section_sp);
    sa_subject_sp = findViewById(R.id.sa_subject_sp);
    sa_date_sp = findViewById(R.id.sa_date_sp);

    sa_click_photo = findViewById(R.id.sa_click_photo);
    sa_click_photo.setOnClickListener(this);
    sa_browse_photo = findViewById(R.id.sa_browse_photo);
    sa_browse_photo.setOnClickListener(this);

    sa_submit_assignment = findViewById(R.id.sa_submit_assignment);
    sa_submit_assignment.setOnClickListener(this);

    sa_text_et = findViewById(R.id.sa_text_et);
    sa_low_rb = findViewById(R.id.sa_low_rb);
    sa_medium_rb = findViewById(R.id.sa_medium_rb);
    sa_high_rb = findViewById(R.id.sa_high_rb);

    // Hides each quality option the device camera cannot record in, so the quality passed to
    // RecordVideo is always one the hardware reports as available.
    if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
      sa_low_rb.setVisibility(View.GONE);
    }
    if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
      sa_medium_rb.setVisibility(View.GONE);
    }
    if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
      sa_high_rb.setVisibility(View.GONE);
    }

    // Below API level 24 the screen stays usable but shows a notice that the feature is not
    // supported.
    if (Build.VERSION.SDK_INT < 24) {
      findViewById(R.id.sa_feature_not_supported).setVisibility(View.VISIBLE);
    }


    sa_add_photo_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPopupWindow(view);
      }
    });

    // Loads the classes first. The section and subject spinners get their adapters in that
    // response, so they stay empty until it arrives.
    getAllStandards(schoolId);

    sa_class_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The class name list has "Select" at position 0 and the model list does not, so position
        // i maps to model i - 1: position 3 reads standardModelArrayList.get(2). Position 0 clears
        // standardId, and sections and subjects are still requested with an empty class id.
        if (i > 0) {
          standardId = standardModelArrayList.get(i - 1).getCode();

        } else {
          standardId = "";
        }
        getSections(schoolId, standardId);
        getSubjects(schoolId, standardId);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    sa_section_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Same offset as the class spinner: position 2 reads sectionModelArrayList.get(1).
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

    sa_subject_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Unlike classes and sections, the subject model list keeps its own "Select" entry at
        // index 0, so spinner position i maps straight to model i with no offset.
        if (i > 0) {
          subjectId = subjectModelArrayList.get(i).getSubjectId();
        } else {
          subjectId = "";
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    assignmentJsonObject = new JSONObject();

    Calendar calendar = Calendar.getInstance();

    // Builds seven due-date choices, from today through six days ahead, by formatting the calendar
    // and then stepping it forward one day at a time.
    for (int i = 0; i < 7; i++) {
      dateList.add(sendDate.format(calendar.getTime()));
      calendar.add(Calendar.DATE, 1);
    }

    sa_date_sp.setAdapter(new SpinnerCustomAdapter(context, dateList));

    // The multi-select class and section spinners stay disabled until their lists arrive;
    // getAllStandards and getSections enable them when a response has at least one item.
    selectionSpinner = findViewById(R.id.multi_section_sp);
    selectionSpinner.setEnabled(false);
    classSpinner = findViewById(R.id.multi_class_sp);
    classSpinner.setEnabled(false);
  }

  /**
   * Shows the attachment menu anchored to the tapped view and routes each choice either to the
   * recorder screen or to the file picker.
   */
  private void showPopupWindow(View view) {
    PopupMenu popup = new PopupMenu(context, view);
    // Force the popup menu to show item icons via reflection
    try {
      // Looks up the popup's private "mPopup" helper and calls its setForceShowIcon(true) by
      // reflection so menu items show their icons. Any failure is only logged, and the menu then
      // opens without icons.
      Field[] fields = popup.getClass().getDeclaredFields();
      for (Field field : fields) {
        if ("mPopup".equals(field.getName())) {
          field.setAccessible(true);
          Object menuPopupHelper = field.get(popup);
          Class<?> classPopupHelper = Class.forName(menuPopupHelper
              .getClass().getName());
          Method setForceIcons = classPopupHelper.getMethod(
              "setForceShowIcon", boolean.class);
          setForceIcons.invoke(menuPopupHelper, true);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.video_assignment_popup_menu, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_from_camera) {
          Intent intent = new Intent(context, RecordVideo.class);
          // Passes the checked quality radio button as the "quality" extra. The checks run low,
          // medium, high, so if more than one reads as checked the last one wins; with none
          // checked, no extra is sent.
          if (((RadioButton) findViewById(R.id.sa_low_rb)).isChecked()) {
            intent.putExtra("quality", "low");
          }
          if (((RadioButton) findViewById(R.id.sa_medium_rb)).isChecked()) {
            intent.putExtra("quality", "medium");
          }
          if (((RadioButton) findViewById(R.id.sa_high_rb)).isChecked()) {
            intent.putExtra("quality", "high");
          }
          startActivityForResult(intent, RECORD_VIDEO_REQUEST_CODE);
        }
        if (item.getItemId() == R.id.menu_from_file) {
          browseFile();
        }
        return true;
      }
    });
    popup.show();
  }

  /**
   * Fills the section multi-spinner with a single pre-selected "Select" entry whose code is "0".
   */
  private void setEmptySectionMultiSpinner() {
    SectionModel tempSectionModel = new SectionModel("Select", "0", true);
    ArrayList<SectionModel> selectionModels = new ArrayList<>();
    selectionModels.add(tempSectionModel);
    selectionSpinner.setItems(selectionModels);
    selectionSpinner.setSelection(selectionModels);
  }

  private void browseFile() {
    Intent i = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    } else {
      i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
    }
    i.setType("video/*");
    i.setAction(Intent.ACTION_GET_CONTENT);
    i.putExtra("return-data", true);

    startActivityForResult(i, SELECT_VIDEO_REQUEST);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RECORD_VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
      attachedFilePath = data.getStringExtra("file_path");
      file_name.setText(attachedFilePath);
      // Size is shown in megabytes with "%2f", a minimum width of 2 and six decimals: a
      // 5,242,880-byte file becomes 5242880 / 1048576 = "5.000000 MB".
      int file_size_int = (int) new File(attachedFilePath).length();
      file_size.setText(String.format("%2f", file_size_int / (1024.0 * 1024.0)) + " MB");
      Toast.makeText(context, "" + attachedFilePath, Toast.LENGTH_SHORT).show();
    }

    if (requestCode == SELECT_VIDEO_REQUEST && resultCode == RESULT_OK) {
      if (data.getData() != null) {
        // Picker results are content URIs, so MyFileUtils.getPath turns the URI into a file path
        // that File and the upload can open.
        attachedFilePath = MyFileUtils.getPath(context, data.getData());
        file_name.setText(attachedFilePath);
        int file_size_int = (int) new File(attachedFilePath).length();
        file_size.setText(String.format("%2f", file_size_int / (1024.0 * 1024.0)) + " MB");
      } else {
        Toast.makeText(getApplicationContext(), "Failed to select video",
            Toast.LENGTH_LONG).show();
      }
      // Shows the path even when selection failed; in that case it shows whatever path was
      // attached before, or an empty string.
      Toast.makeText(context, "" + attachedFilePath, Toast.LENGTH_SHORT).show();
    }
  }


  /**
   * Only the submit-video button is handled; the other buttons share this listener but have no
   * case here, so their clicks do nothing.
   */
  @Override
  public void onClick(View view) {
    int viewID = view.getId();
    switch (viewID) {
      case R.id.sa_button_submit_video:
        if (validate()) {
          submitDataToServer();
        }
        break;
    }
  }

  /**
   * Checks run in order and stop at the first failure with a toast: class, section, subject, then
   * content. Content passes with either non-blank title text or an attached file. The upload
   * headers rely on at least one class and one section being selected.
   */
  private boolean validate() {
    //validations section

    if (classSpinner.getSelectedItems().size() == 0) {
      Toast.makeText(context, "Select Class", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (selectionSpinner.getSelectedItems().size() == 0) {
      Toast.makeText(context, "Select Section", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (sa_subject_sp.getSelectedItemPosition() == 0) {
      Toast.makeText(context, "Select Subject", Toast.LENGTH_SHORT).show();
      return false;
    }

    if (sa_text_new_et.getText().toString().trim().length() == 0 && attachedFilePath.isEmpty()) {
      Toast.makeText(context, "Assignment content is empty.\nPlease attach file or write text.", Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }

  /**
   * Fetches the school's classes and rebuilds the class lists, then sets adapters on all three
   * single spinners. The section and subject spinners get whatever their name lists hold at that
   * moment, initially just "Select".
   */
  private void getAllStandards(String schoolId) {
    try {
      showProgressDialog("Getting Students");
      JsonArrayRequest allStandardsRequest = new JsonArrayRequest(Request.Method.GET,
          "https://homework-api.example/HomeworkService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + schoolId,
          null,
          new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
              try {
                hideProgressDialog();
                Log.d("GetUser", response.toString());
                // Clearing first keeps repeated loads from piling up duplicate entries; the name
                // list then gets "Select" back at position 0 so the position-minus-one mapping in
                // the class listener holds.
                standardModelArrayList.clear();
                standardNameArrayList.clear();
                StandardModel tempModel = new StandardModel();
                tempModel.setName("Select");
                standardNameArrayList.add("Select");
                for (int i = 0; i < response.length(); i++) {
                  StandardModel standardModel = new StandardModel();
                  JSONObject standardJSONObject = response.getJSONObject(i);
                  // optString returns an empty string for a missing key, so a malformed entry
                  // still adds a row with blank fields instead of aborting the loop. A non-object
                  // entry throws, and the catch below then skips the adapter setup.
                  standardModel.setName(standardJSONObject.optString("CName"));
                  standardModel.setCode(standardJSONObject.optString("Class_Stre_Code"));
                  standardModel.setSn(standardJSONObject.optString("SNo"));
                  standardModel.setSelected(false);
                  standardModelArrayList.add(standardModel);
                  standardNameArrayList.add(standardJSONObject.optString("CName"));
                }
                if (standardModelArrayList.size() > 0) {
                  classSpinner.setEnabled(true);
                  classSpinner.setItems(standardModelArrayList, standardOkClick);
                }
                SpinnerCustomAdapter standardAdapter = new SpinnerCustomAdapter(context, standardNameArrayList);
                sa_class_sp.setAdapter(standardAdapter);
                SpinnerCustomAdapter sectionAdapter = new SpinnerCustomAdapter(context, sectionNameArrayList);
                sa_section_sp.setAdapter(sectionAdapter);
                SpinnerCustomAdapter subjectAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                sa_subject_sp.setAdapter(subjectAdapter);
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
          // Every list request sends the shared header set from Commons.
          return Commons.getInstance().getHeadersParams(context);
        }
      };
      AppController.getInstance().addToRequestQueue(allStandardsRequest, "tag_string_req");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads sections for one class id or a comma-joined list of ids and refreshes the section
   * multi-spinner. The single section spinner's adapter is not replaced here; its name list is
   * shared with the adapter set in getAllStandards.
   */
  private void getSections(String schoolId, String classId) {
    try {
      showProgressDialog("Getting Students");
      JsonArrayRequest allSectionsRequest = new JsonArrayRequest(Request.Method.GET,
          "https://homework-api.example/HomeworkService/RestServiceImpl.svc/School_Class_Section/SchoolId=" + schoolId + ",ClassID=" + classId,
          null,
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
                  SectionModel sectionModel = new SectionModel();
                  JSONObject sectionJSONObject = response.getJSONObject(i);
                  sectionModel.setName(sectionJSONObject.optString("SectionName"));
                  sectionModel.setCode(sectionJSONObject.optString("SectionID"));
                  sectionModel.setSn(sectionJSONObject.optString("SNo"));
                  sectionModel.setSelected(false);
                  sectionModelArrayList.add(sectionModel);
                  sectionNameArrayList.add(sectionModel.getName());
                }
                // An empty response leaves the multi-spinner holding its previous items and
                // enabled state.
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
      AppController.getInstance().addToRequestQueue(allSectionsRequest, "tag_string_req");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads subjects for the given class id or ids, rebuilds the subject lists with a placeholder
   * model at index 0, and swaps in a new adapter so the spinner shows the fresh list.
   */
  private void getSubjects(String schoolId, String classId) {
    try {
      showProgressDialog("Getting Students");
      JsonArrayRequest allSubjectsRequest = new JsonArrayRequest(Request.Method.GET,
          "https://homework-api.example/HomeworkService/RestServiceImpl.svc/GetAllSubjectClass/SchoolId=" + schoolId + ",ClassID=" + classId,
          null,
          new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
              try {
                hideProgressDialog();
                Log.d("GetUser", response.toString());
                subjectModelArrayList.clear();
                subjectNameArrayList.clear();
                SubjectModel tempSubjectModel = new SubjectModel();
                tempSubjectModel.setSubjectName("Select");
                subjectModelArrayList.add(tempSubjectModel);
                subjectNameArrayList.add("Select");
                for (int i = 0; i < response.length(); i++) {
                  SubjectModel subjectModel = new SubjectModel();
                  JSONObject subjectJSONObject = response.getJSONObject(i);
                  subjectModel.setSubjectName(subjectJSONObject.optString("SubjectName"));
                  subjectModel.setSubjectCode(subjectJSONObject.optString("SubjectCode"));
                  subjectModel.setSubjectId(subjectJSONObject.optString("SubjectId"));
                  subjectModelArrayList.add(subjectModel);
                  subjectNameArrayList.add(subjectJSONObject.optString("SubjectName"));
                }
                SpinnerCustomAdapter subjectAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                sa_subject_sp.setAdapter(subjectAdapter);
                subjectAdapter.notifyDataSetChanged();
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
      AppController.getInstance().addToRequestQueue(allSubjectsRequest, "tag_string_req");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * One dialog instance is reused: it is created on first use, and later calls only replace the
   * message and show it again. getSections and getSubjects run together, so whichever response
   * arrives first hides the dialog for both.
   */
  private void showProgressDialog(String message) {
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
   * Safe to call when no dialog exists or it is already hidden; dismiss errors are logged and
   * swallowed.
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
   * Uploads the attached video as a multipart POST. The file is the body part and every other
   * field goes in the headers, so only getByteData reads the file bytes.
   */
  private void submitDataToServer() {
    VolleyLog.DEBUG = true;
    showProgressDialog("Uploading file");

    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://homework-api.example/HomeworkService/RestServiceImpl.svc/PostVideoUpload",
        new Response.Listener<NetworkResponse>() {
          @Override
          public void onResponse(NetworkResponse response) {
            hideProgressDialog();
            Toast.makeText(context, "Success ", Toast.LENGTH_SHORT).show();
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            hideProgressDialog();
            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
          }
        }) {
      @Override
      protected Map<String, DataPart> getByteData() {
        // With no attachment the map is empty and the request carries no file part; the part type
        // is fixed at video/mp4 whatever the file's real type.
        Map<String, DataPart> params = new HashMap<>();
        if (!attachedFilePath.isEmpty())
          params.put("File", new DataPart(new File(attachedFilePath).getName(), getVideoBites(), "video/mp4"));

        return params;
      }

      /**
       * Passing some request headers
       **/
      @Override
      public Map<String, String> getHeaders() {
        // Joins the selected section codes with "::" and later trims the trailing separator: codes
        // A and B give "A::B::", then "A::B". With nothing selected the trim would use a negative
        // end index, which validate prevents.
        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < selectionSpinner.getSelectedItems().size(); i++) {
          sections.append(selectionSpinner.getSelectedItems().get(i).getCode());
          sections.append("::");
        }

        StringBuilder standards = new StringBuilder();
        for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
          standards.append(classSpinner.getSelectedItems().get(i).getCode());
          standards.append("::");
        }

        // Takes the extension from the file's URI form, so "/x/clip.mp4" gives "mp4".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(attachedFilePath)).toString());

        HashMap<String, String> headers = Commons.getInstance().getHeadersParams(context);
        headers.put("SchoolId", schoolId);
        headers.put("ClassID", standards.substring(0, standards.length() - 2));
        headers.put("Section", sections.substring(0, sections.length() - 2));
        headers.put("Subject", subjectId);
        headers.put("Title", sa_text_new_et.getText().toString());
        headers.put("FEXT", extension);
        // The homework date is the current moment as formatted by DateUtils, not the date chosen
        // in sa_date_sp.
        headers.put("VHWDate", DateUtils.getInstance().getHotLeadReadableDate(new Date()));
        return headers;
      }
    };


    // A 1,800,000 ms timeout, which is 30 minutes, leaves room for large uploads; retry count and
    // backoff keep Volley's defaults.
    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(1800000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // This upload goes through a newly created request queue, whereas the list requests use the
    // AppController queue.
    Volley.newRequestQueue(context).add(multipartRequest);
  }

  /**
   * Reads the whole attachment into one array sized to the file length with a single read call,
   * and rethrows any IOException as an IllegalStateException that names the path.
   */
  public byte[] getVideoBites() {
    File file = new File(attachedFilePath);
    // The length is cast to int, so the whole file must fit in one in-memory array.
    byte[] bytes = new byte[(int) file.length()];
    BufferedInputStream buf = null;
    try {
      buf = new BufferedInputStream(new FileInputStream(file));
      buf.read(bytes, 0, bytes.length);
      buf.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw new IllegalStateException("Cannot read " + attachedFilePath, e);
    }
    return bytes;
  }

  /**
   * Posts a text-only assignment as JSON, using the single-spinner ids, the chosen due date and an
   * empty Base64 field; on success it closes the screen.
   */
  private void submitTextToServer() {
    showProgressDialog("Uploading...");
    try {
      JSONObject tempRequest = new JSONObject();
      tempRequest.put("SchoolId", schoolId);
      tempRequest.put("ClassID", standardId);
      tempRequest.put("Section", sectionId);
      tempRequest.put("Subject", subjectId);
      // getSelectedItem is the formatted date string from dateList, sent exactly as shown in the
      // spinner.
      tempRequest.put("HWDate", sa_date_sp.getSelectedItem().toString());
      tempRequest.put("Type", "text");
      tempRequest.put("Text", sa_text_new_et.getText().toString());
      tempRequest.put("Base64", "");
      JsonObjectRequest assignmentRequest = new JsonObjectRequest(Request.Method.POST, "https://homework-api.example/HomeworkService/RestServiceImpl.svc/SENDASSIGNMENTDATA", tempRequest,
          new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              Toast.makeText(context, "Submitted", Toast.LENGTH_SHORT).show();
              hideProgressDialog();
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
      AppController.getInstance().addToRequestQueue(assignmentRequest, "tag_string_req");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void standardOkClicked() {

    StringBuilder standards = new StringBuilder();
    for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
      standards.append(classSpinner.getSelectedItems().get(i).getCode());
      standards.append(",");
    }
    if (standards.length() > 0) {
      // Drops the trailing comma: codes 7 and 9 build "7,9," and become "7,9".
      selectedStandards = standards.substring(0, standards.length() - 1);
      Toast.makeText(context, "Class Selected", Toast.LENGTH_SHORT).show();
      getSections(schoolId, selectedStandards);
      getSubjects(schoolId, selectedStandards);
    }


  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
}
