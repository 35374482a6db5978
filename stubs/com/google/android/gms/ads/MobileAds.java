// Stand-in for play-services-ads' com.google.android.gms.ads.MobileAds (not served): keeps the
// process-wide RequestConfiguration; there is no ad service behind it.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
