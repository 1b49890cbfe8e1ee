/*
 * Lets a teacher build a homework assignment that carries one video, one recorded audio clip or
 * one PDF, pick the classes, sections, subject and date it applies to, and upload it to the school
 * web service. onCreate wires the views to the shared onClick dispatcher, loads the class list and
 * configures a microphone recorder. Classes confirmed in the multi-select spinner call back into
 * standardOkClicked, which reloads sections and subjects for them. Picked files arrive through
 * onActivityResult and are kept as plain paths, while the _videoActive, _audioActive and
 * _pdfActive flags record which attachment tab is showing. Submitting runs validate, which also
 * fills extension, and then FileUploadIon; if the user confirms sending without a file,
 * submitDataToServer runs instead. Every network call shares one progress dialog.
 */
package altedor.in.mhomework.activities.school;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.MultiSelectionSpinner;
import altedor.in.mhomework.utils.MultiStandardSpinner;
import altedor.in.mhomework.utils.MyFileUtils;
import altedor.in.mhomework.utils.SharedPrefsUtils;
import altedor.in.mhomework.utils.VolleyMultipartRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements StandardOkClick so the class multi-select spinner can report a confirmed selection
 * back to standardOkClicked.
 */
public class VideoAssignment extends AppCompatActivity implements View.OnClickListener, MultiStandardSpinner.StandardOkClick {

