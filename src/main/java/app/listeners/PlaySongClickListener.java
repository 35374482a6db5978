/*
 * Plays the converted result on tap by passing the held activity and its current output path to
 * the activity's showPlaySong.
 */
package app.listeners;

import android.view.View;

import video.ToMp3.converter.activity.CompletedActivity;

public final class PlaySongClickListener implements View.OnClickListener {
    public final CompletedActivity activity;

    public PlaySongClickListener(CompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showPlaySong(activity, activity.outputPath);
    }
}
