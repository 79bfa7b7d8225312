/*
 * Shows an image for cropping and hands the result to the subclass. onCreate reads the path and
 * camera flag from the arguments; the view loads the image asynchronously; the done control starts
 * an asynchronous crop whose completion calls handleCropResult and then pops this fragment off the
 * back stack.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.pelderen.livewallpaper.tb_wallpaper.R;

/**
 * Shows the image at "CropPath" to crop; the done control crops it, hands the result on and
 * closes the screen.
 */
public abstract class BaseCropImageFragment extends Fragment implements CropImageView.OnCropImageCompleteListener {

    protected String mImagePathToCrop;
    /**
     * False when the argument is absent; only subclasses read it.
     */
    protected boolean mIsImageFromCamera;
    protected CropImageView mCropImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImagePathToCrop = getArguments().getString("CropPath");
        mIsImageFromCamera = getArguments().getBoolean("imageFromCamera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crop, container, false);
        mCropImageView = root.findViewById(R.id.crop_image_view);
        mCropImageView.setOnCropImageCompleteListener(this);
        // The path is parsed as a URI, so it must be in URI form rather than a bare file path.
        mCropImageView.setImageUriAsync(Uri.parse(mImagePathToCrop));
        root.findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives later in onCropImageComplete, since this fragment is the
                // registered listener.
                mCropImageView.getCroppedImageAsync();
            }
        });
        return root;
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
        // The subclass handles the result before the pop, while the fragment is still attached;
        // the pop expects this fragment to have been added to the back stack.
        getFragmentManager().popBackStack();
    }

    protected abstract void handleCropResult(CropImageView.CropResult result);
}
