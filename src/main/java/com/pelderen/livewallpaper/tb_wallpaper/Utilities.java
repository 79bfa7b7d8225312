package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.timmystudios.tmelib.TmeLib;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utilities {
	static Uri fonturi;
	static Uri phonethemeuri;
    private static final String GOKEYBOARD_PACKAGE_NAME = "com.jb.emoji.gokeyboard";
    private static final String GOKEYBOARD_OLD_PACKAGE_NAME = "com.jb.gokeyboard";
    //put all of the keyboards in map
    private static final HashMap<String, Uri> mapFonturi = new HashMap<String, Uri>();
    private static final HashMap<String, Uri> mapPhonethemeuri = new HashMap<String, Uri>();
    private Utilities() {
    }
    static {
        mapFonturi.put("com.jb.gokeyboard", Uri.parse("content://com.jb.gokeyboard.provider.ProviderForAttach/fonttable"));
        mapFonturi.put("com.jb.emoji.gokeyboard", Uri.parse("content://com.jb.emoji.gokeyboard.provider.ProviderForAttach/fonttable"));

        mapPhonethemeuri.put("com.jb.gokeyboard", Uri.parse("content://com.jb.gokeyboard.provider.ProviderForAttach/themetable"));
        mapPhonethemeuri.put("com.jb.emoji.gokeyboard", Uri.parse("content://com.jb.emoji.gokeyboard.provider.ProviderForAttach/themetable"));
    }
    public static boolean isPrometeus(){


        boolean isTrue = true;

        //check if it exists a class only used in prometeus product
        try{
            // Only the presence of this class decides the result; it is never loaded for use.
            Class.forName("com.timmystudios.redrawkeyboard.app.main.MainActivity");
        }catch (ClassNotFoundException ce){
            //should go to this exception, when the class is not present
            isTrue = false;
        }


        return isTrue;
    }



    /**
     * This method create a description.json in path.
     * @param path Full path where to create the description.json.
     * @param context Application context required in some methods.
     * @return If true description.json was generated successfully.
     */
    public static boolean makeDescription(String path, Context context){

        final JSONObject jsonObject = new JSONObject();
        String preview = null;

        /*
         * Take the first background resource from Theme
         */
        List<TmeResource> iterableTmeResources = Theme.getInstance().getBackgroundResources();
        // Only the first background resource is read; if the list is empty the method returns
        // false.
        Iterator<TmeResource> iterator = iterableTmeResources.iterator();
        if(iterator.hasNext()){
            TmeResource resource = iterator.next();
            // For a non-zip "background" value only the part after the last '/' is kept, e.g.
            // "a/b/bg.jpg" gives "bg.jpg"; other values are kept whole.
            if(resource.getId().equals("background") && !resource.getValue().toLowerCase().contains(".zip")){
                preview = resource.getValue().substring( resource.getValue().lastIndexOf("/")+1 );

            }else{
                preview = resource.getValue();
            }
        }


        if (preview == null) {
            return false;
        }
        /*
         * Generate description.json file
         */
        try {
            jsonObject.put("id", String.valueOf(TmeLib.getConfig().themeId));
            jsonObject.put("name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            jsonObject.put("preview", preview);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A write failure is printed and reported as false, like a missing preview name.
        File filePath = new File(path + "/description.json");
        try {
            BufferedWriter buffW = new BufferedWriter(new FileWriter(filePath));
            try {
                buffW.write(jsonObject.toString());
                buffW.flush();
            } finally {
                buffW.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Apply and switch to current GoLocker theme
     *
     * @param context Context for send broadcasts
     */
    public static void applyGoLocker(Context context)
    {
        final Intent intent = new Intent("com.gau.go.locker.action.applyTheme");
        intent.putExtra("golocker_type", 1);
        intent.putExtra("theme_package_name", context.getPackageName());
        context.sendBroadcast(intent);
    }


    private static void setupAPI(String packageName) {//set the table for different uris
        fonturi = mapFonturi.get(packageName);
        phonethemeuri = mapPhonethemeuri.get(packageName);

    }

    /**
     * Apply theme to Phone application
     *
     * @param context Application context
     * @param packagename Package name of the theme to apply
     * @return URI of the inserted row, or null on failure
     */
    private static Uri applyphoneTheme(Context context, String packagename) {

        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("packagename", packagename);
        Uri ui = null;
        try {
            // phonethemeuri must be set by setupAPI first; any failure, including a null URI,
            // returns null.
            ui = context.getContentResolver().insert(phonethemeuri, values);
        } catch (Exception e) {
        }
        return ui;
    }

    private static void applyOld(Activity act, String packageName) {
        // Only keyboards at version 116 or below are handled; a missing package gives -1, which
        // also passes this check.
        if (getVersionCode(act, packageName) <= 116) {
            try {
                // jumpThemeStoreActivity catches its own exceptions, so this fallback is reached
                // only through exceptions it does not catch.
                jumpThemeStoreActivity(act);
            } catch (Exception e) {
                justOpenGoKeyboard(act, packageName);
            }
        }
    }

    private static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Open the theme store
     * @param act Activity for open the theme store intent
     */
    private static void jumpThemeStoreActivity(Activity act) {
        try {
            final Intent intent = new Intent();
            intent.setClassName(GOKEYBOARD_OLD_PACKAGE_NAME, "com.jb.gokeyboard.gostore.GoStroeFragmentActivity");
            intent.putExtra("theme_install_page", true);
            act.startActivity(intent);
        } catch (Exception e) {
            // fall back to the keyboard's main screen
            try {
                final Intent intent = new Intent();
                intent.setClassName("com.jb.gokeyboard", "com.jb.gokeyboard.MainActivity");
                act.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

	/**
	 * Open the keyboard app
	 * @param act Activity for open the keyboard intent
	 * @param packageName Keyboard package name to open
	 */
    private static void justOpenGoKeyboard(Activity act, String packageName) {
        try {
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setClassName(packageName, "com.jb.gokeyboard.store.PhoneStoreTabActivity");
            act.startActivity(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

}
