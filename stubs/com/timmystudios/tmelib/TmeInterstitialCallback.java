/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): interstitial
 * callback; since no ad is shown, only onClosed is ever called.
 */
package com.timmystudios.tmelib;

public abstract class TmeInterstitialCallback {
    public void onClosed() {
    }
}
