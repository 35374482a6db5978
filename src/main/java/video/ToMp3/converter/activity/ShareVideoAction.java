/*
 * Ad-step callback that shares the held activity's current outputPath, which names the Downloads
 * copy whenever copying succeeded.
 */
package video.ToMp3.converter.activity;

import video.ToMp3.converter.admobads.AdmobAds;

public class ShareVideoAction implements AdmobAds.PerformAction {

    public final CompletedActivity activity;

    public ShareVideoAction(CompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void next() {
        activity.shareVideo(activity.outputPath);
    }
}
