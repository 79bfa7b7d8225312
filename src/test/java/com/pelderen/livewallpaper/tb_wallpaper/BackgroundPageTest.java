/*
 * Checks the first step's background list built from storeSettings and what choosing an item does:
 * the preview image, the single check mark, the saved choice and the analytics log. The list runs
 * Default, then the store backgrounds Sun and Sea in reverse of their settings order, then
 * Popular, then the promoted Rose and Moss.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPageTest extends AppTestBase {

    @Test
    public void listsStoreItemsAndSelectsOneBackgroundAtATime() throws Exception {
        settings(storeSettings());
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.items);
        BaseDisplayItemsAdapter adapter = (BaseDisplayItemsAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 6);
        String[] names = {"Default", "Sun", "Sea", "Popular", "Rose", "Moss"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], adapter.getItem(i).getName());
        }
        // Item 4, Rose, is a cross-promotion built from a promoted theme.
        assertEquals(DisplayItem.Type.CROSS_PROMO, adapter.getItem(4).getType());

        ItemHolder sea = (ItemHolder) holder(list, 2);
        sea.view.performClick();
        ImageView preview = (ImageView) activity.findViewById(R.id.bg);
        // Sea's PNG was filled with 0xFF0000FF, which equals Color.BLUE, so this waits for the
        // picture to be loaded into the preview.
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(1, 1) == Color.BLUE);
        assertEquals(View.VISIBLE, sea.checked.getVisibility());
        assertEquals(View.INVISIBLE, ((ItemHolder) holder(list, 0)).checked.getVisibility());
        assertEquals(View.INVISIBLE, ((ItemHolder) holder(list, 1)).checked.getVisibility());
        // The choice is saved as the hash code of the chosen item's URL.
        assertEquals(adapter.getItem(2).getUrl().hashCode(),
                Utils.getSharedPrefs(activity).getInt(CustomizeBackground.SELECTED_ITEM_HASH_KEY, 0));

        holder(list, 0).itemView.performClick();
        // Default shows the built-in R.drawable.bg.
        waitFor(() -> shadowOf(preview.getDrawable()).getCreatedFromResId() == R.drawable.bg);
        assertEquals(View.INVISIBLE, sea.checked.getVisibility());
        // The analytics event for the Sea click is read from the log under the tag Analytics.
        assertTrue(logged("Analytics").contains("CLICK_BACKGROUND {NAME=Sea}"));
    }
}
