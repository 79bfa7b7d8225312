package com.pelderen.livewallpaper.tb_wallpaper.model;

/**
 * Posted by Theme when a resource type ("backgrounds" or "icons") is chosen, either the default
 * or a custom one.
 */
public class ResourceSelectedEvent {
    private final String resType;
    private final boolean loadDefault;

    /**
     * When loadDefault is true for "backgrounds", Theme has already replaced its background list
     * before posting.
     */
    public ResourceSelectedEvent(String resType, boolean loadDefault) {
        this.resType = resType;
        this.loadDefault = loadDefault;
    }

    public String getResType() {
        return resType;
    }

    public boolean shouldLoadDefault() {
        return loadDefault;
    }
}
