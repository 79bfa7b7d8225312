package com.pelderen.livewallpaper.tb_wallpaper.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One resource of a theme: an id such as "bg" or "camera", its type ("file") and its value (a
 * file name, path or URL).
 */
public class TmeResource implements Serializable {
    /**
     * Fixed so that serialized data stays readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * SerializedName pins the JSON keys, so renaming the fields keeps the asset file and the saved
     * cache readable.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;

    public TmeResource(String id, String type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
