/*
 * Lets code move an AppBarLayout to a given offset over DURATION_MS instead of jumping there, with
 * at most one such animation running.
 */
package com.pelderen.livewallpaper.tb_wallpaper.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * AppBarLayout behaviour that can move the bar to an offset with a short animation.
 */
public class ABLFastSnapBehaviour extends AppBarLayout.Behavior {

    private static final int DURATION_MS = 150;

    private ValueAnimator mOffsetAnimator;

    public ABLFastSnapBehaviour() {
    }

    /**
     * This constructor lets the behaviour be created from a layout's attributes.
     */
    public ABLFastSnapBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the bar to offset (0 shows it whole).
     */
    public void animateOffsetTo(int offset) {
        // A running move is cancelled first, so two animators do not set the offset against each
        // other. The new move starts from wherever the bar is now.
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        mOffsetAnimator = ValueAnimator.ofInt(getTopAndBottomOffset(), offset);
        mOffsetAnimator.setDuration(DURATION_MS);
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTopAndBottomOffset((Integer) animation.getAnimatedValue());
            }
        });
        mOffsetAnimator.start();
    }
}
