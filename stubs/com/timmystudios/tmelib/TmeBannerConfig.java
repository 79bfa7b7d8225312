/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): banner request
 * settings.
 */
package com.timmystudios.tmelib;

import android.view.ViewGroup;

public class TmeBannerConfig {
    private TmeBannerCallback callback;

    public TmeBannerConfig setLocation(String location) {
        return this;
    }

    public TmeBannerConfig setContainer(ViewGroup container) {
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        this.callback = callback;
        return this;
    }

    public TmeBannerCallback getCallback() {
        return callback;
    }
}
