/*
 * Application subclass that sets up process-wide services before any screen runs: multidex and the
 * image cache in attachBaseContext, then the static context, a crash handler, the Picasso
 * singleton and Kinesis in onCreate. sContext is set only in onCreate, so getContext returns null
 * before that.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.amazonaws.regions.Regions;
import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.internal.kinesis.KinesisFactory;
import com.pelderen.livewallpaper.CachedImages;
import com.pelderen.livewallpaper.Native;

public class BaseApp extends Application {
    @SuppressLint("StaticFieldLeak")
    protected static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that secondary dex classes are available before any other
        // app code loads.
        MultiDex.install(this);

        // Only the tme_livewallpapers flavour loads the native part; this is tme_redrawlocker.
        if (BuildConfig.FLAVOR.equals("tme_livewallpapers")) {
            Native.staticInit();
        }

        CachedImages.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // The crash handler is chained in front of the previous one, so the previous behaviour
        // still runs after the report screen is started.
        Thread.setDefaultUncaughtExceptionHandler(new CrashListener(Thread.getDefaultUncaughtExceptionHandler()));

        Picasso.Builder builder = new Picasso.Builder(this);
        Picasso picasso = builder.build();
        // N.B. the following will crash if called more than once:
        Picasso.setSingletonInstance(picasso);

        //Kinesis init
        KinesisFactory.setup(getApplicationContext(), getString(R.string.aws_cognito_id), Regions.US_EAST_1);
    }

    public static Context getContext() {
        return sContext;
    }

    private class CrashListener implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPreviousHandler;

        public CrashListener(Thread.UncaughtExceptionHandler previousHandler) {
            mPreviousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The report activity needs NEW_TASK because it is started from the Application, not
            // an activity; the throwable travels as the "exception" extra.
            Intent intent = new Intent(BaseApp.this, ExceptionReporterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("exception", ex);
            BaseApp.this.startActivity(intent);

            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, ex);
            }
        }
    }
}
