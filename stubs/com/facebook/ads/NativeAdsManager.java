/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): the members that
 * OtherApps calls; it holds no ads, so there is never a native ad to hand on.
 */
package com.facebook.ads;

public class NativeAdsManager {

    /**
     * Always 0 here; the real manager counts the ads it has loaded.
     */
    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
