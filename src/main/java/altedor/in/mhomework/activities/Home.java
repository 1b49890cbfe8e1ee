package altedor.in.mhomework.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import altedor.in.mhomework.R;
import altedor.in.mhomework.utils.AppController;
import altedor.in.mhomework.utils.Commons;
import altedor.in.mhomework.utils.RestConstant;
import altedor.in.mhomework.utils.SharedPrefsUtils;

/**
 * The parent's home: lists the parent's children, keeps the chosen one, and opens each parent
 * screen for that child.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Spinner home_student_sp;
    private final ArrayList<JSONObject> students = new ArrayList<>();
    private String schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        schoolId = getIntent().getStringExtra("ClgId");
        home_student_sp = findViewById(R.id.home_student_sp);
        findViewById(R.id.home_logout).setOnClickListener(this);
        home_student_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_SELECTED_STUDENT, students.get(position).optString("StudentId"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        getAllStudents();
    }

    private void getAllStudents() {
        String mobile = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_USER_LOGIN_USER_ID);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, RestConstant.GET_ALL_STUDENT + mobile, null, response -> {
            String selected = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_SELECTED_STUDENT);
            ArrayList<String> names = new ArrayList<>();
            int selection = 0;
            students.clear();
            for (int i = 0; i < response.length(); i++) {
                JSONObject student = response.optJSONObject(i);
                if (student.optString("StudentId").equals(selected))
                    selection = i;
                students.add(student);
                names.add(student.optString("StudentName"));
            }
            home_student_sp.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
            home_student_sp.setSelection(selection);
        }, error -> Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show()) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return Commons.getInstance().getHeadersParams(context);
            }
        };
        AppController.getInstance().addToRequestQueue(request, "tag_string_req");
    }

    /** The chosen child, or null before the list has loaded. */
    private JSONObject selectedStudent() {
        int position = home_student_sp.getSelectedItemPosition();
        return position < 0 || position >= students.size() ? null : students.get(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_logout) {
            SharedPrefsUtils.getInstance().clearSharedPref(context);
            startActivity(new Intent(context, NewLoginActivity.class));
            finish();
            return;
        }
        JSONObject student = selectedStudent();
        if (student == null) {
            Toast.makeText(context, "Select Student", Toast.LENGTH_SHORT).show();
            return;
        }
        String studentId = student.optString("StudentId");
        switch (v.getId()) {
        }
    }
}
