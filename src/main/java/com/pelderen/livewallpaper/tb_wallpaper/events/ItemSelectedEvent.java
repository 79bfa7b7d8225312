package com.pelderen.livewallpaper.tb_wallpaper.events;

import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.util.List;

/**
 * An item picked outside the list (a cropped photo), to be added to a page and selected.
 */
public class ItemSelectedEvent extends CachedEvent {
    public String name;
    public String zipUrl;
    public String preview;
    public List<TmeResource> resources;

    /**
     * data and group go to CachedEvent so that an EventsCache can keep the event; Gson saves the
     * fields declared here along with it.
     */
    public ItemSelectedEvent(String name, String zipUrl, String preview, List<TmeResource> resources, Object data, Group group) {
        super(data, group);
        this.name = name;
        this.zipUrl = zipUrl;
        this.preview = preview;
        this.resources = resources;
    }
}
