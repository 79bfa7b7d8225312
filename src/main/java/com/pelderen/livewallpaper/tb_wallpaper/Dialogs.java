/*
 * Shows a titled dialog with one OK button saying the theme was not applied; no action is attached
 * to the button.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

public final class Dialogs {

    private Dialogs() {
    }

    public static void showNotAppliedDialog(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.apply_dialog_title)
                .content(R.string.theme_not_applied)
                .positiveText(android.R.string.ok)
                .show();
    }
}
