/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): keeps the theme id
 * and settings class of the configuration in memory (the other values are not used here) and
 * logs Hyperpush events instead of sending them.
 */
package com.timmystudios.tmelib;

import android.content.Context;
import android.util.Log;

public class TmeLib {

    /** Name of the Java system property giving the URL of the custom settings JSON document. */
    public static final String SETTINGS_URL_PROPERTY = "tmelib.settings.url";

    private static final String TAG = "TmeLib";

    private static Config config;

    /** Stores the configuration; nothing else is set up. */
    public static void initialize(Context context, Config config) {
        TmeLib.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    /** Logs the event; nothing is sent. */
    public static void tagHyperpushEvent(String event) {
        Log.d(TAG, "Hyperpush event: " + event);
    }

    /** The values given to {@link ConfigBuilder} that are read. */
    public static class Config {
        public int themeId;
        public Class<? extends TmeCustomSettings> customSettingsClass;
    }

    public static class ConfigBuilder {
        private final Config config = new Config();

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            config.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            config.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            return this;
        }

        public ConfigBuilder setBuildVersion(int buildVersion) {
            return this;
        }

        public ConfigBuilder putAdditionalSettingsRequestParameter(String key, String value) {
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            return this;
        }

        public ConfigBuilder setHyperpushUseDebugConfig(boolean hyperpushUseDebugConfig) {
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
