/*
 * Keeps the list of step pages and two step orderings, named for whether an external app is
 * installed or missing; a subclass registers pages and steps, then moves between them through
 * selectNextPage and selectPrevPage. selectPage tags the page's event, builds a numbered title
 * from the current index and passes class, title and destination to the subclass's setFragment.
 * canSetDirectly tells the subclass whether a page can be placed without showing the preview
 * first.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customize steps: the pages, the order they come in, and which one is shown.
 */
public abstract class BasePagerFragment extends Fragment {

    /**
     * One page: the fragment class to show, the container id it goes into, its interstitial
     * location, its title string resource and the event tagged when it is selected.
     */
    public static class PageInfo {
        protected final Class<?> mFragmentClass;
        protected final int mDestination;
        protected final String mInterstitialLocation;
        protected final int mTitleRes;
        protected final Analytics.Event mEvent;

        public PageInfo(Class<?> fragmentClass, int destination, String interstitialLocation, int titleRes, Analytics.Event event) {
            mFragmentClass = fragmentClass;
            mDestination = destination;
            mInterstitialLocation = interstitialLocation;
            mTitleRes = titleRes;
            mEvent = event;
        }

        public String getInterstitialLocation() {
            return mInterstitialLocation;
        }
    }

    protected List<PageInfo> mButtonInfo = new ArrayList<>();
    /**
     * Indices into mButtonInfo, in the order the steps come.
     */
    protected List<Integer> mOrderExternalAppMissing = new ArrayList<>();
    protected List<Integer> mOrderExternalAppInstalled = new ArrayList<>();
    protected boolean mIsExternalAppInstalled;
    /**
     * Index of the current step; selectPage reads it for the step number, so it is set before
     * selectPage runs.
     */
    protected int mCurrentPageIdx;
    /**
     * Container of the last page shown, compared by canSetDirectly; subclasses keep it up to date.
     */
    protected int mLastDestination;
    protected BaseMainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a BaseMainActivity.
        mActivity = (BaseMainActivity) getActivity();
        // The subclass registers the steps afresh after this.
        mOrderExternalAppMissing.clear();
        mOrderExternalAppInstalled.clear();
    }

    protected void initPage(PageInfo pageInfo) {
        // Pages are indexed in the order they are added; those indices are what the step lists and
        // selectPage(int) use.
        mButtonInfo.add(pageInfo);
    }

    protected void addExternalAppMissingStep(int page) {
        mOrderExternalAppMissing.add(page);
    }

    protected void addExternalAppInstalledStep(int page) {
        mOrderExternalAppInstalled.add(page);
    }

    protected void selectPage(int page) {
        // page is an index into mButtonInfo, not a step number.
        selectPage(mButtonInfo.get(page));
    }

    /**
     * Tags the page's event and shows it with its step number and title.
     */
    protected void selectPage(PageInfo pageInfo) {
        Analytics.tagEvent(pageInfo.mEvent);
        // Index 2 gives "<b>3.</b> " followed by the title; getString needs the fragment to be
        // attached.
        String htmlFormatTitle = "<b>" + (mCurrentPageIdx + 1) + ".</b> " + getString(pageInfo.mTitleRes);
        // true marks a forward move.
        setFragment(pageInfo.mFragmentClass, htmlFormatTitle, pageInfo.mDestination, true);
    }

    protected abstract void setFragment(Class<?> fragmentClass, String htmlFormatTitle, int destination, boolean forward);

    /**
     * A step that goes under the preview (items_container) needs the preview first, unless it
     * is already the last thing shown.
     */
    protected boolean canSetDirectly(int destination) {
        // Example: items_container after a page shown in another container gives false;
        // items_container after a page in items_container gives true; any other destination gives
        // true.
        return destination != R.id.items_container || mLastDestination == R.id.items_container;
    }

    public abstract void selectNextPage();

    public abstract void selectPrevPage();
}
