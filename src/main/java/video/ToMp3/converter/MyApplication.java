/*
 * Configures Mobile Ads at process start with a test-device list, then builds an app-wide AdmobAds
 * that honours the stored remove-ads choice and starts its app-open ads.
 */
package video.ToMp3.converter;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class MyApplication extends Application {

    public AdmobAds admobAds;


    @Override
    public void onCreate() {
        super.onCreate();

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // Applies to ad requests made after this call, so it runs before AdmobAds is created.
        MobileAds.setRequestConfiguration(configuration);

        admobAds = new AdmobAds(getApplicationContext(), new AppPref(getApplicationContext()).getRemoveAdsStatus());
        admobAds.activeOpenAds(MyApplication.this);
    }
}
