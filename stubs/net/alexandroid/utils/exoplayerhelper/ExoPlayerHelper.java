// Stand-in for the ExoPlayerHelper library's net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper
// (the library and ExoPlayer are not served): plays the first URL in PlayerView's platform
// VideoView, with the platform MediaController as its play/pause/seek controls. It draws no
// full-screen or mute button and keeps no state across recreation.
package net.alexandroid.utils.exoplayerhelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.android.exoplayer2.ui.PlayerView;

public class ExoPlayerHelper {
    private final Context context;
    private final PlayerView playerView;
    private final VideoView videoView;
    private String[] videoUrls;
    private boolean repeatModeOn;
    private boolean autoPlayOn;
    private boolean uiControllersVisible;
    private boolean muteOn;
    private Integer progressBarColor;
    private ExoPlayerListener listener;
    private ExoThumbListener thumbListener;
    private ProgressBar progressBar;
    private ImageView thumbImageView;
    private MediaController controller;
    private boolean stopped, resumePlaying;
    private int resumePosition;

    private ExoPlayerHelper(Context context, PlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
        this.videoView = playerView.getVideoView();
    }

    public static class Builder {
        private final ExoPlayerHelper helper;

        public Builder(Context context, PlayerView playerView) {
            helper = new ExoPlayerHelper(context, playerView);
        }

        public Builder setVideoUrls(String... urls) {
            helper.videoUrls = urls;
            return this;
        }

        /** On: the video starts again from the beginning each time it ends. */
        public Builder setRepeatModeOn(boolean repeatModeOn) {
            helper.repeatModeOn = repeatModeOn;
            return this;
        }

        /** Off: playback waits for the controller's play button. */
        public Builder setAutoPlayOn(boolean autoPlayOn) {
            helper.autoPlayOn = autoPlayOn;
            return this;
        }

        /** Nothing to restore: this stand-in saves no playback state. */
        public Builder addSavedInstanceState(Bundle savedInstanceState) {
            return this;
        }

        public Builder setUiControllersVisibility(boolean visible) {
            helper.uiControllersVisible = visible;
            return this;
        }

        /** A spinner in the given colour shows until the video is ready. */
        public Builder addProgressBarWithColor(int color) {
            helper.progressBarColor = color;
            return this;
        }

        /** There is no full-screen button in this stand-in. */
        public Builder setFullScreenBtnVisible() {
            return this;
        }

        /** There is no mute button in this stand-in; isMuteOn starts the video without sound. */
        public Builder addMuteButton(boolean isMuteOn, boolean isMuteControlVisible) {
            helper.muteOn = isMuteOn;
            return this;
        }

        /** There is no mute button in this stand-in. */
        public Builder setMuteBtnVisible() {
            return this;
        }

        public Builder setExoPlayerEventsListener(ExoPlayerListener listener) {
            helper.listener = listener;
            return this;
        }

        /** Puts an empty image view over the video until it renders, and hands it to the listener. */
        public Builder setThumbImageViewEnabled(ExoThumbListener thumbListener) {
            helper.thumbListener = thumbListener;
            return this;
        }

        public ExoPlayerHelper createAndPrepare() {
            helper.createPlayer();
            return helper;
        }
    }

    private void createPlayer() {
        if (thumbListener != null) {
            thumbImageView = new ImageView(context);
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playerView.addView(thumbImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            thumbListener.onThumbImageViewReady(thumbImageView);
        }
        if (progressBarColor != null) {
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(progressBarColor));
            playerView.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (uiControllersVisible) {
            controller = new MediaController(context);
            videoView.setMediaController(controller);
        }
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(repeatModeOn);
            if (muteOn) mp.setVolume(0f, 0f);
            if (progressBar != null) progressBar.setVisibility(ProgressBar.GONE);
            if (listener != null) listener.onTracksChanged(mp.getVideoWidth(), mp.getVideoHeight(), true);
            if (!autoPlayOn && controller != null) controller.show(0);
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && thumbImageView != null)
                thumbImageView.setVisibility(ImageView.GONE);
            return false;
        });
        videoView.setOnCompletionListener(mp -> {
            if (listener != null) listener.onPlayerStateEnded(0);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (progressBar != null) progressBar.setVisibility(ProgressBar.GONE);
            if (listener != null) listener.onPlayerError("Cannot play video (" + what + ", " + extra + ")");
            // Handled here: VideoView shows no dialog of its own.
            return true;
        });
        videoView.setVideoPath(videoUrls[0]);
        if (listener != null) listener.createExoPlayerCalled(true);
        if (autoPlayOn) {
            videoView.start();
            if (listener != null) listener.onPlayerPlaying(0);
        }
    }

    /** Prepares the player again after onActivityStop, at the position and play state it stopped in. */
    public void onActivityStart() {
        if (!stopped) return;
        stopped = false;
        videoView.setVideoPath(videoUrls[0]);
        videoView.seekTo(resumePosition);
        if (listener != null) listener.createExoPlayerCalled(true);
        if (resumePlaying) videoView.start();
    }

    /** Stops playback and frees the player, keeping its position for onActivityStart. */
    public void onActivityStop() {
        if (controller != null) controller.hide();
        if (!stopped) {
            resumePosition = videoView.getCurrentPosition();
            resumePlaying = videoView.isPlaying();
        }
        stopped = true;
        videoView.stopPlayback();
        if (listener != null) listener.releaseExoPlayerCalled();
    }
}
