package com.pelderen.livewallpaper.tb_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not part of the default test run: mvn -B test -Dtest=StartApp): starts the app as
 * Android would, with the settings stand-in pointed at a document of store items, lets the splash
 * run out, goes through the four steps and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        settings(storeSettings());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Captured before idling, while the splash is still up.
        screen(activity, "0-splash");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StartPageFragment.SECONDS_LOADING_TIME + 1));
        String[] steps = {"1-background", "2-icons", "3-other-apps", "4-apply"};
        for (int i = 0; i < steps.length; i++) {
            // The first step shows on its own after the splash; the later ones need a page change.
            if (i > 0) {
                pager(activity).selectNextPage();
            }
            settle(activity);
            screen(activity, steps[i]);
        }
    }

    /**
     * Lets the fragments, Picasso's loads and the view animations (which advance as frames are
     * drawn) finish.
     */
    private static void settle(MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view; Bitmap.createBitmap throws if the width or height is 0.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 rounds give 2 s of looper time; the 20 ms sleeps give background loads 400 ms of real
        // time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(frame);
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric ends view animations without the frame that would drop a removed fragment's
     * view from its parent's disappearing children; on a device that frame comes.
     */
    private static void dropDisappearingViews(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                dropDisappearingViews(group.getChildAt(i));
            }
        }
    }

    private static void screen(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Otherwise the removed fragment's view would be drawn over the current step.
        dropDisappearingViews(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs is harmless if the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless; the quality value is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
