/*
 * Checks three places that open a theme's store page with an ACTION_VIEW market uri. These are the
 * last background item, the second entry of the popular browser dialog, and the call-to-action of
 * the first card on the third step.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotedThemesTest extends AppTestBase {

    /**
     * Takes the next started activity, so each call consumes one intent and the calls must follow
     * the clicks in order.
     */
    private static void assertStoreOpened(MainActivity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void promotedThemesOpenTheirStorePages() throws Exception {
        settings(storeSettings());
        MainActivity activity = launch();
        RecyclerView backgrounds = (RecyclerView) activity.findViewById(R.id.items);
        // With the store settings the background list has 6 items, so index 5 is the last, Moss.
        waitFor(() -> backgrounds.getAdapter().getItemCount() == 6);

        holder(backgrounds, 5).itemView.performClick();
        assertStoreOpened(activity, "market://details?id=theme.moss");

        // Popular browser: starts at offset 4 of two themes, so with Rose.
        holder(backgrounds, 3).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        RecyclerView browser = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Entry 1 in the browser must open theme.moss.
        holder(browser, 1).itemView.performClick();
        assertStoreOpened(activity, "market://details?id=theme.moss");

        // Two page changes from the first step reach the third, whose recycler must hold exactly 2
        // entries, Rose first.
        pager(activity).selectNextPage();
        pager(activity).selectNextPage();
        waitFor(() -> activity.findViewById(R.id.recycler) != null);
        RecyclerView others = (RecyclerView) activity.findViewById(R.id.recycler);
        waitFor(() -> others.getAdapter().getItemCount() == 2);
        NativeViewHolder rose = (NativeViewHolder) holder(others, 0);
        assertEquals("Rose", rose.adTitle.getText().toString());
        rose.adCallToAction.performClick();
        assertStoreOpened(activity, "market://details?id=theme.rose");
    }
}
