/*
 * Builds one homework assignment and posts it to the homework service, then closes. onCreate
 * fetches the school's classes, and each class choice (single spinner or multi-select OK)
 * refetches sections and subjects for that class. Camera and gallery results are shrunk,
 * JPEG-compressed and kept as Base64 strings in encodedImagesArrayList, which also backs the photo
 * list adapter. On submit, validate gates the send: with images, submitDataToServer posts one
 * request per image in sequence, driven by uploadCounter. Without images, a confirmation dialog
 * leads to a single text request through submitTextToServer. One shared ProgressDialog covers
 * every network call and is hidden by whichever response arrives.
 */
package altedor.in.mhomework.activities.school;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.developers.imagezipper.ImageZipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.adapters.CreateAssignmentPhotoAdapter;
import altedor.in.mhomework.adapters.SpinnerCustomAdapter;
import altedor.in.mhomework.fragments.ShowImageFragment;
import altedor.in.mhomework.models.SectionModel;
import altedor.in.mhomework.models.StandardModel;
import altedor.in.mhomework.models.SubjectModel;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.FilesAttachmentUtility;
import altedor.in.mhomework.utils.ImageCompressUtils;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.MultiSelectionSpinner;
import altedor.in.mhomework.utils.MultiStandardSpinner;
import altedor.in.mhomework.utils.MyFileUtils;
import altedor.in.mhomework.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The photo adapter's view/delete clicks, the image fragment and the class multi-spinner's OK
 * button all call back into this activity through the listener fields assigned in onCreate.
 */
public class SubmitAssignment extends AppCompatActivity implements View.OnClickListener, CreateAssignmentPhotoAdapter.OnItemClicked, ShowImageFragment.iShowImageFragment, MultiStandardSpinner.StandardOkClick {

