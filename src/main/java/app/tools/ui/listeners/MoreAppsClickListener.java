/*
 * Click handler that sends an ACTION_VIEW intent for the Play Store details page of the running
 * app's own package name. The system then picks a browser or store app to show it.
 */
package app.tools.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import video.ToMp3.converter.activity.MainActivity;

public final class MoreAppsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MoreAppsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Opens the app's store page, which lists the maker's other apps.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
