/*
 * Holds one icon entry that Gson fills from JSON, including its id, preview, category and a list
 * of TmeResource items.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.Serializable;
import java.util.List;

public class Icons implements Serializable {
    /**
     * A fixed version id keeps Java-serialized copies readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String name;
    /**
     * The JSON key url fills zipUrl.
     */
    @SerializedName("url")
    public String zipUrl;
    @SerializedName("id")
    public int id;
    @SerializedName("preview")
    public String preview;
    @SerializedName("resources")
    public List<TmeResource> resources;
    @SerializedName("category")
    public String category;
}