    /**
     * Holds the last date set in the picker; selectedDate keeps the same value formatted with
     * sendDate, and that string is what gets submitted.
     */
    Calendar attendanceDate;
    JSONObject assignmentJsonObject;
    /**
     * Request code for takePhoto, whose result is located through the static
     * ImageCompressUtils.imageFilePath rather than the returned Intent.
     */
    final int SCD_TAKE_PHOTO = 1;
    /**
     * Set by ImageCompression only when the compressed file is under 512 KB, then read by
     * LongOperation on its background thread.
     */
    Uri attachedImgUri = null;
    /**
     * Created lazily and reused by every show and hide call, so the latest caller's message
     * replaces the earlier one and any hide dismisses it for all pending requests.
     */
    ProgressDialog progressDialog = null;
    ArrayList<StandardModel> standardModelArrayList = null;
    ArrayList<SectionModel> sectionModelArrayList = null;
    ArrayList<SubjectModel> subjectModelArrayList = null;
    /**
     * Filled in onCreate with seven consecutive formatted days starting today.
     */
    ArrayList<String> dateList = null;
    /**
     * Name lists feed the plain spinners; each keeps "Select" at index 0, so spinner positions and
     * model indexes must be lined up by hand in the listeners.
     */
    ArrayList<String> standardNameArrayList = null;
    ArrayList<String> sectionNameArrayList = null;
    ArrayList<String> subjectNameArrayList = null;
    String selectedDate = "";
    String schoolId = "";
    String standardId = "";
    String sectionId = "";
    String subjectId = "";
    /**
     * Comma-joined codes of the classes ticked in the multi-select class spinner, built in
     * standardOkClicked.
     */
    String selectedStandards = "";
    /**
     * Each entry is one Base64 JPEG; list order is the row order of the photo adapter and the
     * order in which submitDataToServer uploads.
     */
    private ArrayList<String> encodedImagesArrayList;
    CreateAssignmentPhotoAdapter.OnItemClicked listener;
    Context context;
    String encodedImage;
    /**
     * Request codes must differ from each other and from SCD_TAKE_PHOTO because onActivityResult
     * checks each one in its own independent branch.
     */
    private final static int FILE_ATTACHMENT_CODE = 100;
    private final static int PDF_ATTACHMENT_CODE = 101;
    private static final int TAKE_PHOTO = 105;
    /**
     * Content URI string of the MediaStore row created in launchCamera;
     * processCapturedTeacherAsPhoto parses it back to find the saved file.
     */
    private String teacherPhotoPath = "";
    /**
     * Index of the next image to upload; it moves forward only on a successful response, so it
     * also counts finished uploads.
     */
    int uploadCounter = 0;
    RecyclerView sa_photos_rv;
    Button sa_browse_photo, sa_click_photo, sa_submit_assignment;
    RadioButton sa_type_image, sa_type_text;
    AppCompatButton sa_button_submit;
    AppCompatTextView sa_add_photo_tv, sa_date_calender;
    EditText sa_text_et;
    Spinner sa_class_sp, sa_section_sp, sa_subject_sp, sa_date_sp;
    MultiStandardSpinner.StandardOkClick standardOkClick;
    ImageView sa_image;
    MultiSelectionSpinner selectionSpinner;
    MultiStandardSpinner classSpinner;
    /**
     * Pattern gives a two-digit day, an English three-letter month and a four-digit year;
     * Locale.ENGLISH keeps month names in English whatever language LocaleHelper applies.
     */
    SimpleDateFormat sendDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    AppCompatEditText sa_text_new_et, sa_hyperlink_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_assignment);
        context = this;
        // Created before any picker can return, since every image result appends to it.
        encodedImagesArrayList = new ArrayList<>();
        // The activity itself serves as the adapter's click listener and the class multi-spinner's
        // OK listener.
        listener = this;
        standardOkClick = this;
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE) != null) {
            LocaleHelper.setLocale(this, SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));
        }
        standardModelArrayList = new ArrayList<>();
        sectionModelArrayList = new ArrayList<>();
        subjectModelArrayList = new ArrayList<>();
        standardNameArrayList = new ArrayList<>();
        sectionNameArrayList = new ArrayList<>();
        subjectNameArrayList = new ArrayList<>();
        // Placeholders give each spinner a prompt row before any network data arrives.
        standardNameArrayList.add("Select");
        sectionNameArrayList.add("Select");
        subjectNameArrayList.add("Select");
        dateList = new ArrayList<>();
        // School id from the launching Intent; all three fetches and both submits send it.
        schoolId = getIntent().getStringExtra("schoolId");

        sa_add_photo_tv = (AppCompatTextView) findViewById(R.id.sa_add_photo_tv);
        sa_date_calender = (AppCompatTextView) findViewById(R.id.sa_date_calender);
        sa_photos_rv = (RecyclerView) findViewById(R.id.sa_photos_rv);
        sa_text_new_et = (AppCompatEditText) findViewById(R.id.sa_text_new_et);
        sa_hyperlink_et = (AppCompatEditText) findViewById(R.id.sa_hyperlink_et);

        sa_button_submit = (AppCompatButton) findViewById(R.id.sa_button_submit);
        sa_button_submit.setOnClickListener(this);
        sa_class_sp = (Spinner) findViewById(R.id.sa_class_sp);
        sa_section_sp = (Spinner) findViewById(R.id.sa_section_sp);
        sa_subject_sp = (Spinner) findViewById(R.id.sa_subject_sp);
        sa_date_sp = (Spinner) findViewById(R.id.sa_date_sp);

        sa_click_photo = (Button) findViewById(R.id.sa_click_photo);
        sa_click_photo.setOnClickListener(this);
        sa_browse_photo = (Button) findViewById(R.id.sa_browse_photo);
        sa_browse_photo.setOnClickListener(this);
        sa_submit_assignment = (Button) findViewById(R.id.sa_submit_assignment);
        sa_submit_assignment.setOnClickListener(this);
        sa_date_calender.setOnClickListener(this);
        sa_image = (ImageView) findViewById(R.id.sa_image);
        sa_text_et = (EditText) findViewById(R.id.sa_text_et);
        sa_type_text = (RadioButton) findViewById(R.id.sa_type_text);
        sa_type_image = (RadioButton) findViewById(R.id.sa_type_image);
        // Both radio buttons go through setMode, which switches between image and text layouts.
        sa_type_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(sa_type_image);
            }
        });
        sa_type_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(sa_type_text);
            }
        });
        sa_add_photo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });
        // Starts the data chain: classes first, then sections and subjects once a class is chosen.
        getAllStandards(schoolId);
        // Runs on every selection, including the placeholder, so sections and subjects are
        // refetched even with an empty class id.
        sa_class_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the "Select" entry, which has no model
                if (i > 0)
                    standardId = standardModelArrayList.get(i - 1).getCode();
                else
                    standardId = "";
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
                // Position 0 is the placeholder and clears sectionId; other positions index
                // sectionModelArrayList directly.
                if (i > 0)
                    sectionId = sectionModelArrayList.get(i).getCode();
                else
                    sectionId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sa_subject_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getSubjects puts a placeholder model at index 0 of subjectModelArrayList as
                // well, so spinner position i maps straight to model i.
                if (i > 0)
                    subjectId = subjectModelArrayList.get(i).getSubjectId();
                else
                    subjectId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        assignmentJsonObject = new JSONObject();
        Calendar c = Calendar.getInstance();
        // Today plus the next six days; Calendar.add rolls over month and year ends on its own.
        for (int k = 0; k < 7; k++) {
            dateList.add(sendDate.format(c.getTime()));
            c.add(Calendar.DATE, 1);  // number of days to add
        }
        SpinnerCustomAdapter dateAdapter = new SpinnerCustomAdapter(context, dateList);
        sa_date_sp.setAdapter(dateAdapter);
        // Both multi-select spinners stay disabled until getAllStandards or getSections returns at
        // least one item for them.
        selectionSpinner = findViewById(R.id.multi_section_sp);
        selectionSpinner.setEnabled(false);
        classSpinner = findViewById(R.id.multi_class_sp);
        classSpinner.setEnabled(false);
        // Defaults the date to today so a submission carries a date even if the picker is never
        // opened.
        attendanceDate = Calendar.getInstance();
        sa_date_calender.setText(sendDate.format(attendanceDate.getTime()));
        selectedDate = sendDate.format(attendanceDate.getTime());
    }


    /**
     * Reflection reaches PopupMenu's private mPopup helper and calls setForceShowIcon(true) on it
     * so menu items show their icons; if the field or method is missing, the exception is logged
     * and the menu opens without icons.
     */
    private void showPopupWindow(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    // Class.forName on the helper's own class name gives the same class as
                    // getClass, so getMethod searches the helper's public methods.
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
        inflater.inflate(R.menu.create_assignment_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu item starts a different picker; the checks are independent because
                // only one id can match.
                if (item.getItemId() == R.id.menu_from_camera) {
                    launchCamera();
                }
                if (item.getItemId() == R.id.menu_from_file)
                    browseFile();
                if (item.getItemId() == R.id.menu_from_pdf)
                    browsePdf();
                // Returning true marks the click as handled for every item.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Image mode shows the preview and turns both photo buttons on in the accent colour; text mode
     * hides the preview and turns them off in the divider colour.
     */
    void setMode(View view) {
        if (view.getId() == R.id.sa_type_image) {
            sa_text_et.setVisibility(View.GONE);
            sa_image.setVisibility(View.VISIBLE);
            sa_browse_photo.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            sa_browse_photo.setEnabled(true);
            sa_click_photo.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            sa_click_photo.setEnabled(true);
        }
        if (view.getId() == R.id.sa_type_text) {
            sa_text_et.setVisibility(View.VISIBLE);
            sa_image.setVisibility(View.GONE);
            sa_browse_photo.setBackgroundColor(getResources().getColor(R.color.colorDivider));
            sa_browse_photo.setEnabled(false);
            sa_click_photo.setBackgroundColor(getResources().getColor(R.color.colorDivider));
            sa_click_photo.setEnabled(false);
        }
        // Runs for either mode, so choosing any type is what enables the submit button.
        sa_submit_assignment.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        sa_submit_assignment.setEnabled(true);
    }

    private void browseFile() {
        // ACTION_PICK over external images; the chosen Uri comes back under FILE_ATTACHMENT_CODE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, FILE_ATTACHMENT_CODE);
    }

    private void browsePdf() {
        // The PDF result is only shown by name in a Toast; nothing from it is added to the
        // submission.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("application/pdf");
        startActivityForResult(i, PDF_ATTACHMENT_CODE);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stores the target path in a static field so onActivityResult can find the full-size file
        // the camera writes there.
        ImageCompressUtils.imageFilePath = ImageCompressUtils.getFilename("");
        Uri uri = Uri.fromFile(new File(ImageCompressUtils.imageFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, SCD_TAKE_PHOTO);
    }

    private void launchCamera() {
        // Inserting an empty JPEG row first gives a content Uri the camera app writes into, so the
        // photo is found through MediaStore and not through the result Intent.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only when some activity can handle image capture; otherwise the tap does
        // nothing visible.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            teacherPhotoPath = fileUri.toString();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the path saved by takePhoto and queues compression only for jpg, jpeg or png
        // names, compared in lower case.
        if (requestCode == SCD_TAKE_PHOTO && resultCode == RESULT_OK) {
            String pathName = ImageCompressUtils.imageFilePath;
            Uri uri = Uri.fromFile(new File(pathName));
            if (uri != null) {
                File file = new File(FilesAttachmentUtility.getAbsolutePathOfFile(this, uri));
                String filename = file.getName().toLowerCase();
                if (filename.endsWith("jpg") || filename.endsWith("jpeg") || filename.endsWith("png"))
                    new ImageCompression().execute(pathName);
            }
        }
        if (requestCode == PDF_ATTACHMENT_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                File file = new File(FilesAttachmentUtility.getAbsolutePathOfFile(this, uri));
                Toast.makeText(context, "" + file.getName(), Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // The returned Intent is not needed here because the output Uri was fixed before
            // launch and saved in teacherPhotoPath.
            processCapturedTeacherAsPhoto();
        }
        if (requestCode == FILE_ATTACHMENT_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    // Resolves the gallery Uri to a file path, shrinks the image to at most 600 by
                    // 600 at quality 70, encodes it and appends it; any exception is logged and
                    // the list stays unchanged.
                    File file = new File(MyFileUtils.getPath(this, originalUri));
                    try {
                        Bitmap bitmap = new ImageZipper(context)
                                .setMaxHeight(600)
                                .setMaxWidth(600)
                                .setQuality(70)
                                .compressToBitmap(file);
                        encodedImagesArrayList.add(bitMapToString(bitmap));
                        // A new adapter and layout manager are set on each change instead of
                        // notifying the old adapter, so the whole list redraws.
                        CreateAssignmentPhotoAdapter adapter = new CreateAssignmentPhotoAdapter(context, encodedImagesArrayList, listener);
                        sa_photos_rv.setLayoutManager(new LinearLayoutManager(context));
                        sa_photos_rv.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void processCapturedTeacherAsPhoto() {
        String[] projection = {android.provider.MediaStore.Images.Media.DATA};
        // Queries the DATA column of the MediaStore row to get the file path of the captured
        // photo; a null cursor skips the whole step.
        Cursor cursor = context.getContentResolver().query(Uri.parse(teacherPhotoPath), projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String selectedImagePath = cursor.getString(0);
            cursor.close();
            File file = new File(selectedImagePath);
            Bitmap bitmap = null;
            try {
                // Same 600 by 600, quality 70 shrinking as the gallery path; on IOException
                // nothing is added and the preview is left alone.
                bitmap = new ImageZipper(context)
                        .setMaxHeight(600)
                        .setMaxWidth(600)
                        .setQuality(70)
                        .compressToBitmap(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            sa_image.setImageBitmap(bitmap);
            // encodedImage and the list get two separate encodings of the same bitmap; only the
            // list entry is uploaded.
            encodedImage = bitMapToString(bitmap);
            encodedImagesArrayList.add(bitMapToString(bitmap));
            CreateAssignmentPhotoAdapter adapter = new CreateAssignmentPhotoAdapter(context, encodedImagesArrayList, listener);
            sa_photos_rv.setLayoutManager(new LinearLayoutManager(context));
            sa_photos_rv.setAdapter(adapter);
        }
    }

    /**
     * Re-encodes as JPEG at quality 70, then Base64 with URL_SAFE, which uses '-' and '_' in place
     * of '+' and '/', and NO_WRAP, which leaves out line breaks, so the string goes into a JSON
     * field as one line.
     */
    private String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sa_date_calender) {
            showDatePicker();
        }

        if (view.getId() == R.id.sa_browse_photo) {
            browseFile();
        }
        if (view.getId() == R.id.sa_click_photo) {
            launchCamera();
        }
        // This button goes only to the image upload, after validate passes.
        if (view.getId() == R.id.sa_submit_assignment) {
            if (validate()) {
                submitDataToServer();
            }
        }
        if (view.getId() == R.id.sa_button_submit) {
            // validate returns true only when at least one image is attached, so this branch goes
            // to the image upload; text-only submissions are sent from validate's confirmation
            // dialog.
            if (validate()) {

                if (encodedImagesArrayList.size() > 0) {
                    submitDataToServer();
                } else
                    submitTextToServer();

            }
        }
    }

    void showDatePicker() {
        // The dialog opens on today's date, not on the previously picked one.
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                attendanceDate = Calendar.getInstance();
                attendanceDate.set(Calendar.MONTH, i1);
                attendanceDate.set(Calendar.YEAR, i);
                attendanceDate.set(Calendar.DAY_OF_MONTH, i2);
                sa_date_calender.setText(sendDate.format(attendanceDate.getTime()));
                selectedDate = sendDate.format(attendanceDate.getTime());

            }
        }, year, month, day);

        // Allowed range runs from 90 days ago to 7 days ahead, both measured from now in
        // milliseconds.
        Calendar minCalender = Calendar.getInstance();
        minCalender.add(Calendar.DAY_OF_YEAR, -90);

        Calendar maxCalender = Calendar.getInstance();
        maxCalender.add(Calendar.DAY_OF_YEAR, 7);

        datePickerDialog.getDatePicker().setMinDate(minCalender.getTime().getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxCalender.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Checks run in order: class, section, subject, content, images; the first failing check shows
     * its message and stops.
     */
    private boolean validate() {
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
        // Either text or a hyperlink is enough; both are trimmed, so whitespace-only input counts
        // as empty.
        if (sa_text_new_et.getText().toString().trim().length() == 0 && sa_hyperlink_et.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "Assignment content is empty.\nPlease Add hyperLink or Write text.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // With no images, validate still returns false, and only the dialog's Submit button sends
        // the assignment as text; setCancelable(false) means the user must pick Submit or Cancel.
        if (encodedImagesArrayList.size() == 0) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle("No Image Attached");
            b.setCancelable(false);
            b.setMessage("There is NO image attached in this assignment.\nDo you want to submit without images?");
            b.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    submitTextToServer();
                }
            });
            b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            b.show();
            return false;
        }
        return true;
    }

    /**
     * GETs the school's classes and rebuilds the model and name lists; the name list gets "Select"
     * first while the model list does not, which gives the offset of one used by the class spinner
     * listener.
     */
    private void getAllStandards(String clgId) {
        try {
            showProgressDialog("Getting Students");
            // The school id is appended to the path as plain text.
            String url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/GETALLClassesSChoolWise/ClgId=" + clgId;

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {


                @Override
                public void onResponse(JSONArray jsonResponse) {
                    try {
                        hideProgressDialog();
                        Log.d("GetUser", jsonResponse.toString());
                        standardModelArrayList.clear();
                        standardNameArrayList.clear();
                        StandardModel model1 = new StandardModel();
                        model1.setName("Select");
                        standardNameArrayList.add("Select");
                        for (int i = 0; i < jsonResponse.length(); i++) {
                            StandardModel model = new StandardModel();
                            JSONObject jsonObject = jsonResponse.getJSONObject(i);
                            model.setName(jsonObject.optString("CName"));
                            model.setCode(jsonObject.optString("Class_Stre_Code"));
                            model.setSn(jsonObject.optString("SNo"));
                            standardModelArrayList.add(model);
                            standardNameArrayList.add(jsonObject.optString("CName"));
                        }
                        // The multi-select class spinner is enabled and filled only when at least
                        // one class came back.
                        if (standardModelArrayList.size() > 0) {
                            classSpinner.setEnabled(true);
                            classSpinner.setItems(standardModelArrayList, standardOkClick);
                        }
                        SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(context, standardNameArrayList);
                        sa_class_sp.setAdapter(adapter);
                        // Section and subject spinners are reset to their current name lists along
                        // with the class spinner.
                        SpinnerCustomAdapter adapter1 = new SpinnerCustomAdapter(context, sectionNameArrayList);
                        sa_section_sp.setAdapter(adapter1);
                        SpinnerCustomAdapter adapter2 = new SpinnerCustomAdapter(context, subjectNameArrayList);
                        sa_subject_sp.setAdapter(adapter2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A network error only hides the dialog; the spinners keep their placeholder
                    // state.
                    hideProgressDialog();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Every request in this activity takes its headers from
                    // Commons.getHeadersParams.
                    return Commons.getInstance().getHeadersParams(context);
                }

            };

            // Requests go through the shared AppController queue under one tag.
            AppController.getInstance().addToRequestQueue(strReq, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * classCode is either one id from sa_class_sp or the comma-joined codes from
     * standardOkClicked, and goes into the path as sent.
     */
    private void getSections(String clgId, String classCode) {
        try {
            showProgressDialog("Getting Students");
            String url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/School_Class_Section/" + "SchoolId=" + clgId + ",ClassID=" + classCode;

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {


                @Override
                public void onResponse(JSONArray jsonResponse) {
                    try {
                        hideProgressDialog();
                        Log.d("GetUser", jsonResponse.toString());
                        sectionModelArrayList.clear();
                        sectionNameArrayList.clear();
                        for (int i = 0; i < jsonResponse.length(); i++) {
                            SectionModel model = new SectionModel();
                            JSONObject jsonObject = jsonResponse.getJSONObject(i);
                            model.setName(jsonObject.optString("SectionName"));
                            model.setCode(jsonObject.optString("SectionID"));
                            model.setSn(jsonObject.optString("SNo"));
                            // Each section starts unticked so the multi-select spinner opens with
                            // nothing chosen.
                            model.setSelected(false);
                            sectionModelArrayList.add(model);
                        }
                        // An empty array leaves the multi-select section spinner with whatever
                        // items and enabled state it had before.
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

            AppController.getInstance().addToRequestQueue(strReq, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetched alongside getSections, so both share the one progress dialog, and the first response
     * hides it while the other may still be pending.
     */
    private void getSubjects(String clgId, String classCode) {
        try {
            showProgressDialog("Getting Students");
            String url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/GetAllSubjectClass/" + "SchoolId=" + clgId + ",ClassID=" + classCode;

            JsonArrayRequest strReq = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {


                @Override
                public void onResponse(JSONArray jsonResponse) {
                    try {
                        hideProgressDialog();
                        Log.d("GetUser", jsonResponse.toString());
                        subjectModelArrayList.clear();
                        subjectNameArrayList.clear();
                        // The placeholder model at index 0 keeps subjectModelArrayList aligned
                        // with the spinner's "Select" row.
                        SubjectModel model = new SubjectModel();
                        model.setSubjectName("Select");
                        subjectModelArrayList.add(model);
                        subjectNameArrayList.add("Select");
                        for (int i = 0; i < jsonResponse.length(); i++) {
                            SubjectModel model1 = new SubjectModel();
                            JSONObject jsonObject = jsonResponse.getJSONObject(i);
                            model1.setSubjectName(jsonObject.optString("SubjectName"));
                            model1.setSubjectCode(jsonObject.optString("SubjectCode"));
                            model1.setSubjectId(jsonObject.optString("SubjectId"));
                            subjectModelArrayList.add(model1);
                            subjectNameArrayList.add(jsonObject.optString("SubjectName"));
                        }
                        SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(context, subjectNameArrayList);
                        sa_subject_sp.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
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

            AppController.getInstance().addToRequestQueue(strReq, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewPhoto(int position) {
        ShowImageFragment.newInstance(encodedImagesArrayList.get(position), "").show(getSupportFragmentManager(), "VIEW_ASSIGNMENT");
    }

    @Override
    public void deletePhoto(int position) {
        encodedImagesArrayList.remove(position);
        CreateAssignmentPhotoAdapter adapter = new CreateAssignmentPhotoAdapter(context, encodedImagesArrayList, listener);
        sa_photos_rv.setLayoutManager(new LinearLayoutManager(context));
        sa_photos_rv.setAdapter(adapter);
    }

    /**
     * Method to show progressDialog.
     */
    private void showProgressDialog(String message) {
        // Built once and made non-cancellable by back press or outside touch, so only
        // hideProgressDialog closes it.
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
     * Method to hide progressDialog.
     */
    private void hideProgressDialog() {
        // The isShowing check skips dismissing a dialog that is not up; any exception from dismiss
        // is logged instead of thrown.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * AsyncTask for Compression.
     */
    private class ImageCompression extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Returns null for a missing path, which onPostExecute reports as an unsupported file.
            if (strings.length == 0 || strings[0] == null)
                return null;
            return ImageCompressUtils.compressImage(strings[0]);
        }

        /**
         * Runs on the UI thread; size is bytes divided by 1024, so a 600000-byte file is about
         * 585.9 KB and is rejected, while 400000 bytes is about 390.6 KB and is accepted.
         */
        @Override
        protected void onPostExecute(String imagePath) {
            try {
                if (imagePath != null) {
                    float imageKb = new File(imagePath).length() / 1024.0F;
                    if (imageKb < 512.0F) {
                        attachedImgUri = Uri.parse(imagePath);
                        sa_image.setImageURI(attachedImgUri);
                        // Accepted files are previewed and then Base64-encoded in LongOperation.
                        new LongOperation().execute("");
                    } else {
                        Toast.makeText(context, getResources().getText(R.string.img_file_too_large), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getText(R.string.img_file_not_supported), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the file at attachedImgUri into encodedImage only; it does not append to
     * encodedImagesArrayList, so submitDataToServer does not send this result.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // attachedImgUri was parsed from a plain file path, so getPath gives that path back
            // for decodeFile.
            Bitmap bm = BitmapFactory.decodeFile(attachedImgUri.getPath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 70, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            encodedImage = Base64.encodeToString(byteArrayImage, Base64.URL_SAFE | Base64.NO_WRAP);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("HELLO", encodedImage);
            hideProgressDialog();

        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("Compressing..");
        }
    }

    /**
     * Uploads images one at a time: each call posts the image at uploadCounter, and a success
     * increments the counter and calls again; with 3 images the calls post indexes 0, 1 and 2, and
     * the fourth call sees 3 equal to 3, hides the dialog and finishes.
     */
    private void submitDataToServer() {
        if (uploadCounter < encodedImagesArrayList.size()) {

            // With 3 images the second request shows "Uploading 2 of 3...".
            showProgressDialog("Uploading " + (uploadCounter + 1) + " of " + encodedImagesArrayList.size() + "...");
            try {
                // Codes are joined with "::" and the last two characters dropped, so codes A and B
                // become "A::B"; validate ensures at least one class and section, without which
                // substring would throw and the outer catch would log it.
                StringBuilder selectedSections = new StringBuilder();
                for (int i = 0; i < selectionSpinner.getSelectedItems().size(); i++) {
                    selectedSections.append(selectionSpinner.getSelectedItems().get(i).getCode()).append("::");
                }
                StringBuilder standardsSelected = new StringBuilder();
                for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
                    standardsSelected.append(classSpinner.getSelectedItems().get(i).getCode()).append("::");
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SchoolId", schoolId);
                jsonObject.put("ClassID", standardsSelected.substring(0, standardsSelected.length() - 2));
                jsonObject.put("Section", selectedSections.substring(0, selectedSections.length() - 2));
                jsonObject.put("Subject", subjectId);
                jsonObject.put("HWDate", selectedDate);
                // Every image request repeats the same class, section, subject, date, hyperlink
                // and text fields; only Base64 changes between them.
                jsonObject.put("Type", "image");
                jsonObject.put("Hyperlink", sa_hyperlink_et.getText().toString().trim());
                jsonObject.put("Text", sa_text_new_et.getText().toString().trim());
                jsonObject.put("Base64", encodedImagesArrayList.get(uploadCounter));

                String url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/SENDASSIGNMENTDATA";
                JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        // Incremented before the next call so that call picks the next image.
                        uploadCounter++;
                        try {
                            Toast.makeText(context, "Submitted " + uploadCounter + " File", Toast.LENGTH_SHORT).show();
                            Log.d("GetUser", jsonResponse.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        submitDataToServer();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure stops the chain with uploadCounter on the failed image, so a
                        // later submit restarts from that image instead of resending the earlier
                        // ones.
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

                AppController.getInstance().addToRequestQueue(strReq, "tag_string_req");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hideProgressDialog();
            finish();
        }
    }


    /**
     * Sends a single request with Type "text" and an empty Base64; called from the no-image dialog
     * and from the else branch of onClick.
     */
    private void submitTextToServer() {

        showProgressDialog("Uploading...");
        try {
            StringBuilder selectedSections = new StringBuilder();
            for (int i = 0; i < selectionSpinner.getSelectedItems().size(); i++) {
                selectedSections.append(selectionSpinner.getSelectedItems().get(i).getCode()).append("::");
            }
            StringBuilder standardsSelected = new StringBuilder();
            for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
                standardsSelected.append(classSpinner.getSelectedItems().get(i).getCode()).append("::");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SchoolId", schoolId);
            // Same "::" joining as submitDataToServer, which depends on validate having confirmed
            // at least one class and section.
            jsonObject.put("ClassID", standardsSelected.substring(0, standardsSelected.length() - 2));
            jsonObject.put("Section", selectedSections.substring(0, selectedSections.length() - 2));
            jsonObject.put("Subject", subjectId);
            jsonObject.put("HWDate", selectedDate);
            jsonObject.put("Type", "text");
            jsonObject.put("Hyperlink", sa_hyperlink_et.getText().toString().trim());
            jsonObject.put("Text", sa_text_new_et.getText().toString().trim());
            jsonObject.put("Base64", "");

            String url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/SENDASSIGNMENTDATA";
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {


                @Override
                public void onResponse(JSONObject jsonResponse) {
                    // Success closes the activity; an error leaves the form open so the user can
                    // try again.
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

            AppController.getInstance().addToRequestQueue(strReq, "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void standardOkClicked() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < classSpinner.getSelectedItems().size(); i++) {
            stringBuilder.append(classSpinner.getSelectedItems().get(i).getCode()).append(",");
        }
        if (stringBuilder.length() > 0) {
            selectedStandards = stringBuilder.substring(0, stringBuilder.length() - 1);
            Toast.makeText(context, "Class Selected", Toast.LENGTH_SHORT).show();
            getSections(schoolId, selectedStandards);
            getSubjects(schoolId, selectedStandards);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
