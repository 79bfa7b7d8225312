/*
 * Moves an image across a shared playground on a repeating linear animation, left to right with a
 * sine wave up and down. The playground, peak count and loop duration are static and shared by all
 * surfers. setPlayground must be called before a surfer is attached, since every frame reads the
 * playground's size.
 */
package com.pelderen.livewallpaper.tb_wallpaper.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An image that rides a wave across the playground, again and again; ratio sets where on the
 * loop it starts, so several surfers spread out.
 */
public class Surfer extends ImageView {

    protected static ViewGroup sPlayground;
    protected static int sNumPeaks = 1;
    protected static float sLoopDuration = 8f;

    protected float mRatio;
    protected ValueAnimator mAnimator;

    public static void setPlayground(ViewGroup playground) {
        sPlayground = playground;
    }

    public static void setNumPeaks(int numPeaks) {
        sNumPeaks = numPeaks;
    }

    /**
     * Seconds that one ride across the playground takes.
     */
    public static void setLoopDuration(float seconds) {
        sLoopDuration = seconds;
    }

    public Surfer(Context context) {
        super(context);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Duration is read at attach time, so setLoopDuration only affects surfers attached later.
        // The default 8 s gives 8000 ms.
        mAnimator.setDuration((long) (sLoopDuration * 1000));
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ratio shifts the start along the loop. With ratio 0.5, an animated fraction of
                // 0.7 gives position 0.2.
                float position = ((Float) animation.getAnimatedValue() + mRatio) % 1f;
                int width = sPlayground.getWidth() - getWidth();
                int height = sPlayground.getHeight() - getHeight();
                setTranslationX(position * width);
                // Y swings between a quarter and three quarters of the free height. With height
                // 400 and one peak, position 0.25 gives sin 1 and 100, and position 0.75 gives
                // 300. sNumPeaks is read every frame, so a change applies at once. height / 2 is
                // integer division.
                setTranslationY((float) (height / 2 * (1 - Math.sin(position * sNumPeaks * 2 * Math.PI) / 2)));
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the endless animator, which would otherwise keep running and
        // moving this detached view.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
