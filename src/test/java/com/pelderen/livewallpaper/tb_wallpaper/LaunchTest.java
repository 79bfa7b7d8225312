/*
 * Starts MainActivity with the settings document "{}". It checks the splash playground view, then
 * moves the main looper clock past the splash time. It then expects the background step, with the
 * built-in background as item 0, a POPULAR item as item 1, and the preview drawn from
 * R.drawable.bg.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void splashThenFirstStepWithDefaultBackgroundAndPopular() throws Exception {
        settings("{}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.playground));

        // idleFor runs every task posted up to the new time, so one second more than
        // SECONDS_LOADING_TIME lets the delayed switch away from the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StartPageFragment.SECONDS_LOADING_TIME + 1));
        waitFor(() -> step(activity, CustomizeBackground.class) != null);

        BaseDisplayItemsAdapter adapter = (BaseDisplayItemsAdapter) ((RecyclerView) activity.findViewById(R.id.items)).getAdapter();
        // With no settings content, item 0 is the EMBEDDED background made from R.drawable.bg.
        assertEquals(DisplayItem.Type.EMBEDDED, adapter.getItem(0).getType());
        assertEquals(R.drawable.bg, adapter.getItem(0).getResId());
        assertEquals(DisplayItem.SubType.POPULAR, adapter.getItem(1).getSubType());
        ImageView preview = (ImageView) activity.findViewById(R.id.bg);
        assertEquals(R.drawable.bg, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }
}
