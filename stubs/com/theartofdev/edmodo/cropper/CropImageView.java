/*
 * Stand-in for the Android Image Cropper library (not served by any registry): shows a local
 * image and crops the largest centred frame of the set aspect ratio out of it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int aspectRatioX;
    private int aspectRatioY;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes the image at the uri directly (it is a local file) and shows it. */
    public void setImageUriAsync(Uri uri) {
        bitmap = null;
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
        setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Crops the largest centred frame of the aspect ratio and posts the result to the listener. */
    public void getCroppedImageAsync() {
        // Crops on the calling thread and only posts the callback; the library crops in a
        // background task.
        final CropResult result = crop();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    private CropResult crop() {
        if (bitmap == null) {
            return new CropResult(null);
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int width = srcWidth;
        int height = srcHeight;
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            if ((long) srcWidth * aspectRatioY > (long) srcHeight * aspectRatioX) {
                width = (int) ((long) srcHeight * aspectRatioX / aspectRatioY);
            } else {
                height = (int) ((long) srcWidth * aspectRatioY / aspectRatioX);
            }
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - width) / 2,
                    (srcHeight - height) / 2, width, height);
            return new CropResult(cropped);
        } catch (Exception e) {
            return new CropResult(null);
        }
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop. */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public boolean isSuccessful() {
            return bitmap != null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
