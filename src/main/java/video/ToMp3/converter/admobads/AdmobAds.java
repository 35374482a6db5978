/*
 * Offers ad hooks that screens call around their actions; none of them loads or shows anything.
 * Screens build one instance each, using AppPref's remove-ads flag, and the constructor keeps that
 * flag and the context, but no method here reads them.
 */
package video.ToMp3.converter.admobads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

/**
 * Plain stand-in for the ad service, which does not exist here: no ad is ever loaded or shown.
 * showInterstitialAdsWithNext runs next() at once, native-ad slots (TemplateView) stay hidden, and
 * activeOpenAds shows nothing.
 */
public class AdmobAds {

    /**
     * What to do once the ad step is over.
     */
    public interface PerformAction {
        void next();
    }

    public Context context;
    public boolean removeAdsStatus;

    public AdmobAds(Context context, boolean removeAdsStatus) {
        this.context = context;
        this.removeAdsStatus = removeAdsStatus;
    }

    public void showInterstitialAdsWithNext(Context context, Activity activity, PerformAction performAction) {
        performAction.next();
    }

    /**
     * count and placeholder are not read, and a null templateView is allowed.
     */
    public void nativeAdsLoadAdvanceMultipleQueueAds(int count, View placeholder, TemplateView templateView) {
        if (templateView != null) {
            templateView.setVisibility(View.GONE);
        }
    }

    public void activeOpenAds(Application application) {
    }
}
