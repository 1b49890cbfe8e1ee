package altedor.in.mhomework.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import altedor.in.mhomework.R;
import altedor.in.mhomework.utils.SharedPrefsUtils;

public class Splash extends AppCompatActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        context=Splash.this;

        if(getSupportActionBar() !=null)
            getSupportActionBar().hide();



        // The language is forced to "en" on every launch, before the delayed read below.
        SharedPrefsUtils.getInstance().setStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE,"en");

        // After 3000 ms the login screen opens and the splash finishes, so Back does not return to
        // it. A user who has left the splash with Back by then is not taken to the login screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                String userLanguage=SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE);

                startActivity(new Intent(context, NewLoginActivity.class));



                finish();

            }
        },3000);

    }
}
