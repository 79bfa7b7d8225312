package com.pelderen.livewallpaper.analytics;

import android.util.Log;

import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;

/**
 * App events and store views; they go to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    /**
     * The constant names are the logged text, so renaming one changes what appears in the log.
     */
    public enum Event {
        REACHED_STEP_1,
        REACHED_STEP_2,
        REACHED_STEP_3,
        REACHED_STEP_4,
        CLICK_BACKGROUND,
        CLICK_KEY,
        CLICKED_APPLY_LOCKER,
        CLICK_ALLOW_WRITE_PERMISSION,
        CLICK_DENY_WRITE_PERMISSION,
        VIEW_STORE_EXTERNAL_APP,
        CLICK_PROMOTED_THEME,
    }

    public enum Param {
        NAME,
    }

    /**
     * One parameter of an event, with its value.
     */
    public static class ParamValue {
        public final Param param;
        public final String value;

        public ParamValue(Param param, String value) {
            this.param = param;
            this.value = value;
        }
    }

    private Analytics() {
    }

    /**
     * Logs the event with its parameters, e.g. "REACHED_STEP_1 {NAME=Default}".
     */
    public static void tagEvent(Event event, ParamValue... params) {
        // With no params the text is just "REACHED_STEP_1 {}".
        StringBuilder text = new StringBuilder(event.name()).append(" {");
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            // A null value prints as "null".
            text.append(params[i].param.name()).append('=').append(params[i].value);
        }
        text.append('}');
        Log.i(TAG, text.toString());
    }

    /**
     * Logs that a promoted theme was seen on screen at position.
     */
    public static void trackStoreView(String screen, PromotedThemesResponse item, int position) {
        // item must not be null; its name is read directly.
        Log.i(TAG, "Store view on " + screen + ": " + item.theme_name + " at " + position);
    }
}
