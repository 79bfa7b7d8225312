/*
 * Holds the views of one native ad list item, looked up once when the holder is built so binding
 * code can fill them without searching the tree again. Each field is the child with the matching
 * id; an id missing from the inflated layout leaves its field null.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.facebook.ads.MediaView;

/**
 * Holder of one native ad slot (view_facebook_native).
 */
public class NativeViewHolder extends RecyclerView.ViewHolder {
    public final View adRoot;
    public final SmileyLoadingView smileyLoading;
    public final ImageView placeHolder;
    public final ViewGroup adChoicesContainer;
    public final MediaView adMedia;
    public final Button adCallToAction;
    public final TextView adTitle;
    public final TextView adSubtitle;
    public final ImageView adIcon;

    /**
     * itemView must come from a layout that has these ids; nothing here checks the lookups.
     */
    public NativeViewHolder(View itemView) {
        super(itemView);
        adRoot = itemView.findViewById(R.id.ad_root);
        smileyLoading = itemView.findViewById(R.id.smiley_loading);
        placeHolder = itemView.findViewById(R.id.place_holder);
        adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        adMedia = itemView.findViewById(R.id.ad_media);
        adCallToAction = itemView.findViewById(R.id.ad_call_to_action);
        adTitle = itemView.findViewById(R.id.ad_title);
        adSubtitle = itemView.findViewById(R.id.ad_subtitle);
        adIcon = itemView.findViewById(R.id.ad_icon);
    }
}
