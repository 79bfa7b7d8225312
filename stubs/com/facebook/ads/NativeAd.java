/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): a native ad
 * with no content; no ads are loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NativeAd {
    private final Context context;
    private final String placementId;
    private String adCallToAction;
    private String adTitle;
    private String adSubtitle;
    private Image adIcon;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdSubtitle() {
        return adSubtitle;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    /** Loads the image's URL into the view with Picasso, when there is one. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null && image.getUrl() != null && view != null) {
            Picasso.with(view.getContext()).load(image.getUrl()).into(view);
        }
    }

    /** Sets nothing up: there is no ad to click. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** An ad image. */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
