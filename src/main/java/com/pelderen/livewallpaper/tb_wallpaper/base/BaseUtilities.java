package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Package and file helpers used to build a theme folder and zip it for the locker.
 */
public final class BaseUtilities {
    private static final String TAG = "BaseUtilities";
    private static final String RESOURCES_FILE = "resources.json";

    private BaseUtilities() {
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0: only the package's presence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app label of packageName, or packageName itself when it is not installed.
     */
    public static String getNameForPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name, so callers always get text.
            return packageName;
        }
    }

    /**
     * A theme folder on shared storage, readable by the locker.
     */
    public static String getExternalThemePath(Context context) {
        // Under TmeThemes/<package name>, so each app has its own folder.
        return new File(Environment.getExternalStorageDirectory(), "TmeThemes/" + context.getPackageName()).getAbsolutePath();
    }

    /**
     * A theme folder in the app's own files dir.
     */
    public static String getInternalThemePath(Context context) {
        return new File(context.getFilesDir(), "theme").getAbsolutePath();
    }

    public static String getThemeBackgroundsPath(String base) {
        // For example, "/x/theme" gives "/x/theme/backgrounds".
        return base + "/backgrounds";
    }

    public static String getThemeIconsPath(String base) {
        return base + "/icons";
    }

    /**
     * Creates dir when missing; true when it exists afterwards.
     */
    public static boolean createDirIfNotExists(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // This tests existence rather than the result of mkdirs, so a folder created in between
        // still counts.
        return dir.exists();
    }

    /**
     * Creates path/subDir, or path itself when subDir is null.
     */
    public static boolean createDirIfNotExists(String path, String subDir) {
        return createDirIfNotExists(subDir == null ? new File(path) : new File(path, subDir));
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles is null on an I/O error; the folder then keeps its children.
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // Children go first because only an empty folder can be deleted; the result is not
        // checked.
        fileOrDirectory.delete();
    }

    /**
     * Moves every file under from, subfolders included, straight into the folder to. A file whose
     * name is already in to stays where it is.
     */
    public static void moveRecursive(String from, String to) {
        File[] children = new File(from).listFiles();
        // null when from is missing or not a folder: nothing happens.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders are flattened: from/a/x.png goes to to/x.png, and emptied subfolders
                // stay.
                moveRecursive(child.getPath(), to);
            } else {
                File target = new File(to, child.getName());
                // Which of two files with the same name moves depends on listing order.
                if (!target.exists()) {
                    // renameTo can fail, for example across file systems; the file then stays in
                    // from.
                    child.renameTo(target);
                }
            }
        }
    }

    /**
     * Zips every file under sourcePath into toLocation, with names relative to sourcePath. The
     * zip may lie inside sourcePath: it is left out of itself.
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        File source = new File(sourcePath);
        File zipFile = new File(toLocation);
        // The zip file is created before the walk, so it can turn up in the tree being listed.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            // Canonical paths let the zip be recognised even when reached through .. or a link.
            File zipCanonical = zipFile.getCanonicalFile();
            Deque<File> pending = new ArrayDeque<>();
            pending.push(source);
            while (!pending.isEmpty()) {
                File file = pending.pop();
                // Folders get no entry of their own, so empty folders are left out of the zip.
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            pending.push(child);
                        }
                    }
                } else if (!file.getCanonicalFile().equals(zipCanonical)) {
                    // For sourcePath/icons/a.png this gives "icons/a.png", with "/" separators as
                    // zip entries use.
                    out.putNextEntry(new ZipEntry(source.toURI().relativize(file.toURI()).getPath()));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
            return true;
        } catch (IOException e) {
            // A partial zip can remain at toLocation.
            Log.e(TAG, "Could not zip " + sourcePath, e);
            return false;
        }
    }

    /**
     * Fetches the zip at url (http(s) or file:) and unzips it into dir, keeping the entries'
     * relative paths. Entries that would land outside dir are skipped.
     */
    public static void loadCustomResourceZip(String url, String dir) {
        // A malformed url is an IOException and ends in the catch.
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new URL(url).openStream()))) {
            // Canonical, so the prefix check compares resolved paths.
            File target = new File(dir).getCanonicalFile();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName()).getCanonicalFile();
                // The added separator keeps a sibling such as dir2 from passing as inside dir.
                // Entries that climb out with .., and an entry naming dir itself, are skipped.
                if (!file.getPath().startsWith(target.getPath() + File.separator)) {
                    Log.w(TAG, "Skipped zip entry " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    createDirIfNotExists(file);
                } else {
                    // The parent is made first because an entry's folder may have no entry of its
                    // own.
                    createDirIfNotExists(file.getParentFile());
                    try (OutputStream out = new FileOutputStream(file)) {
                        // The zip stream signals the end of the current entry, so only that entry
                        // is copied.
                        copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            // An error stops the unzip; files already written stay.
            Log.e(TAG, "Could not load " + url, e);
        }
    }

    /**
     * Copies the files of a local folder (e.g. a cropped photo's bg.jpg and resources.json) into
     * dir.
     */
    public static void loadCustomResourceFolder(String folder, String dir) {
        File[] files = new File(folder).listFiles();
        // null when folder is missing or not a folder.
        if (files == null) {
            Log.e(TAG, "Could not read " + folder);
            return;
        }
        try {
            for (File file : files) {
                // Only top-level files are copied, and dir must already exist.
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = new FileOutputStream(new File(dir, file.getName()))) {
                        copy(in, out);
                    }
                }
            }
        } catch (IOException e) {
            // The first failing file stops the rest.
            Log.e(TAG, "Could not copy " + folder, e);
        }
    }

    /**
     * Copies the built-in resources listed in the asset jsonAsset into base/sub, and writes
     * base/sub/resources.json naming them by their file names.
     */
    public static void loadDefaultResource(Context context, String jsonAsset, String base, String sub) {
        AssetManager assets = context.getAssets();
        Gson gson = new Gson();
        File dir = new File(base, sub);
        createDirIfNotExists(dir);
        try {
            List<TmeResource> resources;
            try (Reader reader = new InputStreamReader(assets.open(jsonAsset), StandardCharsets.UTF_8)) {
                resources = gson.fromJson(reader, new TypeToken<List<TmeResource>>() {
                }.getType());
            }

            List<TmeResource> copied = new ArrayList<>();
            for (TmeResource resource : resources) {
                // e.g. "backgrounds/bg.jpg" is copied as "bg.jpg".
                String name = new File(resource.getValue()).getName();
                try (InputStream in = assets.open(resource.getValue());
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    copy(in, out);
                }
                // Same id and type; the value is now the bare file name in dir.
                copied.add(new TmeResource(resource.getId(), resource.getType(), name));
            }

            // Written only after every copy succeeds, so a failed copy means no resources.json is
            // written.
            try (Writer writer = new FileWriter(new File(dir, RESOURCES_FILE))) {
                gson.toJson(copied, writer);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not load " + jsonAsset, e);
        }
    }

    /**
     * Joins the arrays of base/sub/resources.json for each sub into base/resources.json; a
     * missing one is skipped.
     */
    public static void combineJsonRes(String base, String[] subs) {
        Gson gson = new Gson();
        JsonArray combined = new JsonArray();
        try {
            for (String sub : subs) {
                File file = new File(new File(base, sub), RESOURCES_FILE);
                if (!file.exists()) {
                    continue;
                }
                try (Reader reader = new FileReader(file)) {
                    // Each file must hold a JSON array; entries are appended in the order of subs.
                    combined.addAll(gson.fromJson(reader, JsonArray.class));
                }
            }

            // Written even when no sub had a file, which gives "[]".
            try (Writer writer = new FileWriter(new File(base, RESOURCES_FILE))) {
                gson.toJson(combined, writer);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not combine resources in " + base, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // 8 KiB buffer. Nothing is flushed or closed here; the callers close the streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
