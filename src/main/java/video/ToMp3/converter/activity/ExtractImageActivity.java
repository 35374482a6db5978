/*
 * Shows a looping preview of the video whose path arrives in the "iPath" extra and lets the user
 * save frames from it into a named folder. onCreate reads the path and builds the ad and progress
 * helpers before setOnClick wires the player, seek bar, rename sheet and extract button, because
 * those handlers use them. The onEverySecond runnable and the seek bar listener keep the bar and
 * playback in step in both directions. An extract tap is throttled, pauses playback, waits for the
 * interstitial ad, then hands a frame-extraction command to ProgressDialog.CommandDialog.
 */
package video.ToMp3.converter.activity;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.R;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

/**
 * Plays the video passed in the "iPath" extra on a loop and extracts one JPEG per second of it
 * into a folder named by the output name field on a tap of the extract button.
 */
public class ExtractImageActivity extends AppCompatActivity implements  MediaPlayer.OnCompletionListener {
    public AdmobAds admobAds;

    /**
     * Starts the finished player again, so playback resumes from the beginning once it reaches the
     * end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.start();
    }

    private ImageView ivPlay;
    private EditText txtOutputName;
    public MaterialCardView btnExtract;
    private MaterialCardView backPress;
    public ProgressDialog progressDialog;
    public VideoView videoView;
    public SeekBar seekBar;
    private String vPath;

    /**
     * Holds the SystemClock.elapsedRealtime() value of the last accepted extract tap; it starts at
     * 0, so the first tap always passes.
     */
    private long mLastClickTime = 0;
    private ImageView ivEditName;

    /**
     * The millisecond timestamp gives a new default folder name each time the screen is built,
     * unless the user renames it.
     */
    public String getnerateName() {
        return "EXTRACT_" + System.currentTimeMillis();
    }
    // Keeps the seek bar in step with playback while the video is playing
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }
            // The chain re-posts itself only while playing, so a pause ends it and the play button
            // must call run() again to restart it.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }
        }
    };
    private void initView() {
        backPress = findViewById(R.id.backPress);
        videoView = findViewById(R.id.videoView);
        ivPlay = findViewById(R.id.ivPlay);
        seekBar = findViewById(R.id.seekBar);
        ivEditName = findViewById(R.id.ivEditName);
        btnExtract = findViewById(R.id.btnExtract);
        txtOutputName = findViewById(R.id.txtOutputName);
    }
    private void setOnClick() {
        txtOutputName.setText(getnerateName());
        if(vPath!=null) {
            videoView.setVideoURI(Uri.parse(vPath));
        }

        // VideoView begins playback once the source is prepared, so the listener set on the next
        // line still fires for this source.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                // Duration and current position are both in milliseconds, so
                // setProgress(getCurrentPosition()) maps directly onto this range.
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(onEverySecond, 1000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without this check, the programmatic setProgress calls from onEverySecond would
                // also call seekTo and make playback stutter.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    // The icon shows the action the next tap will perform: play while paused,
                    // pause while playing.
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_play));
                    videoView.pause();
                    return;
                }
                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_pause));
                videoView.start();
                // Restarts the progress-update chain that stopped when playback was paused.
                onEverySecond.run();

            }
        });
        btnExtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps less than one second after the last accepted one; for example, taps
                // at 5000 ms and 5600 ms give a difference of 600, so the second tap is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                videoView.pause();
                admobAds.showInterstitialAdsWithNext(ExtractImageActivity.this,ExtractImageActivity.this, () -> {
                    // getDuration returns "" when the file can't be read and null when it has no
                    // duration; with no path or no duration nothing is extracted.
                    String duration = vPath == null ? null : getDuration(new File(vPath));
                    if (TextUtils.isEmpty(duration)) {
                        Toast.makeText(ExtractImageActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Frames go under the app-specific external directory "<app_name>/FRAME", in
                    // a subfolder named by the output name field (EXTRACT_<millis> unless renamed).
                    File frameRoot = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name) + "/FRAME").toString());
                    if (!frameRoot.exists()) {
                        frameRoot.mkdirs();
                    }
                    File outputFolder = new File(frameRoot, txtOutputName.getText().toString());
                    if (!outputFolder.exists()) {
                        outputFolder.mkdirs();
                    }
                    // The %03d pattern makes files numbered IMG_001.jpg, IMG_002.jpg and so on.
                    File framePattern = new File(outputFolder, "IMG_%03d.jpg");
                    // The metadata duration is a millisecond string, for example "12500" becomes
                    // 12500.0f.
                    float durationMs = Float.parseFloat(duration);
                    // The arguments are in ffmpeg command-line form: "-r 1/1" takes one frame per
                    // second of video, and "-q:v 2" sets high JPEG quality.
                    progressDialog.CommandDialog(new String[]{"-i", progressDialog.getNewPath(getVPath(ExtractImageActivity.this)), "-r", "1/1", "-q:v", "2", framePattern.getAbsolutePath()}, "Extract", durationMs, outputFolder.getAbsolutePath());

                });
            }
        });
    }
    private static String getVPath(ExtractImageActivity extractImageActivity) {
        return extractImageActivity.vPath;
    }

    /**
     * Returns the duration metadata string in milliseconds, or "" if the source cannot be opened
     * or read; the retriever is released in every case.
     */
    public String getDuration(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return "";
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void showRenameDialog() {
        View view = LayoutInflater.from(ExtractImageActivity.this).inflate(R.layout.bottom_text_rename_dialog, null);
        BottomSheetDialog  bottomSheetDialog = new BottomSheetDialog(ExtractImageActivity.this, R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        EditText edRename = view.findViewById(R.id.edRename);
        FrameLayout lCancelRename = view.findViewById(R.id.lcancelRename);
        FrameLayout lSaveRename = view.findViewById(R.id.lSaveRename);
        lCancelRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        lSaveRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String edString = edRename.getText().toString();
                // A blank or whitespace-only entry keeps the current name, while other text is
                // stored untrimmed, so " clip " keeps its spaces in the folder name.
                if (!edString.trim().isEmpty()) {
                    getTxtOutputName(ExtractImageActivity.this).setText(edString);
                }
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    private static EditText getTxtOutputName(ExtractImageActivity extractImageActivity) {
        return extractImageActivity.txtOutputName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_image);
        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        progressDialog = new ProgressDialog(this);
        // Read before setOnClick, which sets the video URI only when this value is non-null.
        vPath = getIntent().getStringExtra("iPath");
        initView();
        setOnClick();
    }

    @Override
    public void onResume() {
        Log.e("resume", "videoplayer");
        // Moves playback to 1 ms on every resume, including the first one after onCreate.
        videoView.seekTo(1);
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Closes the screen directly without calling the superclass handler.
        finish();
    }



}
