/*
 * Checks that the icons step lists exactly five icon sets in a fixed order. Choosing the second
 * one, Neon, must load its images into the lock-screen preview, while the unlocker background,
 * which the chosen set does not replace, keeps its resource drawable.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconsPageTest extends AppTestBase {

    /**
     * Reads the colour at pixel (1,1) of an ImageView's bitmap; the casts only succeed once the
     * view holds a BitmapDrawable, so callers poll it with waitFor.
     */
    private static int pixel(MainActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void storeIconSetLoadsIntoThePreviewAndMissingIconsKeepTheirDefaults() throws Exception {
        settings(storeSettings());
        MainActivity activity = launch();
        pager(activity).selectNextPage();
        // The fragment and its view both appear asynchronously after the page change, so both must
        // be non-null before the list is looked up.
        waitFor(() -> step(activity, CustomizeIcons.class) != null && step(activity, CustomizeIcons.class).getView() != null);
        RecyclerView list = (RecyclerView) step(activity, CustomizeIcons.class).getView().findViewById(R.id.items);
        BaseDisplayItemsAdapter adapter = (BaseDisplayItemsAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 5);
        String[] names = {"Default", "Neon", "Popular", "Rose", "Moss"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], adapter.getItem(i).getName());
        }

        holder(list, 1).itemView.performClick();
        // Loading is asynchronous, so the test waits on the camera icon only; the next two
        // assertions need the other icons to be in place by then. Worked: 0xFF00FF00 + 40 is
        // 0xFF00FF28, green with blue 40.
        waitFor(() -> pixel(activity, R.id.camera) == 0xFF00FF00);
        assertEquals(0xFF00FF00 + 40, pixel(activity, R.id.home));
        assertEquals(0xFF00FF00 + 160, pixel(activity, R.id.unlocker_button));
        // A drawable created from R.drawable.unlocker_bg shows that the set left this image at its
        // default.
        assertEquals(R.drawable.unlocker_bg,
                shadowOf(((ImageView) activity.findViewById(R.id.unlocker_bg)).getDrawable()).getCreatedFromResId());
    }
}
