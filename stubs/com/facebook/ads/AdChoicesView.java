/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): an empty
 * AdChoices view.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    /**
     * Ignores the ad; the real view shows the AdChoices icon for it.
     */
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
