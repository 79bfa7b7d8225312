package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderen.livewallpaper.tb_wallpaper.R;

/**
 * Small helpers shared by the screens.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The app's one preferences file.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        // This matches the file name Android uses for default shared preferences, so both routes
        // read and write the same values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns object as clazz, or null when it is not an instance of clazz (null included).
     */
    public static <T> T castOrNull(Object object, Class<T> clazz) {
        // isInstance is false for null, so a null object returns null without a cast.
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * Drawable shown while an image loads.
     */
    public static int getPlaceHolderRes() {
        return R.drawable.placeholder;
    }
}
