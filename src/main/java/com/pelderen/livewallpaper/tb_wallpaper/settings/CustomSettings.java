/*
 * Maps a settings JSON document through Gson annotations onto public fields, with nested StoreData
 * holding the background and icon lists.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseCustomSettings;

import java.util.List;

public class CustomSettings extends BaseCustomSettings {
    @SerializedName("store-data")
    public StoreData storeData;

    /**
     * Filled from the JSON key apply_support_packages, not from a key named lockers; it holds that
     * key's list of strings.
     */
    @SerializedName("apply_support_packages")
    public List<String> lockers;
    @SerializedName("apply_to_package")
    public String applyToPackage;
    @SerializedName("apply_to_package_install_url")
    public String applyToPackageInstallUrl;
    @SerializedName("apply_to_name")
    public String applyToName;

    public static class StoreData{
        @SerializedName("background")
        public List<Background> bgList;

        @SerializedName("icons")
        public List<Icons> iconsList;
    }
}
