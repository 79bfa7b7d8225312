/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): no ad network
 * is reached, so every load ends in a "No fill" error.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Reports a "No fill" error to the listener at once. */
    public void loadAds() {
        if (listener != null) {
            listener.onAdError(new AdError(1001, "No fill"));
        }
    }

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
