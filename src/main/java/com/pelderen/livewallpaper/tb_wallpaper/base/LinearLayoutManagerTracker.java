/*
 * Keeps, across all trackers, which adapter positions of a LinearLayoutManager's list have been
 * reported. onResume posts a runnable to the main looper. The runnable checks the visible range
 * and posts itself again every CHECK_PERIOD_MS, until onPause removes it. Reported positions live
 * in a static map keyed by getUniqueHash(), so trackers with the same hash share them and a new
 * tracker does not report them again.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * While resumed, reports each adapter position that becomes visible, once per getUniqueHash().
 */
public abstract class LinearLayoutManagerTracker {

    private static final long CHECK_PERIOD_MS = 500;
    /**
     * Keyed by getUniqueHash(); each set only grows.
     */
    private static final Map<String, Set<Integer>> sSeenPositions = new HashMap<>();

    private final LinearLayoutManager mLayoutManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkVisibleItems();
            mHandler.postDelayed(this, CHECK_PERIOD_MS);
        }
    };

    public LinearLayoutManagerTracker(Context context, LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    protected abstract String getUniqueHash();

    protected abstract void onNewAdapterItemIsVisible(int i);

    public void onResume() {
        mHandler.post(mCheck);
    }

    public void onPause() {
        mHandler.removeCallbacks(mCheck);
    }

    protected void checkVisibleItems() {
        int first = mLayoutManager.findFirstVisibleItemPosition();
        // NO_POSITION comes back when no item is laid out, so nothing is recorded yet.
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        Set<Integer> seen = sSeenPositions.get(getUniqueHash());
        if (seen == null) {
            seen = new HashSet<>();
            sSeenPositions.put(getUniqueHash(), seen);
        }
        // Example: visible 3 to 6 with {3, 4} already seen reports 5 and 6. seen.add returns false
        // for a repeat, so a position is never reported twice.
        for (int i = first; i <= mLayoutManager.findLastVisibleItemPosition(); i++) {
            if (seen.add(i)) {
                onNewAdapterItemIsVisible(i);
            }
        }
    }
}
