/*
 * Posts a notification whose tap opens the app's store listing, then stops itself. Each start
 * rebuilds it under NOTIFICATION_ID, so repeated starts replace the notification instead of
 * stacking new ones.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelderen.livewallpaper.tb_wallpaper.R;

/**
 * Posts one notification that invites the user to rate the app on its store page.
 */
public class RateService extends Service {

    protected static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        // With request code 0 and FLAG_UPDATE_CURRENT, later starts reuse the same pending intent
        // and refresh its intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, rate, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.check_circle)
                .setContentTitle(getString(R.string.rate_title))
                .setContentText(getString(R.string.rate_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
        // stopSelf(startId) stops only if this is the latest start. START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
