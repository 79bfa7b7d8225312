/*
 * Turns a finished crop into a background package. On a successful crop it clears a per-source
 * folder under the app's files dir, writes the cropped image there as a JPEG (scaled down if wider
 * than the screen) together with a JSON list of one resource, then posts an ItemSelectedEvent for
 * the package. Unless the image came from the camera, it also posts a CropFinishedEvent. The crop
 * frame is locked to the screen's aspect ratio once the view exists, and those same display
 * metrics are reused when scaling the result.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseCropImageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;
import com.pelderen.livewallpaper.tb_wallpaper.events.CropFinishedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CropImageFragment extends BaseCropImageFragment {

    protected static String FILENAME_BACKGROUND = "bg.jpg";
    protected static String RESOURCE_ID_BACKGROUND = "bg";
    protected static String RESOURCE_TYPE_FILE = "file";
    protected static String FILENAME_RESOURCES = "resources.json";

    public static CropImageFragment newInstance(String imagePathToCrop, boolean imageFromCamera) {
        Bundle args = new Bundle();
        args.putString("CropPath", imagePathToCrop);
        args.putBoolean("imageFromCamera", imageFromCamera);

        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Set in onViewCreated and read again in handleCropResult to cap the output width.
     */
    DisplayMetrics mDisplayMetrics;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        // Fixes the crop frame to the screen's width:height ratio so the saved image fits the
        // screen without distortion.
        mCropImageView.setAspectRatio(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
    }

    @Override
    protected void handleCropResult(CropImageView.CropResult result) {

        if (!result.isSuccessful()) return;

        // The folder name comes from the source path's hash, so cropping the same source again
        // reuses and wipes the same folder.
        File zipPath = new File(getContext().getFilesDir(), Integer.toString(mImagePathToCrop.hashCode()));
        BaseUtilities.deleteRecursive(zipPath);
        BaseUtilities.createDirIfNotExists(zipPath);

        try {
            Bitmap bitmap = result.getBitmap();

            // Only downscales and keeps the aspect ratio, e.g. a 2160x3840 crop on a 1080-wide
            // screen gives 1080/2160 = 0.5, so the height becomes 1920.
            if (bitmap.getWidth() > mDisplayMetrics.widthPixels) {
                int width = mDisplayMetrics.widthPixels;
                int height = (int) (((float) width / (float) bitmap.getWidth()) * bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();
                bitmap = scaledBitmap;
            }

            File bg = new File(zipPath, FILENAME_BACKGROUND);
            FileOutputStream out = new FileOutputStream(bg, false);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }

            bitmap.recycle();

            // resources.json names a single background entry whose file is bg.jpg, relative to the
            // folder.
            File resourcesFile = new File(zipPath, FILENAME_RESOURCES);
            FileWriter resourceFileWriter = new FileWriter(resourcesFile);
            List<TmeResource> resources = new ArrayList<>();
            resources.add(new TmeResource(RESOURCE_ID_BACKGROUND, RESOURCE_TYPE_FILE, FILENAME_BACKGROUND));
            Gson gson = new Gson();
            try {
                gson.toJson(resources, resourceFileWriter);
                resourceFileWriter.flush();
            } finally {
                resourceFileWriter.close();
            }

            String bgUriString = Uri.fromFile(bg).toString();
            createAndPostItemSelectEvent(zipPath.getAbsolutePath(), bgUriString);

            // Camera captures skip this event and only post the item selection.
            if (!mIsImageFromCamera)
                EventBus.getDefault().post(new CropFinishedEvent(bgUriString));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void createAndPostItemSelectEvent(String bgZip, String bgPreview) {
        Background bg = new Background();
        bg.name = "Gallery";
        bg.zipUrl = bgZip;
        bg.preview = bgPreview;
        bg.resources = new ArrayList<>();

        // Unlike the JSON file, this in-memory resource points at the file URI of the image.
        TmeResource resource = new TmeResource(RESOURCE_ID_BACKGROUND, RESOURCE_TYPE_FILE, bgPreview);
        bg.resources.add(resource);

        EventBus.getDefault().post(new ItemSelectedEvent(bg.name, bg.zipUrl, bg.preview, bg.resources, bg, CachedEvent.Group.PAGE_GALLERY));
    }
}
