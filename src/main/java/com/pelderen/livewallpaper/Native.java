package com.pelderen.livewallpaper;

public class Native {

    /**
     * Does nothing, so calling it repeatedly or not at all has no effect.
     */
    public static void staticInit() {
        // This flavour has no native part, so there is nothing to load.
    }
}
