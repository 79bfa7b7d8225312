/*
 * Opens a store link, and sets the device wallpaper either from a bundled drawable when no
 * background is chosen or from the chosen background's preview. The preview is fetched by Picasso
 * and given to WallpaperManager in the load callback; the static target links the call to that
 * later callback.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelderen.livewallpaper.tb_wallpaper.locker.LockerUtils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;

import java.io.IOException;

public final class UiUtils {

    /**
     * Holds the pending wallpaper load so that it is not collected before it ends.
     */
    protected static Target sWallpaperTarget;

    private UiUtils() {
    }

    public static void openStoreUrl(String url, Activity activity) {
        // Whatever app handles ACTION_VIEW for the parsed URI opens it, such as a browser.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Sets the device wallpaper to the chosen background, or to the default one when none was
     * chosen.
     */
    public static void setApplyWallpaper(Activity activity) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        Background background = LockerUtils.getBackground();
        if (background == null) {
            try {
                wallpaperManager.setResource(R.drawable.bg);
            } catch (IOException e) {
                Log.e("Wallpaper", "set default wallpaper", e);
            }
            // Returns so the download path below does not start.
            return;
        }
        // A new call replaces any pending target, so only the latest load stays referenced here.
        sWallpaperTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    wallpaperManager.setBitmap(bitmap);
                } catch (IOException e) {
                    Log.e("Wallpaper", "set wallpaper", e);
                }
                // Cleared on success and on failure so the target, and the manager it captured,
                // can be released.
                sWallpaperTarget = null;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load leaves the current wallpaper unchanged, and nothing is logged.
                sWallpaperTarget = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(activity).load(background.preview).into(sWallpaperTarget);
    }
}
