/*
 * Inflates the preview layout and wires its title and back / next controls as a middle step. On a
 * fresh creation only, it builds a fragment from the class passed in the "fragmentClass" argument
 * and puts it into items_container.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The locker preview with the step's title above and the step's items below (items_container).
 */
public class BasePreviewFragment extends NavigablePageFragment {

    protected AppBarLayout mTopElems;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_preview, container, false);
        mTopElems = root.findViewById(R.id.top_elems);
        // Passing false twice keeps both back and next visible.
        initViews(root, false, false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore the fragment manager brings back the child it had, so adding one again
        // here would replace the restored child.
        if (savedInstanceState == null) {
            // The same manager that PagerFragment.setFragment later uses for items_container.
            Class<?> fragmentClass = (Class<?>) getArguments().getSerializable("fragmentClass");
            try {
                // The class needs a public no-argument constructor and must be a Fragment; a null
                // class, a missing constructor or a wrong type is caught below and leaves
                // items_container empty.
                Fragment fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                getFragmentManager().beginTransaction().replace(R.id.items_container, fragment).commit();
            } catch (Exception e) {
                Log.e("Preview", "create fragment from fragmentClass", e);
            }
        }
    }
}
