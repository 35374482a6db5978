/*
 * Ad-step callback that opens MyCreationActivity and finishes the held CompletedActivity, so going
 * back doesn't return to the result screen.
 */
package video.ToMp3.converter.activity;

import android.content.Intent;

import video.ToMp3.converter.admobads.AdmobAds;

public class OpenMyCreationAction implements AdmobAds.PerformAction {

    public final CompletedActivity activity;

    public OpenMyCreationAction(CompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void next() {
        activity.startActivity(new Intent(activity, MyCreationActivity.class));
        activity.finish();
    }
}
