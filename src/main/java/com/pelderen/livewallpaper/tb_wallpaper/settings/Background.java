/*
 * Describes one background choice for Gson and Java serialization: its name, zip URL, preview and
 * theme resources.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.Serializable;
import java.util.List;

public class Background implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String name;
    /**
     * Mapped to the JSON key "url".
     */
    @SerializedName("url")
    public String zipUrl;
    @SerializedName("preview")
    public String preview;
    @SerializedName("resources")
    public List<TmeResource> resources;
}
