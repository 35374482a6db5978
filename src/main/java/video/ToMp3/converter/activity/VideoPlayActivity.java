/*
 * Plays one video, whose path arrives in the "URL" extra, through an ExoPlayerHelper attached to
 * the PlayerView, and shows the file's name above it. The helper is built and prepared once in
 * onCreate. After that, onStart forwards to its start hook, while onStop, onDestroy and the back
 * key forward to its stop hook. Every player and thumbnail callback is empty, so player events
 * change nothing on screen, and the two tap callbacks return false.
 */
package video.ToMp3.converter.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper;
import net.alexandroid.utils.exoplayerhelper.ExoPlayerListener;
import net.alexandroid.utils.exoplayerhelper.ExoThumbListener;

import video.ToMp3.converter.R;

public class VideoPlayActivity extends AppCompatActivity implements ExoPlayerListener, ExoThumbListener {

    private VideoView myVideoView;
    public PlayerView playerView;
    private ProgressBar progressBar;
    private MediaController mediaControls;
    /**
     * Starts as "" and is replaced by the URL extra whenever an intent is present.
     */
    private String videoPath = "";
    private TextView txtFileName;
    /**
     * Created once in onCreate. The lifecycle methods null-check it before forwarding.
     */
    private ExoPlayerHelper mExoPlayerHelper;
    private MaterialCardView backPress;

    /**
     * Stops the player before finishing so playback halts at once rather than waiting for
     * onStop.
     */
    @Override
    public void onBackPressed() {
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityStop();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        myVideoView = findViewById(R.id.video_view);
        playerView = findViewById(R.id.exoPlayerView);
        progressBar = findViewById(R.id.progressBar);
        txtFileName = findViewById(R.id.txtFileName);
        backPress = findViewById(R.id.backPress);
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("URL");
        }

        // Looping, no autoplay, and restoring from savedInstanceState, with visible controls, a
        // white progress bar, and fullscreen and mute buttons. Events are sent back to this
        // activity, which also receives the thumbnail view.
        mExoPlayerHelper = new ExoPlayerHelper.Builder(VideoPlayActivity.this, playerView)
                .setVideoUrls(videoPath)
                .setRepeatModeOn(true)
                .setAutoPlayOn(false)
                .addSavedInstanceState(savedInstanceState)
                .setUiControllersVisibility(true)
                .addProgressBarWithColor(getResources().getColor(R.color.white))
                .setFullScreenBtnVisible()
                .addMuteButton(false, false)
                .setMuteBtnVisible()
                .setExoPlayerEventsListener(this)
                .setThumbImageViewEnabled(this)
                .createAndPrepare();
        // Only the last path segment is shown; for example, "/a/b/clip.mp4" shows "clip.mp4".
        txtFileName.setText(new File(videoPath).getName());
        // Unlike onBackPressed, this button only finishes, and the helper's stop then arrives
        // through onStop.
        backPress.setOnClickListener(view -> {
            VideoPlayActivity.this.finish();
        });

    }

    /**
     * This callback and the listener callbacks below it are empty, so the helper's reports have no
     * effect on this screen.
     */
    @Override
    public void onTracksChanged(
            int videoWidth,
            int videoHeight,
            boolean sizeChanged
    ) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPlayerPlaying(int window) {

    }

    @Override
    public void onPlayerPaused(int window) {

    }

    @Override
    public void onPlayerError(String error) {

    }

    @Override
    public void onPlayerStateIdle(int window) {

    }

    @Override
    public void onPlayerStateEnded(int window) {

    }

    @Override
    public void onPlayerBuffering(int window) {

    }

    @Override
    public void onMuteStateChanged(boolean isMuteOn) {

    }

    @Override
    public void onVideoTapped() {

    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading, long loadedDuration, int percentsBufferedTo) {

    }

    @Override
    public void onFullScreenBtnTap() {

    }

    @Override
    public boolean onPlayBtnTap() {
        return false;
    }

    @Override
    public boolean onPauseBtnTap() {
        return false;
    }

    @Override
    public void createExoPlayerCalled(boolean wasInstanceCreated) {

    }

    @Override
    public void releaseExoPlayerCalled() {

    }

    @Override
    public void onVideoResumeDataLoaded(int currentWindow, long playbackPosition, boolean playWhenReady) {

    }

    /**
     * The player freed in onStop is prepared again here; the first start after onCreate finds it
     * ready and changes nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityStart();
        }
    }

    /**
     * Pairs with onStart: each stop here is matched by a start when the screen becomes visible
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityStop();
        }
    }

    /**
     * Forwards the stop once more when the activity is destroyed, guarded by the same null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExoPlayerHelper != null) {
            mExoPlayerHelper.onActivityStop();
        }
    }


    @Override
    public void onThumbImageViewReady(ImageView thumbImageView) {

    }
}
