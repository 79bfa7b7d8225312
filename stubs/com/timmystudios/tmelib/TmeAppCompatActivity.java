/*
 * Stand-in for the TmeLib settings/ads library (not served by any registry): custom settings
 * are read from the local JSON document named by the TmeLib.SETTINGS_URL_PROPERTY system
 * property; no ads are loaded or shown.
 */
package com.timmystudios.tmelib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class TmeAppCompatActivity extends AppCompatActivity {

    private static final String TAG = "TmeAppCompatActivity";

    /**
     * Reads and parses the custom settings document synchronously, then posts the result
     * (null when unavailable) to the main thread.
     */
    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        final TmeCustomSettings settings = readCustomSettings();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(settings);
            }
        });
    }

    private static TmeCustomSettings readCustomSettings() {
        String url = System.getProperty(TmeLib.SETTINGS_URL_PROPERTY);
        TmeLib.Config config = TmeLib.getConfig();
        if (url == null || config == null || config.customSettingsClass == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            Reader reader = new InputStreamReader(in, "UTF-8");
            return new Gson().fromJson(reader, config.customSettingsClass);
        } catch (Exception e) {
            Log.w(TAG, "Could not read custom settings from " + url, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** Shows no ad: the callback is closed at once. */
    public void showInterstitial(String location, TmeInterstitialCallback callback) {
        if (callback != null) {
            callback.onClosed();
        }
    }

    /** Loads no ad: the callback gets an error at once. */
    public void loadBanner(TmeBannerConfig config) {
        if (config != null && config.getCallback() != null) {
            config.getCallback().onError();
        }
    }
}
