package com.pelderen.livewallpaper;

import android.content.Context;

import java.io.File;

/**
 * The app's image cache folder.
 */
public class CachedImages {

    /**
     * Creates the "images" folder in the cache dir if it is missing.
     */
    public static void init(Context context) {
        // The folder sits in the cache dir, where the system may remove files when space runs low.
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) {
            // mkdirs also creates missing parents; whether it succeeded is not checked here.
            dir.mkdirs();
        }
    }
}
