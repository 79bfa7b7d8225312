/*
 * Covers the two ways a photo becomes a background, each ending on the crop screen: picking one
 * with ACTION_GET_CONTENT, or taking one with ACTION_IMAGE_CAPTURE into a content uri. After a
 * gallery crop, the photo is stored in a folder under the files dir together with a
 * resources.json. It is listed first as the checked item "Gallery", and after a restart it is
 * still listed exactly once. Native graphics mode makes the bitmaps hold real pixels, so decoding,
 * cropping and JPEG writing all work.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBackgroundTest extends AppTestBase {

    /**
     * Waits for the crop_done button, clicks it, then waits until the button is gone, that is,
     * until the crop screen has closed.
     */
    private static void crop(MainActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.crop_done) != null);
        activity.findViewById(R.id.crop_done).performClick();
        waitFor(() -> activity.findViewById(R.id.crop_done) == null);
    }

    /**
     * The background list is the RecyclerView with id items.
     */
    private static BaseDisplayItemsAdapter backgrounds(MainActivity activity) {
        return (BaseDisplayItemsAdapter) ((RecyclerView) activity.findViewById(R.id.items)).getAdapter();
    }

    @Test
    public void galleryPhotoIsCroppedIntoTheFirstSelectedItemAndKeptOnceAfterRestart() throws Exception {
        settings(storeSettings());
        // The returned string is used both as the picked uri and, through its hashCode, as the
        // name of the stored folder.
        String photo = png("photo.png", Color.RED);
        MainActivity activity = launch();

        activity.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker result back as if the user had chosen this file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
        crop(activity);

        // The folder name is Integer.toString of the uri string's hashCode, so it may begin with a
        // minus sign.
        File folder = new File(activity.getFilesDir(), Integer.toString(photo.hashCode()));
        assertTrue(new File(folder, "bg.jpg").length() > 0);
        // An exact string comparison, so key order, quoting and the absence of spaces all matter.
        assertEquals("[{\"id\":\"bg\",\"type\":\"file\",\"value\":\"bg.jpg\"}]",
                new String(java.nio.file.Files.readAllBytes(new File(folder, "resources.json").toPath()), "UTF-8"));
        BaseDisplayItemsAdapter adapter = backgrounds(activity);
        assertEquals("Gallery", adapter.getItem(0).getName());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.items);
        ItemHolder gallery = (ItemHolder) holder(list, 0);
        // The holder may be bound before its check mark is shown, so visibility is polled.
        waitFor(() -> gallery.checked.getVisibility() == View.VISIBLE);
        // After the photo is added, the list holds 7 items.
        assertEquals(7, adapter.getItemCount());

        // A fresh activity must rebuild the list from storage: 7 items again, with Gallery at 0
        // and Default at 1, so the saved photo is not listed twice.
        activity.finish();
        MainActivity restarted = launch();
        waitFor(() -> backgrounds(restarted).getItemCount() == 7);
        assertEquals("Gallery", backgrounds(restarted).getItem(0).getName());
        assertEquals("Default", backgrounds(restarted).getItem(1).getName());
    }

    @Test
    public void cameraPhotoOpensTheCropScreen() throws Exception {
        settings(storeSettings());
        MainActivity activity = launch();

        // The camera button is reached through the fragment's mCamera field.
        step(activity, CustomizeBackground.class).mCamera.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target must be a content uri, not a file uri.
        assertEquals("content", output.getScheme());
        // The capture is imitated by writing a blank 20×20 JPEG to cache/camera/photo.jpg and
        // returning RESULT_OK with no data intent, so the crop must read the photo from that file.
        File taken = new File(new File(activity.getCacheDir(), "camera"), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(taken)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop(activity);

        assertEquals("Gallery", backgrounds(activity).getItem(0).getName());
        // Once the crop is done, no fragment is left under the crop_image_view id.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.crop_image_view));
    }
}
