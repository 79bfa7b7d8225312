/*
 * Gives the app's Robolectric tests a common base: it builds settings documents from local files,
 * drives the main activity and its pager steps, and polls until asynchronous work shows up. png
 * writes images that zip packs and that background, promoted and resource wrap into JSON strings.
 * storeSettings joins these, and settings publishes the result by setting a system property to a
 * file: URL. launch, step and holder all rest on waitFor, which idles the main looper between
 * checks. After each test, resetStatics clears that property and static fields reached by
 * reflection, so the next test starts without them.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeLib;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.locker.LockerUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shared test set-up: a settings document for the settings stand-in, and the static state that
 * the app keeps from one Robolectric test to the next reset after each test.
 */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class AppTestBase {

    /**
     * A fresh folder per test holds every PNG, zip and settings file, so names only need to be
     * unique within one test; reusing a name overwrites the earlier file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a one-colour PNG and returns its file: URL.
     */
    protected String png(String name, int color) throws IOException {
        // The file sits in the folder root under name, so zip can later find it there as name +
        // .png.
        File file = new File(tmp.getRoot(), name);
        // An 8 by 8 ARGB bitmap filled with one colour gives tests a pixel to read back, as
        // BackgroundPageTest does at (1, 1).
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the pixels.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    /**
     * Points the settings stand-in at a document holding json.
     */
    protected void settings(String json) throws IOException {
        // newFile picks a unique name, so calling settings twice in one test points the property
        // at the newer document and leaves the older one alone.
        File file = tmp.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The property stays set until resetStatics clears it after the test.
        System.setProperty(TmeLib.SETTINGS_URL_PROPERTY, file.toURI().toString());
    }

    /**
     * A settings document with two store backgrounds, one store icon set (five of the six icons)
     * and two promoted themes, all on local files; each store item's url is a zip of its files
     * and a resources.json.
     */
    protected String storeSettings() throws IOException {
        // Each name is written as name.png for zip to read back, and the colour steps by 40 per
        // icon so the icons differ: for example, i = 4 gives 0xFF00FF00 + 160 = 0xFF00FFA0.
        String[] names = {"camera", "home", "phone", "sms", "unlocker_button"};
        StringBuilder icons = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // The first resource gets no leading comma and the rest do, giving a valid JSON array
            // body.
            icons.append(i == 0 ? "" : ",").append(resource(names[i], png(names[i] + ".png", 0xFF00FF00 + i * 40)));
        }
        // The icon PNGs must exist before zip("neon.zip", null, names) reads them, and the loop
        // above writes them; with id null, each icon is listed in the zip's resources.json under
        // its own name.
        return "{\"store-data\": {\"background\": [" + background("Sea", 0xFF0000FF) + "," + background("Sun", 0xFFFFFF00)
                + "], \"icons\": [{\"name\": \"Neon\", \"url\": \"" + zip("neon.zip", null, names) + "\", \"preview\": \""
                + png("neon.png", 0xFF00FFFF) + "\", \"resources\": [" + icons + "]}]},"
                + " \"promoted_themes\": [" + promoted("Rose", png("rose.png", 0xFFFF0000)) + ","
                + promoted("Moss", png("moss.png", 0xFF008000)) + "]}";
    }

    /**
     * A zip of the PNG files name.png of names, with a resources.json that lists each under the
     * id of its name, or id when given.
     */
    protected String zip(String zipName, String id, String... names) throws IOException {
        StringBuilder resources = new StringBuilder();
        File zip = new File(tmp.getRoot(), zipName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name + ".png"));
                // Reads name.png from the folder root, so png must have written it first, or this
                // throws an IOException.
                out.write(Files.readAllBytes(new File(tmp.getRoot(), name + ".png").toPath()));
                // With id null, each entry's id is its name, so zip("x.zip", null, "camera") lists
                // camera.png under camera; with id "background", every entry shares that id.
                resources.append(resources.length() == 0 ? "" : ",").append(resource(id == null ? name : id, name + ".png"));
            }
            // resources.json is added after all the images.
            out.putNextEntry(new ZipEntry("resources.json"));
            out.write(("[" + resources + "]").getBytes(StandardCharsets.UTF_8));
        }
        return zip.toURI().toString();
    }

    /**
     * Returns the JSON of one store background: its url is a zip holding the lower-cased name.png
     * under id background, while preview and the resources list point at the plain PNG. For "Sea"
     * this writes sea.png and Sea.zip.
     */
    protected String background(String name, int color) throws IOException {
        String url = png(name.toLowerCase() + ".png", color);
        return "{\"name\": \"" + name + "\", \"url\": \"" + zip(name + ".zip", "background", name.toLowerCase()) + "\", \"preview\": \""
                + url + "\", \"resources\": [" + resource("background", url) + "]}";
    }

    private static String resource(String id, String value) {
        return "{\"id\": \"" + id + "\", \"type\": \"file\", \"value\": \"" + value + "\"}";
    }

    private static String promoted(String name, String image) {
        return "{\"theme_name\": \"" + name + "\", \"preview_image\": \"" + image + "\", \"theme_icon\": \"" + image
                + "\", \"store_url\": \"market://details?id=theme." + name.toLowerCase() + "\"}";
    }

    /**
     * Runs the main looper, and lets Picasso's threads work, until condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with 10 ms sleeps, so roughly five seconds of sleeping plus looper time
        // before the final check.
        for (int i = 0; i < 500; i++) {
            // Idling runs the main-looper tasks posted so far; the sleep gives work on other
            // threads, such as Picasso's, time to post its results before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check after the loop fails the test with "timed out" if the condition still
        // does not hold.
        assertTrue("timed out", condition.call());
    }

    /**
     * Starts MainActivity as Android would and lets the splash run out to the first step.
     */
    protected MainActivity launch() throws Exception {
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock one second past the splash's loading time, so the
        // splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StartPageFragment.SECONDS_LOADING_TIME + 1));
        // R.id.items appears once the first step's list is on screen, and tests read it straight
        // after launch.
        waitFor(() -> activity.findViewById(R.id.items) != null);
        return activity;
    }

    protected static BasePagerFragment pager(MainActivity activity) {
        // The steps are child fragments of this pager, which MainActivity places in
        // fragment_container.
        return (BasePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static <T extends Fragment> T step(MainActivity activity, Class<T> type) {
        // Returns the first added child fragment of type, or null; callers poll with waitFor
        // because the step may not be created or added yet.
        for (Fragment fragment : pager(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The item holder at position of a laid-out list.
     */
    protected static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws Exception {
        // A holder exists only after the RecyclerView has laid out that position, so this waits
        // for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static String logged(String tag) {
        StringBuilder text = new StringBuilder();
        // Messages are joined one per line, so tests can look for a logged entry with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @After
    public void resetStatics() throws Exception {
        // Each step undoes state that outlives the test: the settings property, the Picasso and
        // EventBus default instances, the static fields of LockerUtils and the Theme singleton's
        // flags. A later test then builds its own instead of finding these.
        System.clearProperty(TmeLib.SETTINGS_URL_PROPERTY);
        setStatic(Picasso.class, "singleton", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(LockerUtils.class, "mBackgroundTarget", null);
        // The array itself is kept, and only its slots are set to null.
        Arrays.fill((Object[]) getStatic(LockerUtils.class, "mIconTargets"), null);
        setStatic(LockerUtils.class, "mBackground", null);
        setStatic(LockerUtils.class, "mIcons", null);
        Theme.getInstance().setHasCustomBackgrounds(false);
        Theme.getInstance().setHasCustomIcons(false);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        // get(null) and set(null, ...) work here because the fields are static; setAccessible lets
        // them reach private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
