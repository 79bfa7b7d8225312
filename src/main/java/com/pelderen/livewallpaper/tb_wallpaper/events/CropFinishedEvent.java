package com.pelderen.livewallpaper.tb_wallpaper.events;

/**
 * Posted when a gallery image has been cropped; uri is the cropped file.
 */
public class CropFinishedEvent {
    /**
     * Stored exactly as given; this class neither checks nor parses it.
     */
    public final String uri;

    public CropFinishedEvent(String uri) {
        this.uri = uri;
    }
}
