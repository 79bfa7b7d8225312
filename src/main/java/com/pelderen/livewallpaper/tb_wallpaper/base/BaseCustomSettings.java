/*
 * Extends the library's custom settings with the promoted themes list, which Gson reads from the
 * "promoted_themes" key.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.timmystudios.tmelib.TmeCustomSettings;

import java.util.List;

public class BaseCustomSettings extends TmeCustomSettings {
    @SerializedName("promoted_themes")
    public List<PromotedThemesResponse> promotedThemes;
}
