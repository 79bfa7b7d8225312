/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): an empty
 * media view; no ad media is shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows nothing: there is no ad media. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
