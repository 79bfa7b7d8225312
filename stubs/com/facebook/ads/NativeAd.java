/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): a native ad
 * with no content; no ads are loaded or shown.
 */
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {

    /**
     * Always null here; the real SDK returns the loaded ad's texts.
     */
    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /** Displays nothing: there is no ad image. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /** Sets nothing up: there is no ad to click. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** An ad image. */
    public static class Image {
    }
}
