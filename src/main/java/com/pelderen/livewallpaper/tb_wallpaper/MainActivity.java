/*
 * Starts crash reporting, resets the saved icon and background choices and the applied locker
 * settings on each creation, and shows or hides the loading spinner used by the customize screens.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.crashlytics.android.Crashlytics;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.locker.LockerUtils;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends BaseMainActivity {

    /**
     * CustomizeIcons multiplies CROSS_PROMO_OFFSET_FOR_ICONS by the theme count over six to choose
     * where its promoted list starts, and passes CROSS_PROMO_OFFSET_FOR_ICONS_POPULAR to
     * showCrossPromoBrowser.
     */
    public static int CROSS_PROMO_OFFSET_FOR_BACKGROUND_POPULAR = 4;
    public static int CROSS_PROMO_OFFSET_FOR_ICONS_POPULAR = 1;
    public static int CROSS_PROMO_OFFSET_FOR_BACKGROUND = 0;
    public static int CROSS_PROMO_OFFSET_FOR_ICONS = 5;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fabric.with(this, new Crashlytics());
        SharedPreferences sp = Utils.getSharedPrefs(this);
        // Both selections return to the default hash each time the activity is created, matching
        // the null background and icons set just below.
        sp.edit().putInt(CustomizeBackground.SELECTED_ITEM_HASH_KEY, CustomizeBackground.SELECTED_ITEM_DEFAULT_HASH)
                 .apply();
        sp.edit().putInt(CustomizeIcons.SELECTED_ITEM_HASH_KEY, CustomizeIcons.SELECTED_ITEM_DEFAULT_HASH)
                 .apply();
        LockerUtils.setBackground(this, null, null);
        LockerUtils.setIcons(this, null, null);
    }

    public void onPreviewLoading(boolean loading) {
        // The spinner is looked up on each call, and the call does nothing if the layout lacks it.
        SmileyLoadingView smileyLoading = Utils.castOrNull(findViewById(R.id.smiley_loading), SmileyLoadingView.class);
        if (smileyLoading != null) {
            if (loading) {
                smileyLoading.start();
                smileyLoading.setVisibility(View.VISIBLE);
            } else {
                smileyLoading.stop();
                smileyLoading.setVisibility(View.GONE);
            }
        }
    }
}
