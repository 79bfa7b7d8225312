/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): result callback.
 */
package com.timmystudios.tmelib;

public interface TmeResultCallback<T> {
    void onResult(T result);
}
