/*
 * Shows the promoted themes as a grid, one column on phones and two on tablets, where each row
 * becomes a Facebook native ad, a loading spinner or a placeholder card for the theme. Three
 * fragment flags hold the loading state. onActivityCreated and the ad listener callbacks set them,
 * and the adapter's refresh copies them into every item; once loading has finished, refresh also
 * hands each item an ad from mNativesManager. The adapter rebuilds its items from the promoted
 * themes whenever settings arrive, first on construction and then on each NetConnectEvent.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.LinearLayoutManagerTracker;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtherApps extends NavigablePageFragment
                       implements NativeAdsManager.Listener {
    private static final int RECYCLER_AD_COUNT = 10;

    private RecyclerView mRecycler;
    private LinearLayoutManager mRecyclerLM;
    private LinearLayoutManagerTracker mRecyclerLMTracker;

    private MainActivity mActivity;
    private NativesRecyclerAdapter mAdapter;

    private NativeAdsManager mNativesManager;

    /**
     * Each of the three state setters leaves exactly one flag true, as does this initial state
     * with mStartedLoading set.
     */
    private boolean mStartedLoading = true;
    private boolean mFinishedLoading = false;
    private boolean mLoadingError = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_other_apps, container, false);

        mRecycler = root.findViewById(R.id.recycler);
        // GridLayoutManager extends LinearLayoutManager, so it can be kept in mRecyclerLM and
        // handed to the tracker.
        boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet_device);
        int spanCount = isTablet ? 2 : 1;
        mRecyclerLM = new GridLayoutManager(inflater.getContext(), spanCount);
        mRecyclerLM.setOrientation(GridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(mRecyclerLM);

        initViews(root, false, false);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before the adapter is built, because the adapter's constructor calls
        // mActivity.getCustomSettings.
        mActivity = (MainActivity) getActivity();

        // Puts the flags in the error state before the adapter exists, so refresh is skipped here.
        // The items built later get error set and show their placeholder cards.
        onLoadingError();

        mAdapter = new NativesRecyclerAdapter();
        mRecycler.setAdapter(mAdapter);

        // Reports each row as it first becomes visible; onResume and onPause forward to this
        // tracker.
        mRecyclerLMTracker = new LinearLayoutManagerTracker(getActivity(),
                mRecyclerLM) {
            @Override
            protected String getUniqueHash() {
                return getClass().getSimpleName();
            }

            @Override
            protected void onNewAdapterItemIsVisible(int i) {
                try {
                    // The item list can change while the user scrolls, so any failure to look up
                    // the item is caught and that view is not reported.
                    NativeRecyclerItem item = mAdapter.getItems().get(i);
                    Analytics.trackStoreView(OtherApps.this.getClass().getSimpleName(),
                            item.placeholder,
                            i);
                } catch (Exception e) {
                }
            }
        };

        // The adapter holds the @Subscribe method, so it is the object registered; onDestroyView
        // unregisters it.
        EventBus.getDefault().register(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecyclerLMTracker.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRecyclerLMTracker.onPause();
    }

    @Override
    public void onAdsLoaded() {
        onFinishedLoading();
    }

    @Override
    public void onAdError(AdError adError) {
        onLoadingError();
    }

    /**
     * The null check covers calls made before onActivityCreated builds the adapter.
     */
    private void onStartedLoading() {
        mLoadingError = false;
        mStartedLoading = true;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onFinishedLoading() {
        mLoadingError = false;
        mStartedLoading = false;
        mFinishedLoading = true;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onLoadingError() {
        mLoadingError = true;
        mStartedLoading = false;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /**
     * State of one row: a native ad if one was handed out, otherwise loading or error as copied
     * from the fragment flags. The promoted theme supplies the placeholder card and the view
     * tracking.
     */
    private static class NativeRecyclerItem {
        public NativeAd nativeAd = null;
        public boolean loading = true;
        public boolean error = false;
        public PromotedThemesResponse placeholder;

        public NativeRecyclerItem(PromotedThemesResponse item) {
            this.placeholder = item;
        }


    }

    private class NativesRecyclerAdapter extends RecyclerView.Adapter<NativeViewHolder> {
        private final List<NativeRecyclerItem> mItems = new ArrayList<>();

        private View.OnClickListener goToItemListener;

        /**
         * Requests settings at once, so the list fills without waiting for a network event.
         */
        public NativesRecyclerAdapter() {
            onNetConnectEvent(new NetConnectEvent());
        }

        @Subscribe
        public void onNetConnectEvent(NetConnectEvent event) {

            mActivity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
                @Override
                public void onResult(final TmeCustomSettings tmeCustomSettings) {
                    CustomSettings appSettings = Utils.castOrNull(tmeCustomSettings, CustomSettings.class);
                    // A missing answer leaves the current items as they are; a null context means
                    // the fragment is detached.
                    if (appSettings == null || appSettings.promotedThemes == null || getContext() == null)
                        return;

                    // Replaces the items with one per promoted theme, in list order; refresh then
                    // gives them the current loading state.
                    mItems.clear();

                    for(int i = 0; i < appSettings.promotedThemes.size(); ++i){
                        PromotedThemesResponse response = appSettings.promotedThemes.get(i);
                        mItems.add(new NativeRecyclerItem(response));
                    }

                    refresh();
                    notifyDataSetChanged();
                }
            });




        }

        /**
         * Every item's ad is dropped first, so after a refresh only the finished state shows ads.
         * With no unique ads loaded, the items keep null and fall back to the loading or
         * placeholder display.
         */
        public void refresh() {
            for (final NativeRecyclerItem item : mItems) {
                item.error = mLoadingError;
                item.loading = mStartedLoading;
                item.nativeAd = null;

                if (mFinishedLoading) {
                    if (mNativesManager.getUniqueNativeAdCount() > 0) {
                        item.nativeAd = mNativesManager.nextNativeAd();
                    }
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public NativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            return new NativeViewHolder(li.inflate(R.layout.view_facebook_native, parent, false));
        }

        @Override
        public void onBindViewHolder(NativeViewHolder holder, int position) {
            final NativeRecyclerItem item = mItems.get(position);
            NativeAd nativeAd = item.nativeAd;

            // Holders are recycled, so every part is hidden and the spinner stopped before the
            // branch for this item shows its own parts.
            holder.adRoot.setVisibility(View.GONE);
            holder.smileyLoading.setVisibility(View.GONE);
            holder.placeHolder.setVisibility(View.GONE);
            holder.smileyLoading.stop();

            // An ad takes precedence over loading, and loading over the placeholder; an item
            // matching none of these stays blank.
            if (nativeAd != null) {
                holder.adRoot.setVisibility(View.VISIBLE);
                // A recycled holder may have hidden these for a placeholder, and may still hold
                // the AdChoicesView of an earlier bind.
                holder.adChoicesContainer.setVisibility(View.VISIBLE);
                holder.adSubtitle.setVisibility(View.VISIBLE);
                holder.adMedia.setVisibility(View.VISIBLE);
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(new AdChoicesView(holder.itemView.getContext(), nativeAd));
                holder.adMedia.setNativeAd(nativeAd);
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adSubtitle.setText(nativeAd.getAdSubtitle());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adIcon);
                // Only the media view and the call-to-action button are registered as clickable
                // parts of the ad.
                nativeAd.registerViewForInteraction(holder.itemView, Arrays.asList(new View[]{holder.adMedia, holder.adCallToAction}));
            } else if (item.loading) {
                holder.smileyLoading.start();
                holder.smileyLoading.setVisibility(View.VISIBLE);
            } else if( item.error && item.placeholder != null){
                holder.placeHolder.setVisibility(View.VISIBLE);
                holder.adRoot.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space of the ad choices and media views, so
                // the card keeps its layout.
                holder.adChoicesContainer.setVisibility(View.INVISIBLE);
                holder.adSubtitle.setVisibility(View.GONE);
                holder.adMedia.setVisibility(View.INVISIBLE);
                // The listener reads the holder's position at click time, so it follows the row if
                // items move after binding.
                goToItemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.onOtherAppsThemeClicked(item.placeholder, holder.getAdapterPosition());
                    }
                };
                holder.adCallToAction.setOnClickListener(goToItemListener);
                holder.adCallToAction.setText(R.string.promoted_item_call_to_action);


                holder.placeHolder.setOnClickListener(goToItemListener);

                // The preview and the icon both load through Picasso, with the shared placeholder
                // drawable shown until they arrive.
                Picasso.with(holder.itemView.getContext())
                        .load(item.placeholder.preview_image)
                        .placeholder(Utils.getPlaceHolderRes())
                        .into(holder.placeHolder);

                Picasso.with(holder.itemView.getContext())
                        .load(item.placeholder.theme_icon)
                        .placeholder(Utils.getPlaceHolderRes())
                        .into(holder.adIcon);

                holder.adTitle.setText(item.placeholder.theme_name);

            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public List<NativeRecyclerItem> getItems() {
            return mItems;
        }
    }

    public interface Listener {
        void onPromoteThemeClicked(PromotedThemesResponse item, int position);
    }
}
