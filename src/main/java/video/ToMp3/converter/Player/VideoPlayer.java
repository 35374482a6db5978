/*
 * Wraps a MediaPlayer with an asynchronous prepare, a remembered play request and a main-thread
 * polling loop. initMediaSource starts preparation. onPrepared marks the player ready, reports the
 * first position and applies the last play() request. While playing, updateProgress reposts itself
 * to feed the listener. The prepared flag guards calls into the player before preparation and
 * after release.
 */
package video.ToMp3.converter.Player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one local video with the platform MediaPlayer. The picture goes to whatever surface the
 * view given getPlayer() sets; the listener hears the position in milliseconds, first once the
 * video is prepared and then every few hundred milliseconds while it plays.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener {

    public interface OnProgressUpdateListener {
        void onProgressUpdate(long currentPosition, long duration, long bufferedPosition);

        void onFirstTimeUpdate(long currentPosition, long duration);
    }

    /**
     * Polling period in milliseconds between progress reports.
     */
    private static final long UPDATE_INTERVAL = 200;

    private final MediaPlayer player;
    /**
     * Bound to the main looper, so listener calls arrive on the UI thread whichever thread calls
     * play().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressUpdateListener updateListener;
    private boolean prepared;
    private boolean playWhenReady;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (!prepared) return;
            long duration = player.getDuration();
            // A local file is all there, so the buffered position is the end.
            if (updateListener != null)
                updateListener.onProgressUpdate(player.getCurrentPosition(), duration, duration);
            // The loop stops by itself once playback pauses or completes; play(true) starts it
            // again.
            if (player.isPlaying()) handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public VideoPlayer(Context context) {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void initMediaSource(Context context, String path) {
        try {
            player.setDataSource(context, Uri.parse(path));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setUpdateListener(OnProgressUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (updateListener != null)
            updateListener.onFirstTimeUpdate(player.getCurrentPosition(), player.getDuration());
        // Carries out a play() call made before preparation; with none made, playWhenReady is
        // false and nothing starts.
        play(playWhenReady);
    }

    /**
     * Starts or pauses playback. Before the video is prepared it only records the wish, which
     * onPrepared then carries out.
     */
    public void play(boolean play) {
        playWhenReady = play;
        if (!prepared) return;
        if (play) {
            player.start();
            // Removing before posting keeps a single loop running when play(true) is called while
            // already playing.
            handler.removeCallbacks(updateProgress);
            handler.post(updateProgress);
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        // Short-circuits before touching the player while it is unprepared or released.
        return prepared && player.isPlaying();
    }

    public void seekTo(int positionMs) {
        // Seeks made before preparation are dropped, not queued the way play() requests are.
        if (prepared) player.seekTo(positionMs);
    }

    public void release() {
        // The loop is stopped and prepared cleared before release, so any later call returns at
        // its prepared check instead of reaching the released player.
        handler.removeCallbacks(updateProgress);
        prepared = false;
        player.release();
    }
}
