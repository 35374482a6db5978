/*
 * Tap handler for the main screen that passes the held activity to PublicMethod.RateUs; the
 * listener itself keeps no other state.
 */
package app.listeners;

import android.view.View;

import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.function.PublicMethod;

public final class RateUsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateUsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PublicMethod.RateUs(activity);
    }
}