    private static final int FILE_ATTACHMENT_CODE = 100;
    Context context;
    private ArrayList<String> encodedImagesArrayList;
    /**
     * Together with PDF_ATTACHMENT_CODE and RECORD_VIDEO_REQUEST_CODE, this request code lets
     * onActivityResult tell apart a gallery video pick, a PDF pick and an in-app recording.
     */
    private int SELECT_VIDEO_REQUEST = 111;
    private static final int PDF_ATTACHMENT_CODE = 101;
    private static final int RECORD_VIDEO_REQUEST_CODE = 444;
    Uri attachedImgUri = null;
    Button sa_click_photo, sa_browse_photo, sa_submit_assignment;
    RadioButton sa_low_rb, sa_medium_rb, sa_high_rb;
    AppCompatButton sa_button_submit_video;
    LinearLayout ass_video_ll, ass_audio_ll, ass_pdf_ll;
    EditText sa_text_et;
    /**
     * sa_text_new_et holds the assignment title and sa_hyperlink_et an optional link; validate
     * requires at least one of them to be non-blank, and both are sent trimmed.
     */
    AppCompatEditText sa_text_new_et, sa_hyperlink_et;
    AppCompatTextView sa_add_photo_tv,
            sa_date_calender,
            ass_add_pdf_tv,
            ass_pdf_file_name, ass_pdf_file_size,
            ass_audio_file_size, file_size, file_name;
    RecyclerView sa_photos_rv;
    Spinner sa_class_sp, sa_section_sp, sa_subject_sp, sa_date_sp;
    ImageView ass_audio_record, ass_audio_stop, ass_audio_play;
    /**
     * The section and class multi-select spinners supply the lists that validate checks and that
     * the upload joins into the Section and ClassID headers.
     */
    MultiSelectionSpinner selectionSpinner;
    MultiStandardSpinner classSpinner;
    JSONObject assignmentJsonObject;
    /**
     * A single dialog, created lazily by showProgressDialog and reused by every request and
     * upload.
     */
    ProgressDialog progressDialog = null;
    ArrayList<StandardModel> standardModelArrayList = null;
    ArrayList<SectionModel> sectionModelArrayList = null;
    ArrayList<SubjectModel> subjectModelArrayList = null;
    ArrayList<String> dateList = null;
    ArrayList<String> standardNameArrayList = null;
    ArrayList<String> sectionNameArrayList = null;
    ArrayList<String> subjectNameArrayList = null;
    /**
     * Starts as today's formatted date at the end of onCreate and is replaced by the date picker;
     * it is sent as the VHWDate header.
     */
    String selectedDate = "";
    Calendar attendanceDate;
    /**
     * standardId, sectionId and subjectId hold codes from the single-choice spinners and are empty
     * while the Select placeholder is chosen; schoolId comes from the launching intent.
     */
    String userId = "", schoolId = "", standardId = "", sectionId = "", subjectId = "";
    /**
     * Comma-joined codes of the classes confirmed in the multi-select spinner, for example 5,6,
     * used for the section and subject lookups.
     */
    String selectedStandards = "";
    AppCompatTextView ass_type_video_tv, ass_type_audio_tv, ass_type_pdf_tv;
    /**
     * Shared formatter for day, English month abbreviation and year, used for the date list, the
     * date label and selectedDate.
     */
    SimpleDateFormat sendDate = null;
    int uploadCounter = 0;
    MediaRecorder myAudioRecorder;
    /**
     * Paths of the current attachment for each tab; the video and PDF paths stay empty until a
     * file is picked, and the audio path is set once in onCreate.
     */
    String videoFilePath = "";
    String audioFilePath = "";
    String pdfFilePath = "";
    /**
     * Extension of the active tab's attachment, reset and recomputed at the start of every
     * validate call and sent as the FEXT header.
     */
    String extension = "";
    /**
     * Set to true only after a recording stops successfully; validate and getByteData read it to
     * decide whether an audio file exists.
     */
    Boolean _audioRecorded = false;
    Boolean _videoActive = false;
    Boolean _audioActive = false;
    Boolean _pdfActive = false;
    private String selectedVideoPath;
    /**
     * Holds this activity as the callback passed to classSpinner.setItems, because inside the
     * anonymous Volley listener 'this' would refer to the listener.
     */
    MultiStandardSpinner.StandardOkClick standardOkClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_assignment);
        context = this;
        encodedImagesArrayList = new ArrayList<>();
        standardOkClick = this;
        _videoActive = true;
        // Applies the stored application language only when one has been saved.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null) {
            LocaleHelper.setLocale(this, SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));
        }
        standardModelArrayList = new ArrayList<>();
        sectionModelArrayList = new ArrayList<>();
        subjectModelArrayList = new ArrayList<>();
        standardNameArrayList = new ArrayList<>();
        sectionNameArrayList = new ArrayList<>();
        subjectNameArrayList = new ArrayList<>();
        // Each name list starts with a Select placeholder, so spinner position 0 means nothing is
        // chosen; the class and section model lists have no such entry, which is why their
        // listeners read index i - 1.
        standardNameArrayList.add("Select");
        sectionNameArrayList.add("Select");
        subjectNameArrayList.add("Select");
        dateList = new ArrayList<>();
        // schoolId drives every lookup URL and the SchoolId upload header.
        schoolId = getIntent().getStringExtra("schoolId");
        // The English locale keeps the month abbreviations the same whatever the device language.
        sendDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        sa_date_calender = findViewById(R.id.sa_date_calender);
        ass_type_video_tv = findViewById(R.id.ass_type_video_tv);
        ass_type_audio_tv = findViewById(R.id.ass_type_audio_tv);
        ass_type_pdf_tv = findViewById(R.id.ass_type_pdf_tv);
        ass_type_video_tv.setOnClickListener(this);
        ass_type_audio_tv.setOnClickListener(this);
        ass_type_pdf_tv.setOnClickListener(this);
        sa_add_photo_tv = findViewById(R.id.sa_add_photo_tv);
        file_name = findViewById(R.id.file_name);
        file_size = findViewById(R.id.file_size);
        sa_photos_rv = findViewById(R.id.sa_photos_rv);
        sa_text_new_et = findViewById(R.id.sa_text_new_et);
        sa_hyperlink_et = findViewById(R.id.sa_hyperlink_et);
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
        ass_video_ll = findViewById(R.id.ass_video_ll);
        ass_audio_ll = findViewById(R.id.ass_audio_ll);
        ass_pdf_ll = findViewById(R.id.ass_pdf_ll);
        ass_add_pdf_tv = findViewById(R.id.ass_add_pdf_tv);
        ass_pdf_file_name = findViewById(R.id.ass_pdf_file_name);
        ass_pdf_file_size = findViewById(R.id.ass_pdf_file_size);
        ass_audio_file_size = findViewById(R.id.ass_audio_file_size);
        ass_add_pdf_tv.setOnClickListener(this);
        ass_audio_play = findViewById(R.id.ass_audio_play);
        ass_audio_stop = findViewById(R.id.ass_audio_stop);
        ass_audio_record = findViewById(R.id.ass_audio_record);
        ass_audio_play.setOnClickListener(this);
        ass_audio_stop.setOnClickListener(this);
        ass_audio_record.setOnClickListener(this);

        sa_date_calender.setOnClickListener(this);


        // Hides each quality option whose camcorder profile the device lacks, so only qualities
        // the device offers can be chosen for RecordVideo.
        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
            sa_low_rb.setVisibility(View.GONE);
        }
        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            sa_medium_rb.setVisibility(View.GONE);
        }
        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            sa_high_rb.setVisibility(View.GONE);
        }

        // On API levels below 24 a notice view is shown; nothing else on the screen is disabled
        // here.
        if (Build.VERSION.SDK_INT < 24) {
            findViewById(R.id.sa_feature_not_supported).setVisibility(View.VISIBLE);
        }

        sa_add_photo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-video label opens the camera/file popup instead of using the shared
                // onClick dispatcher.
                showPopupWindow(view);
            }
        });

        // Loads the class list; its response also installs the adapters on the class, section and
        // subject spinners.
        getAllStandards(schoolId);

        sa_class_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps to model i - 1 because standardModelArrayList lacks the
                // placeholder. Sections and subjects are reloaded for the chosen code, or with an
                // empty class code when Select is picked.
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
                // Same offset as the class spinner: sectionModelArrayList has no placeholder, so
                // position i maps to model i - 1.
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
                // Unlike classes and sections, getSubjects puts its own Select model at index 0 of
                // subjectModelArrayList, so position i maps directly to model i.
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
        Calendar cal = Calendar.getInstance();
        // Fills the date spinner with seven consecutive days starting today, each formatted by
        // sendDate; submitTextToServer reads its selected value.
        for (int i = 0; i < 7; i++) {
            dateList.add(sendDate.format(cal.getTime()));
            cal.add(Calendar.DATE, 1);
        }

        sa_date_sp.setAdapter(new SpinnerCustomAdapter(context, dateList));
        selectionSpinner = findViewById(R.id.multi_section_sp);
        // Both multi-select spinners stay disabled until their lists arrive: classSpinner in
        // getAllStandards and selectionSpinner in getSections.
        selectionSpinner.setEnabled(false);
        classSpinner = findViewById(R.id.multi_class_sp);
        classSpinner.setEnabled(false);

        // Every recording targets this one fixed file in the app's external files directory, and
        // the play button and the upload both read it from here.
        audioFilePath = getExternalFilesDir(null).getAbsolutePath().toString() + "/recording.3gp";
        // The recorder is only configured here and is prepared and started by the record button;
        // stopping releases it and sets it to null, and the record case then rebuilds it with the
        // same settings.
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder.setOutputFile(audioFilePath);

        // The visible date and selectedDate both start at today, so an upload carries a date even
        // if the picker is never opened.
        attendanceDate = Calendar.getInstance();
        sa_date_calender.setText(sendDate.format(attendanceDate.getTime()));
        selectedDate = sendDate.format(attendanceDate.getTime());
    }

    /**
     * Shows the attach menu anchored to the tapped view: the camera item opens RecordVideo with
     * the chosen quality, and the file item opens the video picker.
     */
    private void showPopupWindow(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        // Force the popup menu to show its item icons
        try {
            // Finds the popup's private mPopup helper and calls its setForceShowIcon(true) by
            // reflection; if the field or method is missing, the exception is only printed and the
            // menu still shows, just without forced icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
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
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_from_camera) {
                    Intent videoRecorderIntent = new Intent(context, RecordVideo.class);
                    // The quality extra is low, medium or high, taken from whichever radio button
                    // is checked; with none checked, RecordVideo receives the intent without a
                    // quality extra.
                    RadioButton lowButton = findViewById(R.id.sa_low_rb);
                    if (lowButton.isChecked()) {
                        videoRecorderIntent.putExtra("quality", "low");
                    }
                    RadioButton mediumButton = findViewById(R.id.sa_medium_rb);
                    if (mediumButton.isChecked()) {
                        videoRecorderIntent.putExtra("quality", "medium");
                    }
                    RadioButton highButton = findViewById(R.id.sa_high_rb);
                    if (highButton.isChecked()) {
                        videoRecorderIntent.putExtra("quality", "high");
                    }
                    // RecordVideo's result returns to onActivityResult under
                    // RECORD_VIDEO_REQUEST_CODE, with the saved path in the file_path extra.
                    startActivityForResult(videoRecorderIntent, RECORD_VIDEO_REQUEST_CODE);
                }
                if (menuItem.getItemId() == R.id.menu_from_file) {
                    browseFile();
                }
                // Returning true marks every item click as handled, including items that match
                // neither id.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Resets the section multi-select to a single preselected Select entry whose code is 0.
     */
    private void setEmptySectionMultiSpinner() {
        SectionModel sectionModel = new SectionModel("Select", "0", true);
        ArrayList<SectionModel> tempList = new ArrayList<>();
        tempList.add(sectionModel);
        selectionSpinner.setItems(tempList);
        selectionSpinner.setSelection(tempList);
    }

    /**
     * Asks any content picker for a PDF; the chosen URI is resolved to a file path in
     * onActivityResult.
     */
    private void browsePdf() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, PDF_ATTACHMENT_CODE);
    }

    private void browseFile() {
        Intent intent;
        // Targets the external video collection when shared storage is mounted, otherwise the
        // internal one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        }
        intent.setType("video/*");
        // The action becomes GET_CONTENT, so any app that can supply video content may answer; the
        // result returns under SELECT_VIDEO_REQUEST.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_VIDEO_REQUEST);
    }

    /**
     * Creates an empty, uniquely named file that starts with upload and ends in .pdf inside the
     * directory Commons gives for PDF assignments; createTempFile throws IOException if that
     * directory cannot hold it.
     */
    private File tempPdfFile() throws IOException {
        String imageFileName = "upload";
        File storageDir = new File(Commons.getInstance().getPdfAssignmentPath());
        return File.createTempFile(imageFileName, ".pdf", storageDir);
    }

    /**
     * Each branch stores the chosen file's path for its own tab and shows the path and size; the
     * branches are independent, and a result with another code or a non-OK result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECORD_VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
            videoFilePath = data.getStringExtra("file_path");
            file_name.setText(videoFilePath);
            File videoFile = new File(videoFilePath);
            // The byte length is divided by 1048576 to give megabytes, so 5242880 bytes shows as
            // 5.000000 MB; %2f sets only a minimum width and keeps six decimals.
            file_size.setText(String.format("%2f", (int) videoFile.length() / 1048576.0) + " MB");
        }
        if (requestCode == SELECT_VIDEO_REQUEST && resultCode == RESULT_OK) {

            if (data.getData() != null) {
                try {
                    // MyFileUtils turns the content URI into a file path; if that throws, the
                    // error goes to Crashlytics, the size label shows Attachment Error and the
                    // previous videoFilePath is kept.
                    videoFilePath = MyFileUtils.getPath(context, data.getData());
                    file_name.setText(videoFilePath);
                    File videoFile = new File(videoFilePath);
                    file_size.setText(String.format("%2f", (int) videoFile.length() / 1048576.0) + " MB");
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    file_size.setText("Attachment Error");
                }
            } else {
                // A result without a data URI leaves videoFilePath unchanged and only shows a
                // toast.
                Toast.makeText(getApplicationContext(), "Failed to select video", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == PDF_ATTACHMENT_CODE && resultCode == RESULT_OK) {
            Uri pdfUri = data.getData();
            // A null PDF URI is ignored without any message, unlike the video branch.
            if (pdfUri != null) {
                try {
                    pdfFilePath = MyFileUtils.getPath(this, pdfUri);
                    ass_pdf_file_name.setText(pdfFilePath);
                    File pdfFile = new File(pdfFilePath);
                    ass_pdf_file_size.setText(String.format("%2f", (int) pdfFile.length() / 1048576.0) + " MB");
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    ass_pdf_file_size.setText("Attachment Error");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ass_type_video_tv:
                ass_type_video_tv.setTextColor(getResources().getColor(R.color.colorAccent));
                ass_type_audio_tv.setTextColor(getResources().getColor(R.color.greyed_out));
                ass_type_pdf_tv.setTextColor(getResources().getColor(R.color.greyed_out));
                ass_type_video_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_active));
                ass_type_audio_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_inactive));
                ass_type_pdf_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_inactive));
                ass_video_ll.setVisibility(View.VISIBLE);
                ass_audio_ll.setVisibility(View.GONE);
                ass_pdf_ll.setVisibility(View.GONE);
                // The shared submit button is relabelled per tab, but its click always lands in
                // the sa_button_submit_video case.
                sa_button_submit_video.setText("Submit Video");
                _videoActive = true;
                _audioActive = false;
                _pdfActive = false;
                break;

            case R.id.ass_type_audio_tv:
                ass_type_video_tv.setTextColor(getResources().getColor(R.color.greyed_out));
                ass_type_audio_tv.setTextColor(getResources().getColor(R.color.colorAccent));
                ass_type_pdf_tv.setTextColor(getResources().getColor(R.color.greyed_out));
                ass_type_video_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_inactive));
                ass_type_audio_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_active));
                ass_type_pdf_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_inactive));
                ass_video_ll.setVisibility(View.GONE);
                ass_audio_ll.setVisibility(View.VISIBLE);
                ass_pdf_ll.setVisibility(View.GONE);
                sa_button_submit_video.setText("Submit Audio");
                _videoActive = false;
                _audioActive = true;
                _pdfActive = false;
                break;

            case R.id.ass_type_pdf_tv:
                ass_type_video_tv.setTextColor(getResources().getColor(R.color.greyed_out));
                ass_type_audio_tv.setTextColor(getResources().getColor(R.color.greyed_out));
                ass_type_pdf_tv.setTextColor(getResources().getColor(R.color.colorAccent));
                ass_type_video_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_inactive));
                ass_type_audio_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_inactive));
                ass_type_pdf_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.assignment_type_active));
                ass_video_ll.setVisibility(View.GONE);
                ass_audio_ll.setVisibility(View.GONE);
                ass_pdf_ll.setVisibility(View.VISIBLE);
                sa_button_submit_video.setText("Submit PDF");
                _videoActive = false;
                _audioActive = false;
                _pdfActive = true;
                break;

            case R.id.ass_audio_record:
                try {
                    // The recorder is null after a previous stop released it, so it is rebuilt
                    // with the same source, format, encoder and output file before prepare.
                    if (myAudioRecorder == null) {
                        myAudioRecorder = new MediaRecorder();
                        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        myAudioRecorder.setOutputFile(audioFilePath);
                    }
                    // prepare must come before start; if either throws, the stack trace is printed
                    // and the button visibility is left unchanged.
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                    // While recording, only the stop button is visible, so record and play cannot
                    // be pressed in the middle of a recording.
                    ass_audio_record.setVisibility(View.GONE);
                    ass_audio_play.setVisibility(View.GONE);
                    ass_audio_stop.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, "Recording started", Toast.LENGTH_LONG).show();
                break;

            case R.id.ass_audio_stop:
                try {
                    // stop then release frees the recorder, and nulling the field makes the next
                    // record tap rebuild it; _audioRecorded and the size label are updated only
                    // when stop succeeds.
                    myAudioRecorder.stop();
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                    Toast.makeText(getApplicationContext(), "Audio Recorder successfully", Toast.LENGTH_LONG).show();
                    ass_audio_play.setVisibility(View.VISIBLE);
                    ass_audio_record.setVisibility(View.VISIBLE);
                    ass_audio_stop.setVisibility(View.GONE);
                    _audioRecorded = true;
                    File audioFile = new File(audioFilePath);
                    ass_audio_file_size.setText(String.format("%2f", (int) audioFile.length() / 1048576.0) + " MB");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ass_audio_play:
                // Each tap creates a new MediaPlayer on the fixed recording file; start returns at
                // once and playback continues in the background.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(audioFilePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Toast.makeText(context, "Playing Audio", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ass_add_pdf_tv:
                browsePdf();
                break;

            case R.id.sa_button_submit_video:
                // validate returns true only when every check passes and a file is attached. It
                // also returns false when it has shown the no-file dialog itself, which then
                // decides whether submitDataToServer runs.
                if (validate()) {
                    FileUploadIon();
                }
                break;
            case R.id.sa_date_calender:
                showDatePicker();
                break;
        }
    }

    /**
     * Opens a date dialog preset to today and limited to between 90 days before and 7 days after
     * the moment it opens; the chosen date replaces both the label and selectedDate.
     */
    void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Starts from the current moment and overwrites month, year and day; only the
                // formatted date is used afterwards, so the time of day does not matter.
                attendanceDate = Calendar.getInstance();
                attendanceDate.set(Calendar.MONTH, monthOfYear);
                attendanceDate.set(Calendar.YEAR, year);
                attendanceDate.set(Calendar.DATE, dayOfMonth);
                sa_date_calender.setText(sendDate.format(attendanceDate.getTime()));
                selectedDate = sendDate.format(attendanceDate.getTime());
            }
        }, year, month, day);
        Calendar minCal = Calendar.getInstance();
        // The limits are counted from now; for example, opening the picker on day 100 of a year
        // allows day 10 through day 107.
        minCal.add(Calendar.DAY_OF_YEAR, -90);

        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.DAY_OF_YEAR, +7);

        datePickerDialog.getDatePicker().setMinDate(minCal.getTime().getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxCal.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Computes extension first, then checks in order: at least one class, at least one section, a
     * subject, a PDF or MP4 extension when a file is present, and a title or hyperlink. Each
     * failure shows a toast and returns false.
     */
    private boolean validate() {
        // Reset first so that a tab with an empty path leaves extension empty, rather than keeping
        // the value from an earlier call.
        extension = "";
        if (_videoActive) {
            if (videoFilePath.length() > 0) {
                File videoFile = new File(videoFilePath);
                Uri videoUri = Uri.fromFile(videoFile);
                // getFileExtensionFromUrl takes the text after the last dot of the file URI, so a
                // path ending in clip.mp4 gives mp4.
                extension = MimeTypeMap.getFileExtensionFromUrl(videoUri.toString());
            }
        }
        if (_audioActive) {
            if (audioFilePath.length() > 0) {
                File audioFile = new File(audioFilePath);
                Uri audioUri = Uri.fromFile(audioFile);
                extension = MimeTypeMap.getFileExtensionFromUrl(audioUri.toString());
            }
        }
        if (_pdfActive) {
            if (pdfFilePath.length() > 0) {
                File pdfFile = new File(pdfFilePath);
                Uri pdfUri = Uri.fromFile(pdfFile);
                extension = MimeTypeMap.getFileExtensionFromUrl(pdfUri.toString());
            }
        }

        if (classSpinner.getSelectedItems().size() == 0) {
            Toast.makeText(context, "Select Class", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectionSpinner.getSelectedItems().size() == 0) {
            Toast.makeText(context, "Select Section", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Subject uses the single-choice spinner, where position 0 is the Select placeholder.
        if (sa_subject_sp.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "Select Subject", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_pdfActive) {
            if (pdfFilePath.length() > 0) {
                // The comparison ignores case, so pdf and PDF both pass; the audio tab has no
                // extension check.
                if (!extension.equalsIgnoreCase("PDF")) {
                    Toast.makeText(context, "Please attach PDF file Only", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

        }
        if (_videoActive) {
            if (videoFilePath.length() > 0) {
                if (!extension.equalsIgnoreCase("MP4")) {
                    Toast.makeText(context, "Please attach MP4 file Only", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // Fails only when both the title and the hyperlink are blank after trimming.
        if (sa_text_new_et.getText().toString().trim().length() == 0 && sa_hyperlink_et.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "Assignment content is empty.\nPlease Add HyperLink or Write text.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Because && binds tighter than ||, this reads as: video tab with no video path, or audio
        // tab with nothing recorded, or PDF tab with no PDF path.
        if ((_videoActive) && videoFilePath.isEmpty() || (_audioActive) && !_audioRecorded || (_pdfActive) && pdfFilePath.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("No File Attached");
            builder.setCancelable(false);
            builder.setMessage("There is NO file attached in this assignment.\nDo you want to submit without file?");
            builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Confirming sends through submitDataToServer, the Volley multipart path, not
                    // the Ion upload.
                    submitDataToServer();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Returns false so onClick does not also start FileUploadIon while the dialog is open.
            return false;
        }
        return true;
    }

    /**
     * Fetches the school's classes, rebuilds the class model and name lists, enables the
     * multi-select class spinner when any classes arrive, and installs adapters on all three
     * single-choice spinners. An error only dismisses the progress dialog.
     */
    private void getAllStandards(String ClgId) {
        try {
            showProgressDialog("Getting Students");
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, "https://homework-service.example/SchoolService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + ClgId,
                    null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        hideProgressDialog();
                        Log.d("GetUser", response.toString());
                        // Both lists are cleared first so a repeated call does not add duplicates;
                        // the name list gets its Select placeholder back, while the model list
                        // does not.
                        standardModelArrayList.clear();
                        standardNameArrayList.clear();
                        StandardModel standardModel = new StandardModel();
                        standardModel.setName("Select");
                        standardNameArrayList.add("Select");
                        for (int i = 0; i < response.length(); i++) {
                            StandardModel model = new StandardModel();
                            JSONObject object = response.getJSONObject(i);
                            // optString returns an empty string for a missing key instead of
                            // throwing, so incomplete entries still become models.
                            model.setName(object.optString("CName"));
                            model.setCode(object.optString("Class_Stre_Code"));
                            model.setSn(object.optString("SNo"));
                            model.setSelected(false);
                            standardModelArrayList.add(model);
                            standardNameArrayList.add(object.optString("CName"));
                        }
                        if (standardModelArrayList.size() > 0) {
                            classSpinner.setEnabled(true);
                            // standardOkClick sends the spinner's confirm action back to
                            // standardOkClicked.
                            classSpinner.setItems(standardModelArrayList, standardOkClick);
                        }
                        SpinnerCustomAdapter spinnerAdapter = new SpinnerCustomAdapter(context, standardNameArrayList);
                        sa_class_sp.setAdapter(spinnerAdapter);

                        // The section and subject adapters wrap the shared name lists, which hold
                        // only Select unless earlier lookups filled them.
                        SpinnerCustomAdapter sectionSpinnerAdapter = new SpinnerCustomAdapter(context, sectionNameArrayList);
                        sa_section_sp.setAdapter(sectionSpinnerAdapter);

                        SpinnerCustomAdapter subjectSpinnerAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                        sa_subject_sp.setAdapter(subjectSpinnerAdapter);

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

                // Every lookup request carries the common headers from Commons.getHeadersParams.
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
     * Fetches sections for a single class code, or for the comma-joined list from
     * standardOkClicked, and refills the section models and names; only the multi-select spinner
     * is given the new items directly.
     */
    private void getSections(String ClgId, String standardCode) {
        try {
            showProgressDialog("Getting Students");
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, "https://homework-service.example/SchoolService/RestServiceImpl.svc/School_Class_Section/SchoolId=" + ClgId + ",ClassID=" + standardCode,
                    null, new Response.Listener<JSONArray>() {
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
                            JSONObject object = response.getJSONObject(i);
                            model.setName(object.optString("SectionName"));
                            model.setCode(object.optString("SectionID"));
                            model.setSn(object.optString("SNo"));
                            model.setSelected(false);
                            sectionModelArrayList.add(model);
                            sectionNameArrayList.add(model.getName());
                        }
                        // With an empty response, the multi-select keeps its previous items and
                        // its enabled state.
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
     * Fetches subjects for the given class code or codes and rebuilds the subject spinner with a
     * Select model at index 0, which matches the direct index used by its listener.
     */
    private void getSubjects(String ClgId, String standardcode) {
        try {
            showProgressDialog("Getting Students");
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, "https://homework-service.example/SchoolService/RestServiceImpl.svc/GetAllSubjectClass/SchoolId=" + ClgId + ",ClassID=" + standardcode,
                    null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        hideProgressDialog();
                        Log.d("GetUser", response.toString());
                        subjectModelArrayList.clear();
                        subjectNameArrayList.clear();
                        SubjectModel model = new SubjectModel();
                        model.setSubjectName("Select");
                        subjectModelArrayList.add(model);
                        subjectNameArrayList.add("Select");
                        for (int i = 0; i < response.length(); i++) {
                            SubjectModel subjectModel = new SubjectModel();
                            JSONObject object = response.getJSONObject(i);
                            subjectModel.setSubjectName(object.optString("SubjectName"));
                            subjectModel.setSubjectCode(object.optString("SubjectCode"));
                            subjectModel.setSubjectId(object.optString("SubjectId"));
                            subjectModelArrayList.add(subjectModel);
                            subjectNameArrayList.add(object.optString("SubjectName"));
                        }

                        SpinnerCustomAdapter subjectSpinnerAdapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                        sa_subject_sp.setAdapter(subjectSpinnerAdapter);
                        subjectSpinnerAdapter.notifyDataSetChanged();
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
     * Creates the dialog once and afterwards only swaps the message, so the upload progress
     * callback can call this repeatedly to update the percentage on the same dialog; touch and
     * back cannot dismiss it.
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
     * Dismisses the shared dialog if it is showing; since getSections and getSubjects share it,
     * whichever response arrives first hides it.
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

    /**
     * Sends the assignment as a Volley multipart POST and is reached only from the no-file
     * confirmation in validate. The body holds at most one File part chosen by the active tab, and
     * the metadata travels as HTTP headers built when Volley asks for them.
     */
    private void submitDataToServer() {
        VolleyLog.DEBUG = true;
        showProgressDialog("Uploading file");
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://homework-service.example/SchoolService/RestServiceImpl.svc/PostVideoUpload",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        hideProgressDialog();
                        Toast.makeText(context, "Success ", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, DataPart> getByteData() {
                // Each branch replaces the map, and exactly one tab flag is true, so at most one
                // part is built; when audio is active with nothing recorded, the method returns
                // null.
                Map<String, DataPart> params = null;
                if (_videoActive) {
                    params = new HashMap<>();
                    params.put("File", new DataPart("attachedFilePath.mp4", getFileBites(videoFilePath), ".mp4"));
                }
                if (_audioActive && _audioRecorded) {
                    params = new HashMap<>();
                    params.put("File", new DataPart("attachedAudioFile.3gp", getFileBites(audioFilePath), ".3gp"));
                }
                if (_pdfActive) {
                    params = new HashMap<>();
                    params.put("File", new DataPart("attachedPdfFile.pdf", getFileBites(pdfFilePath), ".pdf"));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                // Section and class codes are joined with :: and the trailing separator is cut
                // off, so codes 5 and 6 become 5::6:: and then 5::6; validate has already required
                // at least one of each.
                StringBuilder selectedSectionName = new StringBuilder();
                for (int i = 0; i < selectionSpinner.getSelectedItems().size(); i++) {
                    selectedSectionName.append(selectionSpinner.getSelectedItems().get(i).getCode());
                    selectedSectionName.append("::");
                }

                StringBuilder selectedStandardsName = new StringBuilder();
                for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
                    selectedStandardsName.append(classSpinner.getSelectedItems().get(i).getCode());
                    selectedStandardsName.append("::");
                }

                Map<String, String> headers = Commons.getInstance().getHeadersParams(context);
                headers.put("SchoolId", schoolId);
                headers.put("ClassID", selectedStandardsName.substring(0, selectedStandardsName.length() - 2));
                headers.put("Section", selectedSectionName.substring(0, selectedSectionName.length() - 2));
                // Subject comes from the single-choice spinner, while class and section come from
                // the multi-select spinners.
                headers.put("Subject", subjectId);
                headers.put("Title", sa_text_new_et.getText().toString().trim());

                headers.put("FEXT", extension);
                headers.put("Hyperlink", sa_hyperlink_et.getText().toString().trim());
                headers.put("VHWDate", selectedDate);
                return headers;
            }
        };
        // 1800000 ms gives each attempt a 30-minute timeout for large files; the retry count and
        // backoff keep Volley's defaults.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(1800000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        multipartRequest.setRetryPolicy(policy);
        // Uses a newly created request queue rather than the AppController queue that the lookups
        // use.
        Volley.newRequestQueue(context).add(multipartRequest);
    }

    /**
     * Uploads the active tab's file through Ion as a multipart File part with the same headers as
     * submitDataToServer, and shows the upload percentage in the progress dialog.
     */
    private void FileUploadIon() {
        StringBuilder selectedSectionName = new StringBuilder();
        for (int i = 0; i < selectionSpinner.getSelectedItems().size(); i++) {
            selectedSectionName.append(selectionSpinner.getSelectedItems().get(i).getCode());
            selectedSectionName.append("::");
        }

        StringBuilder selectedStandardsName = new StringBuilder();
        for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
            selectedStandardsName.append(classSpinner.getSelectedItems().get(i).getCode());
            selectedStandardsName.append("::");
        }
        // Exactly one flag is true, so attachedFilePath ends up as the active tab's path; for
        // audio it is always the fixed recording file.
        String attachedFilePath = "";
        if (_videoActive) {
            attachedFilePath = videoFilePath;
        }
        if (_audioActive) {
            attachedFilePath = audioFilePath;
        }
        if (_pdfActive) {
            attachedFilePath = pdfFilePath;
        }

        showProgressDialog("Uploading file");
        Ion.with(context)
                .load("https://homework-service.example/SchoolService/RestServiceImpl.svc/PostVideoUpload")
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Floating point avoids integer division; for example, 512 of 2048 bytes
                        // gives 0.25, which becomes 25.
                        int percentage = (int) (((downloaded + 0f) / (total + 0f)) * 100);
                        showProgressDialog(percentage + "% uploaded...");
                    }
                })
                .addHeader("SchoolId", schoolId)
                .addHeader("ClassID", selectedStandardsName.substring(0, selectedStandardsName.length() - 2))
                .addHeader("Section", selectedSectionName.substring(0, selectedSectionName.length() - 2))
                .addHeader("Subject", subjectId)
                .addHeader("Title", sa_text_new_et.getText().toString().trim())
                .addHeader("FEXT", extension)
                .addHeader("Hyperlink", sa_hyperlink_et.getText().toString().trim())
                .addHeader("VHWDate", selectedDate)
                .setMultipartFile("File", "multipart/form-data", new File(attachedFilePath))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The toast shows Failed when an exception came back, otherwise the
                        // server's JSON reply as text; the activity stays open in both cases.
                        Toast.makeText(context, e != null ? "Failed" : result + "", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Reads the whole file into an array sized from the file length with a single read call; on
     * IOException the stack trace is printed and the array is returned as allocated.
     */
    public byte[] getFileBites(String path) {
        byte[] videoBytes = null;
        File videofile = new File(path);
        videoBytes = new byte[(int) videofile.length()];

        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(videofile));
            bufferedInputStream.read(videoBytes, 0, videoBytes.length);
            bufferedInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoBytes;
    }

    /**
     * The same read as getFileBites, always on videoFilePath.
     */
    public byte[] getVideoBites() {
        byte[] videoBytes = null;
        File videofile = new File(videoFilePath);
        videoBytes = new byte[(int) videofile.length()];

        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(videofile));
            bufferedInputStream.read(videoBytes, 0, videoBytes.length);
            bufferedInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoBytes;
    }

    /**
     * Posts a text-only assignment as JSON, using the single-choice class, section and subject
     * ids, the date spinner's value, Type text and an empty Base64 field; success closes the
     * activity, and an error only shows a toast.
     */
    private void submitTextToServer() {
        showProgressDialog("Uploading...");
        try {
            JSONObject object = new JSONObject();
            object.put("SchoolId", schoolId);
            object.put("ClassID", standardId);
            object.put("Section", sectionId);
            object.put("Subject", subjectId);
            object.put("HWDate", sa_date_sp.getSelectedItem().toString());
            object.put("Type", "text");
            object.put("Text", sa_text_new_et.getText().toString().trim());
            object.put("Base64", "");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://homework-service.example/SchoolService/RestServiceImpl.svc/SENDASSIGNMENTDATA", object, new Response.Listener<JSONObject>() {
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
            AppController.getInstance().addToRequestQueue(jsonRequest, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void standardOkClicked() {
        StringBuilder selectedStandardsName = new StringBuilder();
        for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
            selectedStandardsName.append(classSpinner.getSelectedItems().get(i).getCode());
            selectedStandardsName.append(",");
        }
        if (selectedStandardsName.length() > 0) {
            selectedStandards = selectedStandardsName.substring(0, selectedStandardsName.length() - 1);
            getSections(schoolId, selectedStandards);
            getSubjects(schoolId, selectedStandards);
        }
    }

    /**
     * Dismisses and drops the shared dialog so it does not stay attached to the destroyed
     * activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
