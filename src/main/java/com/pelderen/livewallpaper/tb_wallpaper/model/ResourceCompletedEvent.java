package com.pelderen.livewallpaper.tb_wallpaper.model;

/**
 * Posted when a theme's resources are in place, with the locker they are for.
 */
public class ResourceCompletedEvent {
    private final String resType;
    private final String packageName;
    private final String intentName;

    /**
     * All fields are final and set only here, so subscribers cannot change the event.
     */
    public ResourceCompletedEvent(String resType, String packageName, String intentName) {
        this.resType = resType;
        this.packageName = packageName;
        this.intentName = intentName;
    }

    public String getResType() {
        return resType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIntentName() {
        return intentName;
    }
}
