package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * A promoted theme from the custom settings' "promoted_themes" list.
 */
public class PromotedThemesResponse {
    /**
     * Gson matches these field names to the JSON keys, so renaming one stops it from being filled.
     */
    public String theme_name;
    public String preview_image;
    public String theme_icon;
    /**
     * Where the theme's store page is.
     */
    public String store_url;
}
