/*
 * Holds one app-wide theme state behind getInstance(): the background and icon resource lists,
 * their zip URLs and two custom flags. The load methods post a ResourceSelectedEvent on the
 * default EventBus, naming the type and whether the default was chosen. Only loadBackgrounds also
 * changes state, and only for the default. The setters store values without posting anything, and
 * neither load method changes the custom flags.
 */
package com.pelderen.livewallpaper.tb_wallpaper.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelderen.livewallpaper.tb_wallpaper.BaseApp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The theme being built: the chosen backgrounds and icons, and whether each is custom.
 */
public class Theme {
    private static final String TAG = "Theme";
    private static final String DEFAULT_BACKGROUNDS_ASSET = "background_resources.json";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final Theme sInstance = new Theme();

    private List<TmeResource> mBackgroundResources;
    private String mBackgroundZipUrl;
    private List<TmeResource> mIconResources;
    private String mIconZipUrl;
    private boolean mHasCustomBackgrounds;
    private boolean mHasCustomIcons;

    public static Theme getInstance() {
        return sInstance;
    }

    /**
     * With useDefault the backgrounds become the built-in list from the assets; either way the
     * choice is posted as a ResourceSelectedEvent.
     */
    public void loadBackgrounds(boolean useDefault) {
        if (useDefault) {
            try (Reader reader = new InputStreamReader(
                    BaseApp.getContext().getAssets().open(DEFAULT_BACKGROUNDS_ASSET), StandardCharsets.UTF_8)) {
                // The TypeToken keeps the element type that a plain List.class would lose, so each
                // JSON entry becomes a TmeResource.
                mBackgroundResources = new Gson().fromJson(reader, new TypeToken<List<TmeResource>>() {
                }.getType());
            } catch (IOException e) {
                // On a read failure the previous list stays, and the event is still posted with
                // loadDefault true.
                Log.e(TAG, "Could not read " + DEFAULT_BACKGROUNDS_ASSET, e);
            }
        }
        // Posted after the list is set, so subscribers that receive it can already read it through
        // getBackgroundResources.
        EventBus.getDefault().post(new ResourceSelectedEvent("backgrounds", useDefault));
    }

    /**
     * Posts the icons choice as a ResourceSelectedEvent.
     */
    public void loadIcons(boolean useDefault) {
        // Unlike loadBackgrounds, this leaves the icon list unchanged for either value.
        EventBus.getDefault().post(new ResourceSelectedEvent("icons", useDefault));
    }

    public List<TmeResource> getBackgroundResources() {
        return mBackgroundResources;
    }

    public void setBackgroundResources(List<TmeResource> backgroundResources) {
        mBackgroundResources = backgroundResources;
    }

    public String getBackgroundZipUrl() {
        return mBackgroundZipUrl;
    }

    public void setBackgroundZipUrl(String backgroundZipUrl) {
        mBackgroundZipUrl = backgroundZipUrl;
    }

    public List<TmeResource> getIconResources() {
        return mIconResources;
    }

    public void setIconResources(List<TmeResource> iconResources) {
        mIconResources = iconResources;
    }

    public String getIconZipUrl() {
        return mIconZipUrl;
    }

    public void setIconZipUrl(String iconZipUrl) {
        mIconZipUrl = iconZipUrl;
    }

    public boolean hasCustomBackgrounds() {
        return mHasCustomBackgrounds;
    }

    public void setHasCustomBackgrounds(boolean hasCustomBackgrounds) {
        mHasCustomBackgrounds = hasCustomBackgrounds;
    }

    public boolean hasCustomIcons() {
        return mHasCustomIcons;
    }

    public void setHasCustomIcons(boolean hasCustomIcons) {
        mHasCustomIcons = hasCustomIcons;
    }
}
