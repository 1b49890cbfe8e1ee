/*
 * Hosts the parent and school login forms as swappable fragments and turns their callbacks into a
 * POST to the login service. On launch it restores the last user type and credentials from
 * SharedPrefsUtils, shows the matching form, and asks for runtime permissions through Dexter. Only
 * once every permission is granted does preLoginStatus run, which submits the stored credentials
 * automatically. postLogin reads the shared userId, password and role fields, so callers assign
 * those first; on SUCCESS it persists them with the user type, then opens Home or SchoolHome and
 * finishes. A forgot-password request is throttled to one per 150 seconds using a timestamp kept
 * in preferences.
 */
package altedor.in.mhomework.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;
import java.util.Map;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.school.SchoolHome;
import altedor.in.mhomework.fragments.ParentLoginFragment;
import altedor.in.mhomework.fragments.SchoolLoginFragment;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.LocaleHelper;
import altedor.in.mhomework.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login Activity Used to display login forms (parent & school)
 */
public class NewLoginActivity extends AppCompatActivity implements SchoolLoginFragment.iSchoolLogin,
        ParentLoginFragment.iParentLogin {

    private static final int PERMISSION_REQUEST_CODE = 200;
    Context context;
    /**
     * Shared builder reused by showAlert; each call overwrites its title, message and button
     * before creating a new dialog, which is why showSettingsDialog builds its own.
     */
    AlertDialog.Builder builder;
    boolean parentLogin = true;
    ProgressDialog progressDialog = null;
    /**
     * Values that postLogin sends; they must be assigned before postLogin runs, and role must be
     * exactly "Parent" for the parent path because any other value takes the school branch.
     */
    private String userId, password, role;
    /**
     * Epoch milliseconds of the last forgot-password request, loaded from the FORGOT_TIME_STAMP
     * preference so the wait survives restarts; the default 0 makes the first request pass the
     * cooldown.
     */
    private long receivedOn;
    /**
     * Cooldown in seconds between forgot-password requests; waitTimeOver multiplies it by 1000 to
     * compare against millisecond differences.
     */
    private int timeRemainingForOtpVerification = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        context = NewLoginActivity.this;
        builder = new AlertDialog.Builder(this);
        receivedOn = SharedPrefsUtils.getInstance().getLongPreference(context, "FORGOT_TIME_STAMP", 0);

        // A language is applied only when one has been saved; with none stored the locale chosen
        // in attachBaseContext stays.
        if(SharedPrefsUtils.getInstance().getStringPreference(context,SharedPrefsUtils.KEY_APPLICATION_LANGUAGE)!=null)
            LocaleHelper.setLocale(this,SharedPrefsUtils.getInstance().getStringPreference(context,SharedPrefsUtils.KEY_APPLICATION_LANGUAGE));

        // With a stored user type the matching form is shown and the saved credentials are loaded
        // into the fields, but nothing is submitted here; the automatic login waits for the
        // permission result and happens in preLoginStatus.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE) != null) {
            if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE).equals(SharedPrefsUtils.USER_TYPE_PARENT)) {
                loadFragment(new ParentLoginFragment());
                parentLogin = true;
                role = "Parent";
            }
            if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE).equals(SharedPrefsUtils.USER_TYPE_SCHOOL)) {
                loadFragment(new SchoolLoginFragment());
                parentLogin = false;
                role = "School";

            }
            userId = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID);
            password = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD);
        } else loadFragment(new ParentLoginFragment());
        checkPermissions();
    }

    /**
     * Called from the Dexter listener once every permission is granted. It repeats the restore
     * done in onCreate, replacing the fragment again, then calls postLogin with the stored
     * credentials so a returning user skips the form; with no stored type it only shows the parent
     * form.
     */
    private void preLoginStatus() {
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE) != null) {
            if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE).equals(SharedPrefsUtils.USER_TYPE_PARENT)) {
                loadFragment(new ParentLoginFragment());
                parentLogin = true;
                role = "Parent";
            }
            if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE).equals(SharedPrefsUtils.USER_TYPE_SCHOOL)) {
                loadFragment(new SchoolLoginFragment());
                parentLogin = false;
                role = "School";
            }

            userId = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID);
            password = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD);
            postLogin();
        } else
            loadFragment(new ParentLoginFragment());
    }

    /**
     * Requests all permissions in one Dexter batch. If all are granted the saved session is
     * resumed; if any is permanently denied a dialog offers the app settings; if some are denied
     * but not permanently, neither branch runs and the user stays on the form. onSameThread
     * delivers the callbacks on the calling thread, here the main thread, so they can touch the
     * UI.
     */
    private void checkPermissions() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            preLoginStatus();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt instead of showing a custom
                        // rationale first.
                        token.continuePermissionRequest();


                    }
                }).onSameThread()
                .check();
    }


    /**
     * Not cancelable, so the user must pick a button; Cancel only closes it, leaving the form
     * shown without the automatic login.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setCancelable(false);
        builder.setMessage("This app needs permission to use all features. Please grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Request code 101 is the value onActivityResult checks to run the permission check again when
     * the user comes back from settings.
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper before the activity's resources are created, so
        // strings load in the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(base));

    }

    /**
     * Replaces whatever is in frameLayout with the given fragment, sliding the new one in from the
     * left and the old one out to the right; pop animations are 0 because nothing is added to the
     * back stack. A failed commit, such as one after state has been saved, is caught and logged,
     * so the activity stays alive without the new form.
     */
    private void loadFragment(Fragment mFragment) {

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
            transaction.replace(R.id.frameLayout, mFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from SchoolLoginFragment: sets parentLogin to false and role to "School" before
     * submitting, so postLogin takes the school branch and stores the school user type.
     */
    @Override
    public void schoolLogin(String userId, String password) {
        parentLogin = false;
        this.userId = userId;
        this.password = password;
        this.role = "School";
        postLogin();
    }

    /**
     * Only swaps the visible form; no request is sent and the stored fields stay as they were.
     */
    @Override
    public void parentLoginCalled() {
        loadFragment(new ParentLoginFragment());
    }

    /**
     * Callback from ParentLoginFragment: sets role to "Parent" so that, on success, postLogin
     * stores the parent user type and opens Home.
     */
    @Override
    public void parentLogin(String userId, String password) {
        parentLogin = true;
        this.userId = userId;
        this.password = password;
        this.role = "Parent";
        postLogin();
    }

    /**
     * Sends a reset request for the given mobile number only when the cooldown has passed;
     * otherwise waitTimeOver shows the remaining wait. The timestamp is saved before the request
     * is queued, so a request that fails still starts the 150-second wait. The server's Message
     * field is shown in an alert, while an error only closes the progress dialog.
     */
    @Override
    public void parentForgotPassword(final String mobile) {
        if (waitTimeOver()) {
            receivedOn = System.currentTimeMillis();
            SharedPrefsUtils.getInstance().setLongPreference(context, "FORGOT_TIME_STAMP", receivedOn);
            showProgressDialog(getResources().getString(R.string.please_wait));
            // The number is URI-encoded because it becomes part of the URL path.
            JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.POST, "https://homework-service.example/HomeworkService/RestServiceImpl.svc/ForgetPassword/Mob=" + Uri.encode(mobile), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    showAlert(response.optString("Message"), "Forgot Password");
                    hideProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                }
            });
            AppController.getInstance().addToRequestQueue(mJsonRequest, "forgot_password_req");
        }

    }

    //returns true if 2.5 minutes elapsed else false
    private boolean waitTimeOver() {
        // Worked example: 40,000 ms after the last request, 40000 > 150000 is false, so the alert
        // reports 150 - 40 = 110 seconds and false is returned; integer division drops the
        // fraction, so 40,999 ms also reports 110. With receivedOn still 0 the elapsed time is the
        // whole epoch time and the check passes.
        long currentTimeMillis = System.currentTimeMillis();
        long timeElapsedSize = currentTimeMillis - receivedOn;

        // The strict comparison means that at exactly 150,000 ms the user still has to wait.
        boolean validTime = timeElapsedSize > (timeRemainingForOtpVerification * 1000);

        if (!validTime) {
            timeElapsedSize = (timeRemainingForOtpVerification - (timeElapsedSize / 1000));
            showAlert("Please check your inbox\n\nPlease wait for another " + timeElapsedSize + " seconds to resend.", "Otp Already Sent");
        }
        return validTime;
    }

    /**
     * Only swaps the visible form to the school one; parentLogin and role change only when that
     * form submits.
     */
    @Override
    public void schoolLoginCalled() {
        loadFragment(new SchoolLoginFragment());
    }

    private void doLogin(final String userId, final String password) {
        try {
            showProgressDialog(getResources().getString(R.string.please_wait));
            String url;
            if (parentLogin)
                url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/LOGIN/" + "UserName=" + Uri.encode(userId) + ",Pass=" + Uri.encode(password);
            else
                url = "https://homework-service.example/HomeworkService/RestServiceImpl.svc/SchoolLogin/" + "UserName=" + Uri.encode(userId) +
                        ",Pass=" + Uri.encode(password);

            JsonArrayRequest mJsonRequest = new JsonArrayRequest(Request.Method.GET, url,
                    null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                hideProgressDialog();
                                Log.d("GetUser", response.toString());
                                JSONObject jObject = response.getJSONObject(0);
                                String message = jObject.getString("Message");
                                SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_SCHOOL_NAME, jObject.optString("SchoolName"));

                                if (message.equals("Login Sucessfully!")) {

                                    SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID, userId);
                                    SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD, password);
                                    SharedPrefsUtils.getInstance().setStringPreference(context,SharedPrefsUtils.KEY_AUTO_UPDATE_ENABLED,jObject.optString("AutoUpdate"));
                                    if (parentLogin) {
                                        SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE, SharedPrefsUtils.USER_TYPE_PARENT);
                                        startActivity(new Intent(context, Home.class));
                                        finish();
                                    } else {
                                        SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE, SharedPrefsUtils.USER_TYPE_SCHOOL);
                                        startActivity(new Intent(context, SchoolHome.class));
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.invalid_user_id_password), Toast.LENGTH_SHORT).show();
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
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(mJsonRequest,
                    "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts userId, password, role and a fixed APP_VERSION string as a JSON body. Success means
     * the STATUS field equals "SUCCESS"; then the credentials, AutoUpdate, Roll and user type are
     * saved for the next launch, and Home (with ClgId as an extra) or SchoolHome starts, chosen by
     * role. The MESSAGE toast is shown on both outcomes, and a network error only closes the
     * progress dialog, leaving the form usable.
     */
    private void postLogin() {
        try {
            // Shown before the request is built; the dialog cannot be cancelled, so the form
            // cannot be submitted again until a listener closes it.
            showProgressDialog(getResources().getString(R.string.please_wait));

            JSONObject jBodyObject = new JSONObject();
            jBodyObject.put("USER_ID", userId);
            jBodyObject.put("PASSWORD", password);
            jBodyObject.put("USER_TYPE", role);
            jBodyObject.put("APP_VERSION", "21");

            JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.POST, "https://homework-service.example/HomeworkService/RestServiceImpl.svc/PostLogin", jBodyObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Closed before any navigation, because hideProgressDialog skips the
                        // dismissal once the activity is finishing.
                        hideProgressDialog();
                        Log.d("GetUser", response.toString());
                        String status = response.optString("STATUS");
                        // SchoolName is stored on every response, whatever STATUS says.
                        SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_SCHOOL_NAME, response.optString("SchoolName"));

                        if (status.equals("SUCCESS")) {

                            SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID, userId);
                            SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD, password);
                            SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_AUTO_UPDATE_ENABLED, response.optString("AutoUpdate"));
                            SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_ROLE_TYPE, response.optString("Roll"));

                            // The saved user type is what onCreate and preLoginStatus read on the
                            // next launch to choose the form and resubmit.
                            if (role.equals("Parent")) {
                                SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE, SharedPrefsUtils.USER_TYPE_PARENT);
                                startActivity(new Intent(context, Home.class).putExtra("ClgId", response.optString("ClgId")));
                                finish();
                            } else {
                                SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_TYPE, SharedPrefsUtils.USER_TYPE_SCHOOL);
                                startActivity(new Intent(context, SchoolHome.class));
                                finish();
                            }
                        }
                        Toast.makeText(context, response.optString("MESSAGE"), Toast.LENGTH_SHORT).show();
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
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    // Headers come from Commons each time the request is sent, using this activity
                    // as the context.
                    return Commons.getInstance().getHeadersParams(context);
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(mJsonRequest,
                    "tag_string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestPermission() {

        //If the app has not the permission then
        // requesting the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
    }

    //We are calling this method to check the permission status
    private boolean checkPermission() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE);
        int result4 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result5 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result6 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);

        //If any permission is not granted returning false
        if (result != PackageManager.PERMISSION_GRANTED)
            return false;
        if (result1 != PackageManager.PERMISSION_GRANTED)
            return false;
        if (result2 != PackageManager.PERMISSION_GRANTED)
            return false;
        if (result3 != PackageManager.PERMISSION_GRANTED)
            return false;
        if (result4 != PackageManager.PERMISSION_GRANTED)
            return false;
        if (result5 != PackageManager.PERMISSION_GRANTED)
            return false;
        if (result6 != PackageManager.PERMISSION_GRANTED)
            return false;

        return true;
    }

    /**
     * Show progress.
     *
     * @param message the message to display in the dialog
     */
    private void showProgressDialog(String message) {
        // The dialog is created on the first call and reused afterwards, so later calls only
        // change its message. It ignores back presses and outside touches, which keeps it on
        // screen until a response or error listener hides it.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss progress dialog if it is showing
     */
    private void hideProgressDialog() {
        try {
            // The isFinishing check skips dismissal while the activity is being torn down after
            // finish(), and any remaining exception is caught and logged.
            if (progressDialog != null && progressDialog.isShowing() && !(this).isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because builder is shared, the latest call's title and message win; each call still shows a
     * new dialog that its own Close button dismisses.
     */
    private void showAlert(String message, String title) {

        builder.setTitle(title);
        builder.setMessage(message).setCancelable(
                false).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from settings (code 101) is handled. A Handler on the main thread runs
        // the Dexter check again one second later, and if every permission is now granted,
        // preLoginStatus runs and resubmits the stored login.
        if (requestCode == 101) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissions();
                }
            }, 1000);
        }
    }
}
