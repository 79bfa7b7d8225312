package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

/**
 * An event that an EventsCache can store and post again; data is read back as the class that
 * loadAndPost is given.
 */
public class CachedEvent {
    /**
     * loadAndPost posts again only the events of the group it is given.
     */
    public enum Group {
        PAGE_GALLERY,
    }

    public Group group;
    public Object data;

    public CachedEvent(Object data, Group group) {
        this.data = data;
        this.group = group;
    }
}
