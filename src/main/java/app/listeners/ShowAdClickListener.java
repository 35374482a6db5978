/*
 * Quiets the completed screen before an interstitial ad. A tap stops the audio player if it is
 * playing and pauses the video view, then has admobAds show the ad with a share step to follow.
 */
package app.listeners;

import android.view.View;

import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.ShareVideoAction;

public final class ShowAdClickListener implements View.OnClickListener {
    public final CompletedActivity activity;

    public ShowAdClickListener(CompletedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.stop();
        }
        // The video is paused rather than stopped, so VideoView keeps its position.
        if (activity.videoView != null && activity.videoView.isPlaying()) {
            activity.videoView.pause();
        }
        // This differs from the other ad listener only in this action: ShareVideoAction.
        activity.admobAds.showInterstitialAdsWithNext(activity, activity, new ShareVideoAction(activity));
    }
}
