/*
 * Inflates the step's layout, asks the subclass for its adapter through newAdapter, and lays the
 * items out as a vertical grid. The column count depends on the device type. Subclasses supply
 * only the adapter; getAdapter hands out the same instance once the view exists.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;

/**
 * A customize step: a grid of display items under the locker preview.
 */
public abstract class CustomizeFragment extends NavigablePageFragment {

    protected RecyclerView mItems;
    protected BaseDisplayItemsAdapter mDisplayItemsAdapter;
    protected GridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize, container, false);
        mItems = view.findViewById(R.id.items);
        // newAdapter runs on each view creation, so a recreated view gets a fresh adapter, and
        // getAdapter returns null before the first onCreateView.
        mDisplayItemsAdapter = newAdapter();
        mItems.setAdapter(mDisplayItemsAdapter);
        gridLayoutManager = new CustomGridLayoutManager(getContext(), getItemsNumColumns(), GridLayoutManager.VERTICAL, false);
        mItems.setLayoutManager(gridLayoutManager);
        return view;
    }

    public BaseDisplayItemsAdapter getAdapter() {
        return mDisplayItemsAdapter;
    }

    protected abstract BaseDisplayItemsAdapter newAdapter();

    protected int getItemsNumColumns() {
        // Five columns when the is_tablet_device resource is true, three otherwise.
        return getResources().getBoolean(R.bool.is_tablet_device) ? 5 : 3;
    }
}
