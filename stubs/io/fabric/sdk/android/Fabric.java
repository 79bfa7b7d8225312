/*
 * Stand-in for the Fabric SDK (not served by any registry): starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores the context and kits and returns a new object on each call, unlike Fabric, which
     * initializes the given kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
