/*
 * The final step page: inflates the apply layout with back shown and next hidden, and leaves the
 * apply action to subclasses. getFirstInstalled lets a subclass pick the first installed app from
 * a list of package names.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelderen.livewallpaper.tb_wallpaper.NavigablePageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.List;

/**
 * The last step: applies the theme to another app.
 */
public abstract class ApplyApp extends NavigablePageFragment {

    protected Button applyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apply, container, false);
        applyBtn = root.findViewById(R.id.apply_btn);
        // Back stays visible and next is hidden, because this is the last page.
        initViews(root, false, true);
        return root;
    }

    public abstract void applyTheme();

    /**
     * The first of packageNames that is installed, or null.
     */
    protected String getFirstInstalled(Context context, List<String> packageNames) {
        // List order decides: with both a and b installed, [a, b] gives a. An empty list gives
        // null.
        for (String packageName : packageNames) {
            if (BaseUtilities.isPackageInstalled(packageName, context)) {
                return packageName;
            }
        }
        return null;
    }
}
