/*
 * Looks up the child views of view_display_item once, when the holder is created, so binding does
 * not search the view tree again. It also builds one reusable click animation for the whole item.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.livewallpaper.tb_wallpaper.R;

/**
 * Holder of one grid item (view_display_item).
 */
public class ItemHolder extends RecyclerView.ViewHolder {
    public final View view;
    public final TextView text;
    public final ImageView image;
    public final ImageView background;
    public final View googlePlay;
    public final View checked;
    public final View adIcon;
    /**
     * A short press-in of the whole item.
     */
    public final Animator viewClickAnimation;

    public ItemHolder(View itemView) {
        super(itemView);
        view = itemView;
        text = itemView.findViewById(R.id.text);
        image = itemView.findViewById(R.id.image);
        background = itemView.findViewById(R.id.background);
        googlePlay = itemView.findViewById(R.id.google_play);
        checked = itemView.findViewById(R.id.checked);
        adIcon = itemView.findViewById(R.id.ad_icon);
        // Scales X and Y together from 1 down to 0.9 and back to 1 over 200 ms. The animator is
        // made once per holder and reused each time it is started.
        viewClickAnimation = ObjectAnimator.ofPropertyValuesHolder(itemView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f)).setDuration(200);
    }

    public void showAdIcon(boolean show) {
        // GONE rather than INVISIBLE frees the icon's space in the layout when it is hidden.
        adIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
