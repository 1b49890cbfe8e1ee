/*
 * An activity that only inflates the activity_play_video layout; it is package-private and does
 * nothing else.
 */
package altedor.in.mhomework.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import altedor.in.mhomework.R;

class PlayAudio extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_video);

    }
}
