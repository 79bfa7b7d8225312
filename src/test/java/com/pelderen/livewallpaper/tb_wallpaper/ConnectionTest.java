/*
 * Tests the dialog the app shows when connectivity is lost: its text, its clickable words, its
 * retry button and what happens when the network returns. connectionLost sets the active network
 * through Robolectric's connectivity shadow, broadcasts CONNECTIVITY_ACTION and returns the latest
 * dialog. tapWord clicks the span that covers a word of the dialog's text. Repeated
 * NetConnectEvent posts on the default EventBus then check that each list keeps one set of items
 * when several events arrive together.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelderen.livewallpaper.ConnectionFailedDialog;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTestBase {

    private static ConnectionFailedDialog connectionLost(MainActivity activity, NetworkInfo network) {
        // With network null, all networks are cleared first, so no mobile network is known either;
        // that is what leads to the wifi-only text.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (network == null) {
            connectivity.clearAllNetworks();
        }
        connectivity.setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's handling on the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ConnectionFailedDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapWord(ConnectionFailedDialog dialog, String word) {
        TextView text = (TextView) dialog.findViewById(R.id.text);
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(word);
        // Calls onClick on the first clickable span over the word, as a tap would; the word must
        // be in the text for a span to be found.
        spanned.getSpans(at, at + word.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void noConnectionShowsTheDialogUntilItComesBackAndTheListsAreRebuiltOnce() throws Exception {
        settings(storeSettings());
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.items);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        ConnectionFailedDialog dialog = connectionLost(activity, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(dialog.isShowing());
        // Back does not close the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.text);
        assertEquals(activity.getString(R.string.connection_retry), text.getText().toString());

        tapWord(dialog, activity.getString(R.string.connection_retry_wifi_word));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No data usage screen on this device: the data word falls back to the phone's one.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), startActivity fails for intents no activity resolves, so
        // this phone settings activity is registered with a MAIN filter to let the fallback
        // resolve.
        ComponentName phone = new ComponentName("com.android.phone", "com.android.phone.settings.MobileNetworkSettings");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(phone);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(phone, new IntentFilter(Intent.ACTION_MAIN));
        tapWord(dialog, activity.getString(R.string.connection_retry_data_word));
        assertEquals("com.android.phone.settings.MobileNetworkSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View retry = dialog.findViewById(R.id.retry);
        View loading = dialog.findViewById(R.id.smiley_loading);
        // Retry swaps the button for the loading view; with the network still down, five seconds
        // of looper time bring the button back.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // A connected network closes the dialog and refills the list, and a further second shows
        // it still holds six items rather than a repeated set.
        connectionLost(activity, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(dialog.isShowing());
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, list.getAdapter().getItemCount());

        // Two events before the settings of the first arrive: each list is still built once.
        EventBus.getDefault().post(new NetConnectEvent());
        EventBus.getDefault().post(new NetConnectEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, list.getAdapter().getItemCount());
        // The icon list on the next step gets the same check with two more events.
        pager(activity).selectNextPage();
        waitFor(() -> step(activity, CustomizeIcons.class) != null && step(activity, CustomizeIcons.class).getView() != null);
        RecyclerView icons = (RecyclerView) step(activity, CustomizeIcons.class).getView().findViewById(R.id.items);
        waitFor(() -> icons.getAdapter().getItemCount() == 5);
        EventBus.getDefault().post(new NetConnectEvent());
        EventBus.getDefault().post(new NetConnectEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, icons.getAdapter().getItemCount());
    }

    @Test
    public void withoutMobileNetworkTheTextIsWifiOnly() throws Exception {
        // Empty settings are enough, since only the dialog's text is checked.
        settings("{}");
        MainActivity activity = launch();
        ConnectionFailedDialog dialog = connectionLost(activity, null);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        assertEquals(activity.getString(R.string.connection_retry_wifi_only), text.getText().toString());

    }
}
