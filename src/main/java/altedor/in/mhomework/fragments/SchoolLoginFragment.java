/*
 * School sign-in form, the counterpart of the parent form. It fills in stored credentials, rejects
 * blank fields and passes sign-in, or the switch back to the parent form, to the host
 * NewLoginActivity. Validation errors appear inline on the fields instead of as toasts. The
 * forgot-password link here only shows a toast.
 */
package altedor.in.mhomework.fragments;

import android.content.Context;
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
import altedor.in.mhomework.utils.SharedPrefsUtils;

public class SchoolLoginFragment extends Fragment implements View.OnClickListener {

    Context context;

    EditText user_name_et;
    EditText password_et;
    Button sign_in_btn;
    TextView forgot_password_parent_tv;
    TextView parent_login_tv;


    public SchoolLoginFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_school, container, false);
        // The host activity is kept as the Context for the preference lookups below.
        context = getActivity();
        user_name_et = view.findViewById(R.id.user_name_et);
        password_et = view.findViewById(R.id.password_et);
        sign_in_btn = view.findViewById(R.id.sign_in_btn);
        forgot_password_parent_tv = view.findViewById(R.id.forgot_password_parent_tv);
        parent_login_tv = view.findViewById(R.id.parent_login_tv);

        sign_in_btn.setOnClickListener(this);
        forgot_password_parent_tv.setOnClickListener(this);
        parent_login_tv.setOnClickListener(this);

        // These are the same keys the parent form reads, so both forms show whatever credentials
        // were last stored.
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
        switch (view.getId()) {
            case R.id.sign_in_btn:
                // The values are sent untrimmed; trimming is used only to spot blank input.
                if (validate()) {
                    ((NewLoginActivity) getActivity()).schoolLogin(user_name_et.getText().toString(), password_et.getText().toString());
                }
                break;
            case R.id.forgot_password_parent_tv:
                Toast.makeText(context, "Forget password", Toast.LENGTH_SHORT).show();
                break;
            // Switching forms is left to the host. The cast means this fragment must be attached
            // to a NewLoginActivity.
            case R.id.parent_login_tv:
                ((NewLoginActivity) getActivity()).parentLoginCalled();
                break;
        }
    }


    /**
     * Checks the user ID first, then the password. The first blank one gets focus and the shared
     * required-field error, and false is returned so no login call is made.
     */
    private boolean validate() {
        if (user_name_et.getText().toString().trim().length() == 0) {
            user_name_et.requestFocus();
            // Clearing removes whitespace-only input before the error is shown.
            user_name_et.setText("");
            user_name_et.setError(getResources().getString(R.string.required_field));
            return false;
        } else if (password_et.getText().toString().trim().length() == 0) {
            password_et.requestFocus();
            password_et.setError(getResources().getString(R.string.required_field));
            return false;
        }
        return true;
    }

    /**
     * Callbacks expected from the host. The click handler calls them through a NewLoginActivity
     * cast.
     */
    public interface iSchoolLogin {
        void schoolLogin(String user_id, String password);

        void parentLoginCalled();

    }

}
