/*
 * Fills a grid of icon-pack choices for the customize screen and applies the one the user taps.
 * The list is rebuilt on each NetConnectEvent. A fixed default item and a Popular action are added
 * at once, and an asynchronous settings request then adds up to two store icon packs and the
 * promoted themes. The chosen item is kept as a hash in shared preferences, read back in onResume
 * and compared on each bind to place the check mark. mSelectedItemHolder tracks the holder now
 * showing the mark, so a new selection can clear it.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.locker.LockerUtils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Icons;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeIcons extends CustomizeFragment {
    /**
     * Preferences key under which the selected item's hash is stored; MainActivity resets it to
     * the default hash whenever it is created.
     */
    public static String SELECTED_ITEM_HASH_KEY = "IconsSelectedItemHash";

    /**
     * Last settings answer cast to CustomSettings; it is null when the answer was of another type.
     */
    CustomSettings data;

    /**
     * Hash that marks the embedded default item as selected; getItemHash returns it for every
     * EMBEDDED item.
     */
    public static int SELECTED_ITEM_DEFAULT_HASH = 0;

    protected int mSelectedItemHash = SELECTED_ITEM_DEFAULT_HASH;
    /**
     * Holder whose check mark is visible now, so setSelection can hide it; it is set while binding
     * and cleared in onResume before a full rebind.
     */
    protected ItemHolder mSelectedItemHolder;
    // Counts settings requests; only the answer to the latest one fills the list, since an older
    // answer still pending would append after the last clear.
    protected int mSettingsRequest;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called directly so the list is filled once before any event arrives. Registration
        // follows for later network changes, and onDestroyView unregisters.
        onNetConnectEvent(new NetConnectEvent());

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNetConnectEvent(NetConnectEvent event) {
        // Each event starts from an empty list, so repeated events do not stack duplicate rows.
        getAdapter().removeAllItems();

        getAdapter().addItem(new DisplayItem().setEmbedded(
                getString(R.string.default_name),
                DisplayItem.SubType.BACKGROUND,
                R.drawable.unlocker_button, false, null));

        getAdapter().addItem(new DisplayItem().setAction(
                getString(R.string.popular_name),
                DisplayItem.SubType.POPULAR,
                R.mipmap.popular, false, null));

        TmeAppCompatActivity activity = Utils.castOrNull(getActivity(),
                TmeAppCompatActivity.class);
        // The callback compares this captured number with the field, so only the newest request
        // fills the list.
        final int request = ++mSettingsRequest;
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(final TmeCustomSettings tmeCustomSettings) {
                data = Utils.castOrNull(tmeCustomSettings, CustomSettings.class);
                // getContext() is null once the fragment is detached, so a late answer adds
                // nothing.
                if (data == null || data.storeData == null || getContext() == null || request != mSettingsRequest)
                    return;

                if (data.storeData.iconsList != null) {
                    // At most two store icon packs are shown.
                    int n = Math.min(data.storeData.iconsList.size(),2);
                    for(int i = 0; i < n; ++i) {
                        Icons icons = data.storeData.iconsList.get(i);
                        String url = LockerUtils.getResourceUrl(icons.resources, LockerUtils.UNLOCKER_BUTTON, icons.preview);
                        DisplayItem displayItem = new DisplayItem().setStore(icons.name, url,false, icons);
                        // Each pack is inserted at position 1, right after the default item, so
                        // packs appear in reverse order: after two packs the list reads Default,
                        // pack 1, pack 0, Popular.
                        getAdapter().addItem(1, displayItem);
                    }
                }


                if(data.promotedThemes != null){
                    List<PromotedThemesResponse> responses = data.promotedThemes;
                    if(responses != null){
                        for(int i = 0; i < responses.size(); ++i ) {
                            // start the promoted list at a fixed offset and wrap around
                            int index = (MainActivity.CROSS_PROMO_OFFSET_FOR_ICONS *(responses.size() / 6) + i) % responses.size();
                            // With 12 themes the start is 5 * (12 / 6) = 10, so the order is 10,
                            // 11, 0, 1 up to 9. With fewer than six themes the integer division
                            // gives 0 and the list keeps its own order. An empty list never enters
                            // the loop, so the modulo never divides by zero.
                            PromotedThemesResponse response = responses.get(index);
                            // Themes without a preview image are skipped.
                            if(response.preview_image != null){
                                getAdapter().addItem(new DisplayItem().setCrossPromo(response.theme_name, response.preview_image,false, response));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = Utils.getSharedPrefs(getContext());
        // Reloads the saved hash on each resume. The holder reference is dropped because the
        // rebind below sets it again for the matching row.
        mSelectedItemHash = sp.getInt(SELECTED_ITEM_HASH_KEY, SELECTED_ITEM_DEFAULT_HASH);
        mSelectedItemHolder = null;

        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected BaseDisplayItemsAdapter newAdapter() {
        return new IconsDisplayItemsAdapter();
    }

    public class IconsDisplayItemsAdapter extends BaseDisplayItemsAdapter {
        /**
         * Moves the check mark from the previous holder to this one and stores the hash; apply()
         * writes the preferences in the background.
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
         * Store items are keyed by the hashCode of their image URL and the default item by
         * SELECTED_ITEM_DEFAULT_HASH. Every other type gets -1, which never reaches setSelection,
         * since only EMBEDDED and STORE clicks call it.
         */
        protected int getItemHash(DisplayItem item) {
            int result = -1;

            switch (item.getType()) {
                case EMBEDDED:
                    result = SELECTED_ITEM_DEFAULT_HASH;
                    break;
                case STORE:
                    result = item.getUrl().hashCode();
                    break;
            }

            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

            super.onBindViewHolder(holder, position, payloads);
            final ItemHolder h = (ItemHolder) holder;
            final DisplayItem item = getItem(position);
            int hash = getItemHash(item);
            // Holders are recycled, so the check mark is set or cleared on every bind, and the
            // matching holder is remembered for setSelection.
            if (mSelectedItemHash == hash) {
                h.checked.setVisibility(View.VISIBLE);
                mSelectedItemHolder = h;
            } else {
                h.checked.setVisibility(View.INVISIBLE);
            }

            // Only the Popular action shows the ad badge, with its image fitted inside the cell
            // rather than cropped.
            boolean showAd = item.getType() == DisplayItem.Type.ACTION
                    && item.getSubType() == DisplayItem.SubType.POPULAR;

            if (showAd) {
                h.showAdIcon(true);
                h.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                h.showAdIcon(false);
                h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Icon items get padding over the current locker background preview; the bg drawable
            // is used when LockerUtils returns no background.
            if (item.getType() == DisplayItem.Type.EMBEDDED ||
                item.getType() == DisplayItem.Type.STORE) {
                int iconPadding = (int) getResources().getDimension(R.dimen.icon_padding);
                h.image.setAdjustViewBounds(true);
                h.image.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                h.background.setVisibility(View.VISIBLE);
                Background background = LockerUtils.getBackground();
                if (background == null) {
                    h.background.setImageResource(R.drawable.bg);
                } else {
                    Picasso.with(getContext())
                            .load(background.preview)
                            .placeholder(Utils.getPlaceHolderRes())
                            .into(h.background);
                }
            } else {
                // Other items fill the cell with no padding and no background layer; these are
                // reset because the holder may have shown an icon item before.
                h.image.setAdjustViewBounds(false);
                h.image.setPadding(0, 0, 0, 0);
                h.background.setVisibility(View.GONE);
            }

            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity activity = (MainActivity) getActivity();
                    h.viewClickAnimation.start();
                    switch (item.getType()) {
                        case EMBEDDED:
                        case STORE:
                            // The default item was built with null data, so icons is null for it
                            // and the analytics name falls back to the default string.
                            Icons icons = (Icons) item.getData();
                            Analytics.tagEvent(Analytics.Event.CLICK_KEY,
                                    new Analytics.ParamValue(Analytics.Param.NAME,
                                        (icons == null ?
                                                    getContext()
                                                        .getString(
                                                                R.string.default_name) :
                                                    icons
                                                        .name)));
                            // The callback toggles MainActivity's loading spinner. getActivity()
                            // is checked again at each step, since loading may end after the
                            // fragment is detached.
                            LockerUtils.setIcons(getContext(), icons,
                                    new LockerUtils.LoadingCallback() {
                                        @Override
                                        public void onStart() {
                                            MainActivity activity =
                                                    (MainActivity)
                                                            getActivity();
                                            if (activity != null) {
                                                activity.onPreviewLoading(true);
                                            }
                                        }

                                        @Override
                                        public void onDone() {
                                            MainActivity activity =
                                                    (MainActivity)
                                                            getActivity();
                                            if (activity != null) {
                                                activity.onPreviewLoading(false);
                                            }
                                        }
                                    });
                            // The selection is stored right away rather than in onDone, using the
                            // hash computed when this row was bound.
                            setSelection(h, hash);
                            break;
                        case ACTION:
                            switch (item.getSubType()) {
                                case POPULAR:
                                    // Opens the promo browser at the Popular offset, with this
                                    // screen given as the source.
                                    if(activity != null) activity.showCrossPromoBrowser(MainActivity.CROSS_PROMO_OFFSET_FOR_ICONS_POPULAR, getString(R.string.source_customize_icons), getString(R.string.source_customize_icons_popular));
                                    break;
                            }
                            break;
                         case CROSS_PROMO:
                             PromotedThemesResponse crossPromoInfo = (PromotedThemesResponse) item.getData();

                             // position is the value captured when this row was bound.
                             if(activity != null) activity.goToPromotedItem(crossPromoInfo, getString(R.string.source_customize_icons), position);
                             break;
                    }
                }
            });

        }
    }
}
