package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;

/**
 * An item of a customize grid: a name, the data it stands for, and how it binds to its holder.
 */
public abstract class BaseDisplayItem {
    protected String mName;
    /**
     * When set, the item clicks itself once after its view is laid out.
     */
    protected boolean mAutoClickOnce;
    protected Object mData;

    public String getName() {
        return mName;
    }

    public Object getData() {
        return mData;
    }

    /**
     * Called on every bind, and the holder may have shown another item before, so bind has to set
     * all of the holder's state.
     */
    public abstract void bind(RecyclerView.ViewHolder viewHolder, int position);
}
