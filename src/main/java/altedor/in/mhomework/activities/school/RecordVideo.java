/*
 * Records a video from the camera into a new MP4 file named by the current time, with one button
 * toggling start and stop. A null recorder means idle: startRecording builds, prepares and starts
 * a MediaRecorder, and stopRecording stops and releases it, returns the path and finishes.
 * onDestroy releases a recorder still held, so leaving mid-recording returns no result.
 */
package altedor.in.mhomework.activities.school;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import altedor.in.mhomework.R;
import altedor.in.mhomework.utils.Commons;

/**
 * Records a video with the camera at the quality asked ("low", "medium" or "high"; high when not
 * given) into the recordings folder; Stop returns RESULT_OK with the MP4's path as "file_path".
 */
public class RecordVideo extends AppCompatActivity {

    private MediaRecorder recorder;
    private String filePath;
    private SurfaceView preview;
    private Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        preview = findViewById(R.id.record_video_preview);
        recordButton = findViewById(R.id.record_video_btn);
        recordButton.setOnClickListener(v -> {
            // A null recorder is the idle state; a failed start also resets it to null, so the
            // next tap tries again.
            if (recorder == null)
                startRecording();
            else
                stopRecording();
        });
    }

    private int quality() {
        String quality = getIntent().getStringExtra("quality");
        // Any value other than "low" or "medium", including a missing extra, falls through to high
        // quality.
        if ("low".equals(quality))
            return CamcorderProfile.QUALITY_CIF;
        if ("medium".equals(quality))
            return CamcorderProfile.QUALITY_480P;
        return CamcorderProfile.QUALITY_HIGH;
    }

    private void startRecording() {
        File folder = new File(Commons.getInstance().getVideoRecordPath());
        folder.mkdirs();
        // The name uses System.currentTimeMillis(), so each recording gets its own file in the
        // folder.
        filePath = new File(folder, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs the sources set before setProfile, and setProfile before prepare
            // and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(quality());
            // The profile's format is overridden so the output matches the .mp4 name.
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            recorder.setProfile(profile);
            recorder.setOutputFile(filePath);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText("Stop");
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            Toast.makeText(this, "Unable to record video", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        // The caller receives the path of the file just written under "file_path".
        setResult(RESULT_OK, new Intent().putExtra("file_path", filePath));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
