/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): banner callback;
 * since no ad is loaded, only onError is ever called.
 */
package com.timmystudios.tmelib;

public abstract class TmeBannerCallback {
    public void onReady() {
    }

    public void onError() {
    }
}
