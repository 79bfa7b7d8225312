/*
 * Shows the background picker as a grid: a built-in default entry, a Popular action, up to two
 * store backgrounds, cross-promoted themes and gallery or camera picks. The list is rebuilt in
 * onNetConnectEvent, which is called once directly when the activity is created and again for each
 * NetConnectEvent on the EventBus. Picks arrive as ItemSelectedEvents; they are put at the top and
 * also stored in a file-backed EventsCache, which is replayed at the end of each rebuild. The
 * selected entry is tracked by a hash kept in shared preferences, so the check mark survives
 * restarts. The adapter redraws that mark on every bind.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.locker.LockerUtils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.views.ABLFastSnapBehaviour;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeBackground extends CustomizeFragment {
    /**
     * Shared-preferences key for the selected hash. setSelection writes it and onResume reads it
     * back.
     */
    public static String SELECTED_ITEM_HASH_KEY = "BackgroundSelectedItemHash";
    /**
     * getItemHash returns this value for the embedded default entry, so with nothing stored the
     * default item is shown as checked.
     */
    public static int SELECTED_ITEM_DEFAULT_HASH = 0;
    protected static String EVENTS_CACHE_FILE_NAME = "CustomizeWallpaper.cache";

    /**
     * Backed by a file in the cache dir. It is created in onActivityCreated, before the first
     * rebuild, because the settings callback calls loadAndPost on it.
     */
    protected EventsCache mEventsCache;

    protected int mSelectedItemHash = SELECTED_ITEM_DEFAULT_HASH;
    /**
     * The holder currently showing the check mark, so setSelection can hide it. Bindings refresh
     * it, and onResume clears it.
     */
    protected ItemHolder mSelectedItemHolder;
    // Counts settings requests; only the answer to the latest one fills the list, since an older
    // answer still pending would append after the last clear.
    protected int mSettingsRequest;

    View mGalleryAndCamera;
    View mGallery;
    View mCamera;

    public CustomizeBackground() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumbnail_wallpaper, container, false);
        mItems = view.findViewById(R.id.items);
        mDisplayItemsAdapter = newAdapter();
        mItems.setAdapter(mDisplayItemsAdapter);
        gridLayoutManager = new CustomGridLayoutManager(getContext(), getItemsNumColumns(), 1, false);
        mItems.setLayoutManager(gridLayoutManager);


        mGalleryAndCamera = view.findViewById(R.id.gallery_and_camera);
        mGallery = view.findViewById(R.id.gallery);
        mCamera = view.findViewById(R.id.camera);
        mGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (null != activity)
                    activity.onShowGallery();
            }
        });
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (null != activity)
                    activity.onCameraCapture();
            }
        });
        // Keeps the gallery and camera buttons visible. Each one only acts while the fragment is
        // attached to a MainActivity.
        mGalleryAndCamera.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEventsCache = new EventsCache(new File(getActivity().getCacheDir(), EVENTS_CACHE_FILE_NAME));
        // Fills the list right away by calling the handler directly, then registers so that later
        // connectivity events rebuild it.
        onNetConnectEvent(new NetConnectEvent());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onActivityCreated, so the fragment stops getting events
        // once its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNetConnectEvent(NetConnectEvent event) {
        // Each rebuild starts with the default entry at index 0 and Popular at index 1. Everything
        // else is placed relative to these two.
        getAdapter().removeAllItems();
        getAdapter().addItem(
                new DisplayItem().setEmbedded(
                        getString(R.string.default_name),
                        DisplayItem.SubType.BACKGROUND,
                        R.drawable.bg,
                        false, null)
        );

        getAdapter().addItem(new DisplayItem().setAction(
                getString(R.string.popular_name),
                DisplayItem.SubType.POPULAR,
                R.mipmap.popular,
                false, null));

        TmeAppCompatActivity activity = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);
        final int request = ++mSettingsRequest;
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings tmeCustomSettings) {
                CustomSettings cs = Utils.castOrNull(tmeCustomSettings, CustomSettings.class);
                // Ignores results that are incomplete, arrive after the fragment has detached, or
                // belong to an older request.
                if (cs == null || cs.storeData == null || getContext() == null || request != mSettingsRequest) return;
                if (cs.storeData.bgList != null) {
                    // At most two store items are taken, and each is inserted at index 1. For a
                    // list [A, B], the order becomes default, B, A, Popular.
                    int csSize = Math.min(cs.storeData.bgList.size(), 2);
                    for (int i = 0; i < csSize; i++) {
                        Background bgItem = cs.storeData.bgList.get(i);
                        DisplayItem item = new DisplayItem().setStore(
                                bgItem.name,
                                bgItem.preview,
                                false,
                                bgItem
                        );
                        getAdapter().addItem(1, item);
                    }
                }


                if (cs.promotedThemes != null) {
                    List<PromotedThemesResponse> ctpItems = cs.promotedThemes;
                    if (ctpItems != null) {
                        for (int i = 0; i < ctpItems.size(); i++) {
                            // Rotates the start point; since i runs over every index, each theme
                            // is still visited once. For example, with 12 themes and the constant
                            // equal to 1, the start is (12/6)*1 = 2 and the order is 2..11, 0, 1.
                            // With fewer than 6 themes the start is 0.
                            int offset = ((ctpItems.size() / 6) * MainActivity.CROSS_PROMO_OFFSET_FOR_BACKGROUND + i) % ctpItems.size();
                            PromotedThemesResponse promotedTheme = ctpItems.get(offset);
                            // Themes without a preview image are skipped.
                            if (promotedTheme.preview_image != null) {
                                getAdapter().addItem(
                                        new DisplayItem().setCrossPromo(
                                                promotedTheme.theme_name,
                                                promotedTheme.preview_image,
                                                false,
                                                promotedTheme
                                        )
                                );
                            }
                        }
                    }
                }

                // Replays the cached gallery picks last, after the fixed, store and promoted
                // entries have been rebuilt.
                mEventsCache.loadAndPost(Background.class, CachedEvent.Group.PAGE_GALLERY);
            }
        });
    }

    @Subscribe
    public void onItemSelectedEvent(ItemSelectedEvent event) {
        // Expects the event data to be a Background, as built by the crop fragment.
        Background bgItem = (Background) event.data;
        // The flag is true only while the cache is IDLE. Every other item in this class is built
        // with false.
        DisplayItem item = new DisplayItem().setStore(
                bgItem.name,
                bgItem.preview,
                mEventsCache.getState() == EventsCache.State.IDLE,
                bgItem
        );
        // New picks go above everything else, including the default entry.
        getAdapter().addItem(0, item);
        getAdapter().notifyDataSetChanged();

        // Saved immediately, so the pick is part of the cache that later rebuilds replay.
        mEventsCache.add(event);
        mEventsCache.save();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = Utils.getSharedPrefs(getContext());
        // Reloads the stored selection and forces a rebind so the check mark matches it. The old
        // holder reference is dropped because it may have been recycled.
        mSelectedItemHash = sp.getInt(SELECTED_ITEM_HASH_KEY, SELECTED_ITEM_DEFAULT_HASH);
        mSelectedItemHolder = null;
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected BaseDisplayItemsAdapter newAdapter() {
        return new BackgroundDisplayItemsAdapter();
    }

    public class BackgroundDisplayItemsAdapter extends BaseDisplayItemsAdapter {

        /**
         * Moves the check mark from the previous holder to this one and stores the hash. apply()
         * writes the preference asynchronously.
         */
        protected void setSelection(ItemHolder holder, int hash) {
            if (mSelectedItemHolder != null) {
                mSelectedItemHolder.checked.setVisibility(View.INVISIBLE);
            }
            holder.checked.setVisibility(View.VISIBLE);
            mSelectedItemHolder = holder;
            mSelectedItemHash = hash;

            Context context = holder.view.getContext();
            SharedPreferences sp = Utils.getSharedPrefs(context);
            sp.edit().putInt(SELECTED_ITEM_HASH_KEY, mSelectedItemHash).apply();
        }

        /**
         * The default entry maps to 0 and store items map to their URL's hash. All other types get
         * -1, and setSelection is only called for default and store items.
         */
        protected int getItemHash(DisplayItem item) {
            int hash;
            switch (item.getType()) {
                case EMBEDDED:
                    hash = SELECTED_ITEM_DEFAULT_HASH;
                    break;
                case STORE:
                    hash = item.getUrl().hashCode();
                    break;
                default:
                    hash = -1;
            }
            return hash;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            super.onBindViewHolder(holder, position, payloads);
            final ItemHolder h = (ItemHolder) holder;

            final DisplayItem item = getItem(position);
            int itemHash = getItemHash(item);
            // Binding a matching item also records its holder, so a later setSelection can uncheck
            // it.
            if (mSelectedItemHash == itemHash) {
                h.checked.setVisibility(View.VISIBLE);
                mSelectedItemHolder = h;
            } else {
                h.checked.setVisibility(View.INVISIBLE);
            }


            switch (item.getType()) {
                case ACTION:
                    // Only action entries show the ad icon and keep their icon unscaled inside the
                    // frame. Every other entry is cropped to fill the tile.
                    h.showAdIcon(true);
                    h.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case CROSS_PROMO:
                case EMBEDDED:
                case STORE:
                    h.showAdIcon(false);
                    h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                default:
                    h.showAdIcon(false);
                    h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }

            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final MainActivity activity = (MainActivity) getActivity();
                    h.viewClickAnimation.start();

                    switch (item.getType()) {
                        case EMBEDDED:
                        case STORE:
                            Background bg = (Background) item.getData();
                            Analytics.tagEvent(Analytics.Event.CLICK_BACKGROUND,
                                    new Analytics.ParamValue(Analytics.Param.NAME, bg == null ? getContext().getString(R.string.default_name) : bg.name));

                            // The callbacks turn the activity's loading indicator on and off. Each
                            // one fetches the activity again, since the fragment may have detached
                            // by then.
                            LockerUtils.setBackground(getContext(), bg, new LockerUtils.LoadingCallback() {
                                @Override
                                public void onStart() {
                                    MainActivity activity = (MainActivity) getActivity();
                                    if (null != activity) {
                                        activity.onPreviewLoading(true);
                                    }
                                }

                                @Override
                                public void onDone() {
                                    MainActivity activity = (MainActivity) getActivity();
                                    if (null != activity) {
                                        activity.onPreviewLoading(false);
                                    }
                                }
                            });
                            setSelection(h, itemHash);
                            // If the preview fragment is present, its top app bar is animated back
                            // to offset 0, fully expanded, so the new background shows.
                            BasePreviewFragment previewFragment = (BasePreviewFragment) getFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW");
                            if (previewFragment != null) {
                                AppBarLayout appBarLayout = previewFragment.mTopElems;
                                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                                ABLFastSnapBehaviour behaviour = (ABLFastSnapBehaviour) lp.getBehavior();
                                behaviour.animateOffsetTo(0);
                            }
                            break;
                        case CROSS_PROMO:
                            PromotedThemesResponse theme = (PromotedThemesResponse) item.getData();
                            if (activity != null)
                                activity.goToPromotedItem(theme, getString(R.string.source_customize_background), position);
                            break;
                        case ACTION:
                            // Popular is the only action subtype handled here. It opens the
                            // cross-promo browser with the popular offset.
                            switch (item.getSubType()) {
                                case POPULAR:
                                    if (activity != null) {
                                        activity.showCrossPromoBrowser(
                                                MainActivity.CROSS_PROMO_OFFSET_FOR_BACKGROUND_POPULAR,
                                                getString(R.string.source_customize_background),
                                                getString(R.string.source_customize_background_popular)
                                        );
                                    }
                                    break;
                            }
                            break;
                    }
                }
            });
        }
    }
}
