// Stand-in for the ExoPlayerHelper library's net.alexandroid.utils.exoplayerhelper.ExoPlayerListener
// (the library is not served): the player events ExoPlayerHelper reports.
package net.alexandroid.utils.exoplayerhelper;

public interface ExoPlayerListener {
    void onTracksChanged(int videoWidth, int videoHeight, boolean sizeChanged);

    void onPlayerPlaying(int window);

    void onPlayerPaused(int window);

    void onPlayerError(String error);

    void onPlayerStateIdle(int window);

    void onPlayerStateEnded(int window);

    void onPlayerBuffering(int window);

    void onMuteStateChanged(boolean isMuteOn);

    void onVideoTapped();

    void onLoadingStatusChanged(boolean isLoading, long loadedDuration, int percentsBufferedTo);

    void onFullScreenBtnTap();

    /** Returning true consumes the tap: the helper then does not start playback itself. */
    boolean onPlayBtnTap();

    /** Returning true consumes the tap: the helper then does not pause playback itself. */
    boolean onPauseBtnTap();

    void createExoPlayerCalled(boolean wasInstanceCreated);

    void releaseExoPlayerCalled();

    void onVideoResumeDataLoaded(int currentWindow, long playbackPosition, boolean playWhenReady);
}
