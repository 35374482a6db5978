/*
 * Lets the user trim a video to a range of whole seconds and run one of four jobs on it, chosen by
 * the "from" extra: plain cut, horizontal mirror, speed change or GIF. onCreate first checks that
 * the file exists, then sets up the views, the player, the range bar and the click handlers in
 * that order. The range bar listener keeps lastMinValue and lastMaxValue current and seeks the
 * player to the start handle. Done pauses playback, goes through the ad step and calls startJob,
 * which builds an encoder argument list from those two values and passes it, with the expected
 * output length, to ProgressDialog.CommandDialog.
 */
package video.ToMp3.converter.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.Locale;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Player.VideoPlayer;
import video.ToMp3.converter.R;
import video.ToMp3.converter.TrimmerUtil.TrimmerUtils;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

/**
 * Plays a video and lets the user pick a time range, then runs the job named by "from" on it:
 * Cut (the range as mp4), Mirror (flipped left to right), Motion (slower or faster, picture and
 * sound together) or GIF (an animated .gif).
 */
public class MotionVideoActivity extends AppCompatActivity {
    private VideoPlayer videoPlayer;
    private CrystalRangeSeekbar seekbar;
    private TextView txtStartDuration, txtEndDuration, txtToolBar;
    private MaterialCardView backPress, ivDone;
    private ImageView imagePlayPause;
    private RadioGroup speedGroup;
    /**
     * For which, any value other than Cut, Mirror or Motion falls to the GIF branch, both in
     * initView and in startJob.
     */
    private String vPath, which;
    /**
     * Seconds; both start at 0 and change only in the range bar listener.
     */
    private long totalDuration, lastMinValue = 0, lastMaxValue = 0;
    /**
     * Set only by playPause, so onStart resumes playback only if the user last pressed play; the
     * autoplay in initPlayer leaves it false.
     */
    private boolean isVideoPlaying = false;
    public ProgressDialog progressDialog;
    public AdmobAds admobAds;
    /**
     * Time of the last accepted Done tap, from elapsedRealtime, used for the one-second guard.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_video);
        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        progressDialog = new ProgressDialog(this);
        vPath = getIntent().getStringExtra("trim_video_uri");
        which = getIntent().getStringExtra("from");
        // A missing file ends onCreate here, so the player, range bar and handlers are never set
        // up.
        if (!new File(vPath).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
        initPlayer();
        setUpSeekBar();
        setOnClick();
    }

    private void initView() {
        backPress = findViewById(R.id.backPress);
        ivDone = findViewById(R.id.ivDone);
        imagePlayPause = findViewById(R.id.ivPlay);
        seekbar = findViewById(R.id.range_seek_bar);
        txtStartDuration = findViewById(R.id.txt_start_duration);
        txtEndDuration = findViewById(R.id.txt_end_duration);
        txtToolBar = findViewById(R.id.txtToolBar);
        speedGroup = findViewById(R.id.speedGroup);
        if (which.equals("Cut")) {
            txtToolBar.setText("Cut Video");
        } else if (which.equals("Mirror")) {
            txtToolBar.setText("Mirror Video");
        } else if (which.equals("Motion")) {
            txtToolBar.setText("Slow / Fast Motion");
            speedGroup.setVisibility(View.VISIBLE);
        } else {
            txtToolBar.setText("Video to GIF");
        }
    }

    private void initPlayer() {
        // The player can draw only once the surface exists, so the display is attached in
        // surfaceCreated, while the media source is set and playback started straight away.
        videoPlayer = new VideoPlayer(this);
        ((SurfaceView) findViewById(R.id.videoView)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                videoPlayer.getPlayer().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        videoPlayer.initMediaSource(this, vPath);
        videoPlayer.play(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isVideoPlaying) videoPlayer.play(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // videoPlayer stays null when onCreate stopped early on a missing file, hence the null
        // checks here and in onDestroy.
        if (videoPlayer != null) videoPlayer.play(false);
    }

    @Override
    public void onDestroy() {
        if (videoPlayer != null) videoPlayer.release();
        super.onDestroy();
    }

    private void playPause() {
        // Toggles from the player's own state rather than the flag, so the icon stays right even
        // after onStop paused the player.
        isVideoPlaying = !videoPlayer.isPlaying();
        videoPlayer.play(isVideoPlaying);
        imagePlayPause.setImageDrawable(getResources().getDrawable(isVideoPlaying ? R.drawable.pause : R.drawable.play));
    }

    private void setUpSeekBar() {
        // Whole seconds, like the range bar's values.
        totalDuration = TrimmerUtils.getDuration(this, android.net.Uri.parse(vPath));
        seekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            // Seeks only when the start handle moved, so dragging the end handle leaves playback
            // where it is; for example, minValue 12 seeks to 12000 ms.
            if (lastMinValue != (long) minValue) videoPlayer.seekTo((int) ((long) minValue * 1000L));
            lastMinValue = (long) minValue;
            lastMaxValue = (long) maxValue;
            txtStartDuration.setText(TrimmerUtils.formatSeconds((long) minValue));
            txtEndDuration.setText(TrimmerUtils.formatSeconds((long) maxValue));
        });
        // The bar's maximum and the right handle both start at the full length, so the default
        // range is the whole video; setGap(1) keeps at least one second between the handles.
        seekbar.setMaxValue(totalDuration).setMaxStartValue(totalDuration).setGap(1).apply();
    }

    private void setOnClick() {
        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imagePlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });
        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted one are dropped, so a double tap starts
                // only one job.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Playback stops before the ad step and the job begin.
                videoPlayer.play(false);
                admobAds.showInterstitialAdsWithNext(MotionVideoActivity.this, MotionVideoActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        startJob();
                    }
                });
            }
        });
    }

    /**
     * Builds the command for the chosen range and hands it to the progress sheet. "-ss" and "-t"
     * before "-i" read only the range from the input, so a slowed range is not cut short.
     */
    private void startJob() {
        // Output goes to an app-specific external folder named after the app; mkdirs creates it on
        // first use.
        final File root = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
        if (!root.exists()) root.mkdirs();
        // Start and length are whole seconds for -ss and -t, and timeDuration is the same length
        // in milliseconds for the progress sheet; for example, handles at 5 and 20 give "-ss 5 -t
        // 15" and 15000 ms.
        String mTIME = String.valueOf(lastMinValue);
        String mTIMEDURATION = String.valueOf(lastMaxValue - lastMinValue);
        float timeDuration = (lastMaxValue - lastMinValue) * 1000f;
        String input = progressDialog.getNewPath(vPath);
        String mode = "mp4";
        String[] filters;
        String mDestFileName;
        if (which.equals("Cut")) {
            mDestFileName = new File(root, "VIDEO_CUT_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            filters = new String[]{};
        } else if (which.equals("Mirror")) {
            mDestFileName = new File(root, "VIDEO_MIRROR_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            filters = new String[]{"-vf", "hflip"};
        } else if (which.equals("Motion")) {
            mDestFileName = new File(root, "VIDEO_MOTION_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // setpts stretches or shortens the picture and atempo the sound by the same factor, so
            // they stay together; the output lasts the range's length divided by the speed.
            float speed = Float.parseFloat((String) findViewById(speedGroup.getCheckedRadioButtonId()).getTag());
            filters = new String[]{"-filter:v", String.format(Locale.US, "setpts=PTS/%.2f", speed), "-filter:a", String.format(Locale.US, "atempo=%.2f", speed)};
            timeDuration = timeDuration / speed;
        } else {
            mDestFileName = new File(root, "VIDEO_GIF_" + System.currentTimeMillis() + ".gif").getAbsolutePath();
            // Ten frames per second at 320 px wide, where -1 lets the height follow the aspect
            // ratio; mode "GIF" tells the progress sheet what kind of output it gets.
            filters = new String[]{"-vf", "fps=10,scale=320:-1"};
            mode = "GIF";
        }
        // -y lets the command overwrite an existing output file.
        String[] head = {"-y", "-ss", mTIME, "-t", mTIMEDURATION, "-i", input};
        // Laid out as head, then filters, then the destination last; for example, Mirror gives 7 +
        // 2 + 1 = 10 entries.
        String[] complexCommand = new String[head.length + filters.length + 1];
        System.arraycopy(head, 0, complexCommand, 0, head.length);
        System.arraycopy(filters, 0, complexCommand, head.length, filters.length);
        complexCommand[complexCommand.length - 1] = mDestFileName;
        progressDialog.CommandDialog(complexCommand, mode, timeDuration, mDestFileName);
    }
}
