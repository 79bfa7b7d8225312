package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

/**
 * A step page: shows its title and the back / next controls that move the pager.
 */
public class NavigablePageFragment extends Fragment {

    protected String mHtmlFormatTitle;
    protected TextView mTitle;

    /**
     * Looks up the title and the back / next controls of root; the first page hides back, the
     * last hides next.
     */
    protected void initViews(View root, boolean isFirstPage, boolean isLastPage) {
        mTitle = root.findViewById(R.id.title);
        View back = root.findViewById(R.id.back);
        View next = root.findViewById(R.id.next);
        // INVISIBLE rather than GONE keeps the control's space, so the layout does not shift
        // between pages.
        back.setVisibility(isFirstPage ? View.INVISIBLE : View.VISIBLE);
        next.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPager is null when no ancestor is a BasePagerFragment, so the page must sit
                // inside one.
                getPager().selectPrevPage();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPager().selectNextPage();
            }
        });
        // Shows a title that was set through refresh before the view existed.
        refresh(mHtmlFormatTitle);
    }

    /**
     * Sets the title; it is kept until the view exists when called before.
     */
    public void refresh(String htmlFormatTitle) {
        mHtmlFormatTitle = htmlFormatTitle;
        // A null title keeps the text already shown.
        if (mTitle != null && htmlFormatTitle != null) {
            mTitle.setText(Html.fromHtml(htmlFormatTitle));
        }
    }

    protected BasePagerFragment getPager() {
        Fragment parent = getParentFragment();
        // Walks up past any nesting to the nearest pager.
        while (parent != null && !(parent instanceof BasePagerFragment)) {
            parent = parent.getParentFragment();
        }
        return (BasePagerFragment) parent;
    }
}
