/*
 * Parent sign-in form. It fills in the stored user ID and password, checks the fields locally and
 * hands each action to the host: sign-in, forgot password and switching to the school form. The
 * host does the actual login and reset work. The click handler casts getActivity() to
 * NewLoginActivity, so this fragment must sit in that activity. The sign-up link instead closes
 * the host and starts OtpSignIn.
 */
package altedor.in.mhomework.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import altedor.in.mhomework.R;
import altedor.in.mhomework.activities.NewLoginActivity;
import altedor.in.mhomework.activities.OtpSignIn;
import altedor.in.mhomework.utils.SharedPrefsUtils;

public class ParentLoginFragment extends Fragment implements View.OnClickListener {

    private Context context;

    private EditText user_name_et;
    private EditText password_et;
    private Button sign_in_btn;
    private TextView forgot_password_parent_tv;
    private TextView school_login_tv;
    private TextView school_sign_up_tv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_parent, container, false);
        // The host activity doubles as the Context for preference reads and toasts.
        context = getActivity();
        user_name_et = view.findViewById(R.id.user_name_et);
        password_et = view.findViewById(R.id.password_et);
        sign_in_btn = view.findViewById(R.id.sign_in_btn);
        forgot_password_parent_tv = view.findViewById(R.id.forgot_password_parent_tv);
        school_login_tv = view.findViewById(R.id.school_login_tv);
        school_sign_up_tv = view.findViewById(R.id.school_sign_up_tv);

        sign_in_btn.setOnClickListener(this);
        forgot_password_parent_tv.setOnClickListener(this);
        school_login_tv.setOnClickListener(this);
        school_sign_up_tv.setOnClickListener(this);

        // A stored value is written into its field only when the lookup returns non-null, so with
        // nothing saved both fields stay as the layout defines them.
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID) != null) {
            user_name_et.setText(SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID));
        }
        if (SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD) != null) {
            password_et.setText(SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_PASSWORD));
        }

        return view;
    }


    @Override
    public void onClick(View view) {
        // One listener serves all four clickable views, told apart by view id.
        switch (view.getId()) {
            // parent login
            case R.id.sign_in_btn:
                if (validate()) {
                    ((NewLoginActivity) getActivity()).parentLogin(user_name_et.getText().toString(), password_et.getText().toString());
                }
                break;
            case R.id.forgot_password_parent_tv:
                // A reset needs a mobile number whose trimmed text is exactly 10 characters. For
                // example, " 9876543210 " trims to 10 and passes, while "98765" gets the length
                // toast. The untrimmed text is what gets passed on.
                if (user_name_et.getText().toString().trim().length() == 0) {
                    user_name_et.requestFocus();
                    // Clearing removes whitespace-only input, so the field shows as empty.
                    user_name_et.setText("");
                    Toast.makeText(context, "Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (user_name_et.getText().toString().trim().length() != 10) {
                    user_name_et.requestFocus();
                    Toast.makeText(context, "10 Digit Mobile Number ", Toast.LENGTH_SHORT).show();
                } else {
                    ((NewLoginActivity) getActivity()).parentForgotPassword(user_name_et.getText().toString());
                }
                break;
            case R.id.school_login_tv:
                ((NewLoginActivity) getActivity()).schoolLoginCalled();
                break;
            case R.id.school_sign_up_tv:
                // The host is finished before OtpSignIn starts, so pressing back from sign-up does
                // not return to this login screen.
                getActivity().finish();
                startActivity(new Intent(context, OtpSignIn.class));
                break;
        }
    }


    /**
     * Checks the user ID before the password. The first blank field (after trimming) gets focus
     * and a toast, and the method returns false, so each tap shows only one message and sends no
     * login.
     */
    private boolean validate() {
        if (user_name_et.getText().toString().trim().length() == 0) {
            user_name_et.requestFocus();
            user_name_et.setText("");
            Toast.makeText(context, "User ID required", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password_et.getText().toString().trim().length() == 0) {
            password_et.requestFocus();
            Toast.makeText(context, "Password required", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Callbacks this form expects from its host. The click handler reaches them through a
     * NewLoginActivity cast rather than through this interface.
     */
    public interface iParentLogin {
        void parentLogin(String user_id, String password);

        void schoolLoginCalled();

        void parentForgotPassword(String mobile_no);

    }


}
