/*
 * Routes a tap on its view to the held activity's back-press handling, so the view acts like the
 * system back key.
 */
package app.listeners;

import android.view.View;

import video.ToMp3.converter.activity.WabViewActivity;

public final class BackClickListener implements View.OnClickListener {
    public final WabViewActivity activity;

    public BackClickListener(WabViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
