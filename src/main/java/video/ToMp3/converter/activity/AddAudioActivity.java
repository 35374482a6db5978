/*
 * Replaces a video's soundtrack with a track the user picks. onCreate reads the video path and
 * wires the views. The audio button starts AudioListActivity for a result, and onActivityResult
 * stores the returned path in aPath. Save refuses to run until aPath is set, then waits for the
 * AdmobAds next() callback. There it builds an ffmpeg command and hands it to
 * ProgressDialog.CommandDialog with the video's length and the output path.
 */
package video.ToMp3.converter.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import java.io.File;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.R;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

/**
 * Shows the video whose path arrives as the "iPath" extra; the track picked in AudioListActivity
 * replaces its sound in a new mp4 in this app's external files folder.
 */
public class AddAudioActivity extends AppCompatActivity {
    private MaterialCardView backPress, btnAddAudio, btnSave;
    private ImageView ivPlay;
    private VideoView videoView;
    private TextView txtAudioName;
    public ProgressDialog progressDialog;
    public AdmobAds admobAds;

    /**
     * vPath comes from the launching intent. aPath stays null until a track comes back, which is
     * how the save button knows none was picked.
     */
    private String vPath, aPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);

        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        vPath = getIntent().getStringExtra("iPath");
        progressDialog = new ProgressDialog(this);

        initView();
        setOnClick();
    }

    private void initView() {
        backPress = findViewById(R.id.backPress);
        btnAddAudio = findViewById(R.id.btnAddAudio);
        btnSave = findViewById(R.id.btnSave);
        ivPlay = findViewById(R.id.ivPlay);
        videoView = findViewById(R.id.videoView);
        txtAudioName = findViewById(R.id.txtAudioName);

        videoView.setVideoURI(Uri.parse(vPath));
        // Seeking to 1 ms gives the view a frame to show before playback starts.
        videoView.seekTo(1);
    }

    private void setOnClick() {
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the next tap will do: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.exo_icon_play);
                    videoView.pause();
                } else {
                    ivPlay.setImageResource(R.drawable.exo_icon_pause);
                    videoView.start();
                }
            }
        });

        btnAddAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AudioListActivity.class);
                intent.putExtra("from", "AddAudio");
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aPath == null) {
                    Toast.makeText(getApplicationContext(), "Please select audio", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Playback stops before the ad and the conversion dialog appear.
                videoView.pause();

                // Everything below runs only when AdmobAds calls next(), not directly on the
                // click.
                admobAds.showInterstitialAdsWithNext(AddAudioActivity.this, AddAudioActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        File folder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
                        // The folder is created on first use; mkdirs also builds any missing
                        // parents.
                        if (!folder.exists()) folder.mkdirs();

                        // The millisecond timestamp gives each save its own name; otherwise -y
                        // would let ffmpeg overwrite an earlier file with the same name.
                        File f = new File(folder, generateName() + ".mp4");
                        String outPath = f.getAbsolutePath();
                        // Duration in milliseconds, read from the source video as text and parsed
                        // to a float; a 12.345 s clip gives 12345.0.
                        float totDur = Float.parseFloat(getDuration(new File(vPath)));

                        // The video's picture as it is, the track's sound in its place, cut to the
                        // shorter of the two.
                        String[] cmd = {"-y", "-i", vPath, "-i", aPath,
                                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac", "-shortest", outPath};
                        // The type label, the source length in milliseconds and the output path go
                        // to CommandDialog along with the arguments.
                        progressDialog.CommandDialog(cmd, "Video", totDur, outPath);
                    }
                });
            }
        });

        backPress.setOnClickListener(v -> finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data or a result other than RESULT_OK, leaving any earlier
        // choice in aPath.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            aPath = data.getStringExtra("iPath");
            // Only the file name is shown; the full path stays in aPath for the command.
            txtAudioName.setText(new File(aPath).getName());
        }
    }

    /**
     * Returns the duration in milliseconds as text, or an empty string if the file cannot be read.
     */
    public String getDuration(File file) {
        // Any failure while reading, including a missing or unreadable file, ends in the catch
        // branch instead of throwing.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getPath());
            return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return "";
        }
    }

    public String generateName() {
        // Example: ADD_AUDIO_ followed by the current epoch milliseconds.
        return "ADD_AUDIO_" + System.currentTimeMillis();
    }
}
