/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): banner request
 * settings.
 */
package com.timmystudios.tmelib;

import android.view.ViewGroup;

public class TmeBannerConfig {
    private String location;
    private ViewGroup container;
    private TmeBannerCallback callback;

    public TmeBannerConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeBannerConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        this.callback = callback;
        return this;
    }

    public TmeBannerCallback getCallback() {
        return callback;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public String getLocation() {
        return location;
    }
}
