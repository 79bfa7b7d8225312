/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): the base class of
 * the custom settings that TmeAppCompatActivity.getCustomSettings parses with Gson.
 */
package com.timmystudios.tmelib;

public class TmeCustomSettings {
}
