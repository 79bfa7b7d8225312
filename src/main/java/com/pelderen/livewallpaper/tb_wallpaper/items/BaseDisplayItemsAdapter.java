/*
 * Holds an ordered list of DisplayItems and tells the RecyclerView of each change, so it can
 * animate or rebind the affected rows.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows DisplayItems in ItemHolders; each item binds itself.
 */
public class BaseDisplayItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<DisplayItem> mItems = new ArrayList<>();

    public void addItem(DisplayItem item) {
        mItems.add(item);
        // The index is taken after the add, so with 3 items the new one is reported at 3.
        notifyItemInserted(mItems.size() - 1);
    }

    public void addItem(int position, DisplayItem item) {
        // Items from position onward move up by one. An index above the size makes ArrayList
        // throw.
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void removeAllItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public DisplayItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the default view type is used, so every holder is an ItemHolder built from
        // view_display_item.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_display_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItem(position).bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
