/*
 * Tests the file handling the apply flow relies on. A theme folder is built from the default
 * backgrounds and a photo folder, their resources.json lists are merged, and the folder is zipped.
 * description.json is written from the first background resource of the Theme singleton. A file is
 * split into 500,000-byte chunks handed to a listener. Every test uses the application context and
 * the temporary folder tmp.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;
import com.pelderen.livewallpaper.tb_wallpaper.file_split.FileSplitUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The rules that the apply flow rests on: the theme folder, resources.json, description.json,
 * the zip and the chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeFolderTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test method, so each test gets this context afresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a whole file as UTF-8 text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void themeFolderJoinsResourcesAndZipsWithoutTheZipItself() throws Exception {
        String base = tmp.newFolder("theme").getPath();
        // Fills the folder from background_resources.json; the later moveRecursive and
        // deleteRecursive on the backgrounds path empty this subfolder.
        BaseUtilities.loadDefaultResource(context, "background_resources.json", base, "backgrounds");
        File photo = tmp.newFolder("photo");
        Files.write(new File(photo, "bg.jpg").toPath(), new byte[]{1, 2, 3});
        // The photo folder has the same shape the gallery crop writes: one bg.jpg and a
        // resources.json that lists it.
        Files.write(new File(photo, "resources.json").toPath(), "[{\"id\":\"bg\",\"type\":\"file\",\"value\":\"bg.jpg\"}]".getBytes("UTF-8"));
        // The icons folder is created before the photo folder is loaded into it.
        BaseUtilities.createDirIfNotExists(BaseUtilities.getThemeIconsPath(base), null);
        BaseUtilities.loadCustomResourceFolder(photo.getPath(), BaseUtilities.getThemeIconsPath(base));

        // The order of the names decides the order of the merged array: the backgrounds entry
        // bg.png comes first and the photo's bg.jpg second, as asserted below.
        BaseUtilities.combineJsonRes(base, new String[]{"backgrounds", "icons"});
        // The files are moved up into base and the subfolders deleted, so the zip holds flat
        // names.
        BaseUtilities.moveRecursive(BaseUtilities.getThemeBackgroundsPath(base), base);
        BaseUtilities.moveRecursive(BaseUtilities.getThemeIconsPath(base), base);
        BaseUtilities.deleteRecursive(new File(BaseUtilities.getThemeBackgroundsPath(base)));
        BaseUtilities.deleteRecursive(new File(BaseUtilities.getThemeIconsPath(base)));

        JSONArray joined = new JSONArray(read(new File(base, "resources.json")));
        assertEquals(2, joined.length());
        assertEquals("bg.png", joined.getJSONObject(0).getString("value"));
        assertEquals("bg.jpg", joined.getJSONObject(1).getString("value"));
        assertTrue(new File(base, "bg.png").exists());

        // The zip is written inside the folder being zipped, and the entry check shows that it is
        // not packed into itself.
        String zip = base + "/theme.zip";
        assertTrue(BaseUtilities.zipFileAtPath(base, zip));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        // Entries are sorted because only the set of names is asserted, not their order in the
        // zip.
        Collections.sort(entries);
        assertEquals(Arrays.asList("bg.jpg", "bg.png", "resources.json"), entries);
    }

    @Test
    public void descriptionNamesTheFirstBackgroundFile() throws Exception {
        String base = tmp.newFolder().getPath();
        Theme.getInstance().setBackgroundResources(Collections.singletonList(new TmeResource("background", "file", "http://host/a/sea.png")));
        assertTrue(Utilities.makeDescription(base, context));
        JSONObject description = new JSONObject(read(new File(base, "description.json")));
        assertEquals("sea.png", description.getString("preview"));
        assertEquals("2906", description.getString("id"));

        // A .zip url is kept whole as the preview.
        Theme.getInstance().setBackgroundResources(Collections.singletonList(new TmeResource("background", "file", "http://host/a/sea.zip")));
        assertTrue(Utilities.makeDescription(base, context));
        assertEquals("http://host/a/sea.zip", new JSONObject(read(new File(base, "description.json"))).getString("preview"));

        // With no background resources, makeDescription returns false.
        Theme.getInstance().setBackgroundResources(new ArrayList<TmeResource>());
        assertFalse(Utilities.makeDescription(base, context));
    }

    @Test
    public void fileIsSplitIntoFullChunksAndARest() throws Exception {
        // 1,200,000 bytes whose values repeat every 256, so a misplaced chunk would not compare
        // equal.
        byte[] bytes = new byte[1200000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        final List<byte[]> chunks = new ArrayList<>();
        // The listener appends the chunks and then a null, so the expected size is the chunk count
        // plus one. Worked: 1,200,000 = 500,000 + 500,000 + 200,000, which gives 3 chunks plus the
        // null, 4.
        FileSplitUtils.splitFileToChunks(file.getPath(), new FileSplitUtils.OnFileSplitListener() {
            @Override
            public void onFileSplit(List<byte[]> split) {
                chunks.addAll(split);
                chunks.add(null);
            }
        });
        // Polls until the listener has added to the list.
        waitFor(() -> !chunks.isEmpty());
        assertEquals(4, chunks.size());
        assertEquals(500000, chunks.get(0).length);
        assertEquals(200000, chunks.get(2).length);
        // The third chunk must hold exactly bytes 1,000,000 to 1,199,999, which shows that the
        // chunks keep their order.
        assertArrayEquals(Arrays.copyOfRange(bytes, 1000000, 1200000), chunks.get(2));
    }
}
