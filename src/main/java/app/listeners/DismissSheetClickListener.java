/*
 * Closes a bottom sheet shown over the completed screen. A tap stops the activity's media player
 * if it is playing, drops every pending callback on the activity's handler, and then dismisses the
 * sheet if it is still on screen.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.activity.CompletedActivity;

public final class DismissSheetClickListener implements View.OnClickListener {
    public final CompletedActivity activity;
    public final BottomSheetDialog sheet;

    public DismissSheetClickListener(CompletedActivity activity, BottomSheetDialog sheet) {
        this.activity = activity;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        // The player is stopped only while it is playing, and the null check covers a player that
        // is null.
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.stop();
        }
        // The seek-bar updates end with the sheet.
        activity.handler.removeCallbacksAndMessages(null);
        if (sheet != null && sheet.isShowing()) {
            sheet.dismiss();
        }
    }
}
