/*
 * Drives the last pager step, ApplyLocker, through each way the app hands the chosen theme to a
 * locker app, using Robolectric's records of packages, permissions, bound services and broadcasts.
 * install fakes an installed locker whose apply service either refuses binding or answers with a
 * given Binder, which decides between the broadcast and service paths the tests expect. apply
 * moves from the first step to the apply step and taps its button. answerPermission then replays
 * the storage request's result to the activity, and the dialog, broadcast and started helpers poll
 * or search those records for the outcome. Each test's settings document decides which locker
 * package, name and install URL the step uses.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.pelderen.livewallpaper.tb_wallpaper.base.RateService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplyLockerTest extends AppTestBase {

    /**
     * The locker the tests install when the settings document names no package; the broadcast test
     * expects its action to start with this package.
     */
    private static final String LOCKER = "com.redraw.locker";
    /**
     * Class name of the apply service inside a locker package; install either blocks binding to
     * this component or binds it to a given Binder.
     */
    private static final String SERVICE = "com.android.launcher3.timmystudios.utilities.apply_theme_utils.LockerApplyThemeService";

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs packageName with a launcher activity; without a bindable apply service unless
     * service is given.
     */
    private void install(String packageName, Binder service) {
        // Registering the package plus a launcher activity with a MAIN/LAUNCHER filter lets the
        // app find the locker and start it, as the finish checks expect.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ComponentName component = new ComponentName(packageName, SERVICE);
        if (service == null) {
            // bindService to this component then fails, so the app cannot reach the locker through
            // the service.
            shadowOf(app).declareComponentUnbindable(component);
        } else {
            // bindService to this component then connects and hands back service, whose onTransact
            // sees what the app sends.
            shadowOf(app).setComponentNameAndServiceForBindService(component, service);
        }
    }

    /**
     * Goes on from the first step to the apply step and taps apply.
     */
    private ApplyLocker apply(MainActivity activity) throws Exception {
        // Three page turns reach the apply step only when starting from the first step; starting
        // from another step would land elsewhere.
        for (int i = 0; i < 3; i++) {
            pager(activity).selectNextPage();
        }
        // Waits for the step to exist and have a view before clicking, since the view may not be
        // there right after the page turns.
        waitFor(() -> step(activity, ApplyLocker.class) != null && step(activity, ApplyLocker.class).getView() != null);
        ApplyLocker apply = step(activity, ApplyLocker.class);
        apply.getView().findViewById(R.id.apply_btn).performClick();
        return apply;
    }

    /**
     * Answers the storage request that the apply step made, as the system would.
     */
    private static void answerPermission(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, so any higher bits in the code the activity received
        // do not affect the check; the request must also be for storage.
        assertEquals(1001, request.requestCode & 0xffff);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The activity gets the same code and permissions back, with one result for the single
        // permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static MaterialDialog materialDialog() throws Exception {
        // Waits for a MaterialDialog to be both the latest dialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static MaterialDialog dialogSaying(MainActivity activity, int content) throws Exception {
        // Polls until the latest MaterialDialog's content equals the string resource, so a
        // different dialog or text shown first does not satisfy it.
        waitFor(() -> materialDialog().getContentView() != null
                && materialDialog().getContentView().getText().toString().equals(activity.getString(content)));
        return materialDialog();
    }

    private static Intent broadcast(Application app, String action) {
        // Returns the first broadcast sent so far with that action, or null if there is none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Waits for the done dialog, dismisses it, and checks the finish: locker launched, rate
     * reminder started, activity finished.
     */
    private void assertAppliedAndFinished(MainActivity activity, String packageName) throws Exception {
        waitFor(() -> activity.isFinishing());
        assertEquals(packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertNotNull(started(shadowOf(app).getAllStartedServices(), RateService.class.getName()));
        // This relies on the wallpaper manager shadow recording that the wallpaper was set from
        // the R.drawable.bg resource.
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.bg));
    }

    private static Intent started(List<Intent> intents, String className) {
        for (Intent intent : intents) {
            // Intents without a component are skipped, since they have no class name to match.
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void noLockerShowsTheDownloadDialogFromTheSettings() throws Exception {
        // The settings name the locker to apply to, its display name and its install URL; that
        // package is not installed, so apply offers the download.
        settings("{\"apply_to_package\": \"org.example.locker\", \"apply_to_name\": \"Example Locker\","
                + " \"apply_to_package_install_url\": \"market://details?id=org.example.locker\"}");
        MainActivity activity = launch();
        apply(activity);

        MaterialDialog dialog = materialDialog();
        Button download = (Button) dialog.getCustomView().findViewById(R.id.download_button);
        // The button and subtitle texts come from apply_to_name, and clicking the button opens
        // apply_to_package_install_url.
        assertEquals("Download Example Locker", download.getText().toString());
        assertTrue(((TextView) dialog.getCustomView().findViewById(R.id.custom_theme_subtitle)).getText().toString().contains("Example Locker"));
        download.performClick();
        assertEquals("market://details?id=org.example.locker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void lockerWithoutServiceGetsTheThemeByBroadcastOnceStorageIsAllowed() throws Exception {
        // An empty settings document leaves the step on LOCKER, which is installed with an
        // unbindable service.
        settings("{}");
        install(LOCKER, null);
        MainActivity activity = launch();
        apply(activity);
        // Granting before answering means a later permission check by the app sees storage as
        // allowed.
        shadowOf(app).grantPermissions(STORAGE);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        MaterialDialog done = dialogSaying(activity, R.string.locker_progress_done);

        // Without a service, the theme is written to external storage under TmeThemes/<package>.
        File base = new File(Environment.getExternalStorageDirectory(), "TmeThemes/" + activity.getPackageName());
        JSONObject description = new JSONObject(read(new File(base, "description.json")));
        // This id matches the theme_id extra of the broadcast checked below.
        assertEquals("2906", description.getString("id"));
        assertEquals("bg.png", description.getString("preview"));
        assertTrue(new File(base, "bg.png").exists() && new File(base, "camera.png").exists());
        assertEquals(7, new org.json.JSONArray(read(new File(base, "resources.json"))).length());
        // The zip is named after the package with its dots removed, so a.b.c gives abc.zip.
        String zip = base + "/" + activity.getPackageName().replace(".", "") + ".zip";
        assertTrue(new File(zip).length() > 0);

        // The test dismisses the done dialog before waiting for the apply broadcast.
        done.dismiss();
        waitFor(() -> broadcast(app, "com.redraw.locker.intent.action.APPLY_THEME") != null);
        Intent sent = broadcast(app, "com.redraw.locker.intent.action.APPLY_THEME");
        assertEquals(2906, sent.getIntExtra("theme_id", 0));
        assertEquals(activity.getPackageName(), sent.getStringExtra("package_name"));
        // theme_path carries the zip's full path, the same one built above.
        assertEquals(zip, sent.getStringExtra("theme_path"));
        assertEquals("broadcast", sent.getStringExtra("apply_method"));
        assertAppliedAndFinished(activity, LOCKER);
    }

    @Test
    public void lockerWithServiceGetsTheZipInChunks() throws Exception {
        // The store settings give the background list six items and the icon list five, as the
        // waits below check.
        settings(storeSettings());
        final List<String> parcels = new ArrayList<>();
        install(LOCKER, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the fields in the order the app writes them: JSON, chunk index, chunk
                // count, length, then the bytes; any other order would misread the parcel.
                String json = data.readString();
                int index = data.readInt();
                int count = data.readInt();
                int length = data.readInt();
                // Each call is recorded as "json index/count length=bytes", for example "{...} 0/1
                // 512=512", which the checks below read with contains and endsWith.
                parcels.add(json + " " + index + "/" + count + " " + length + "=" + data.createByteArray().length);
                return true;
            }
        });
        MainActivity activity = launch();
        RecyclerView backgrounds = (RecyclerView) activity.findViewById(R.id.items);
        waitFor(() -> backgrounds.getAdapter().getItemCount() == 6);
        // Position 2 is the Sea background, following the order BackgroundPageTest checks.
        holder(backgrounds, 2).itemView.performClick();
        pager(activity).selectNextPage();
        waitFor(() -> step(activity, CustomizeIcons.class) != null && step(activity, CustomizeIcons.class).getView() != null);
        RecyclerView icons = (RecyclerView) step(activity, CustomizeIcons.class).getView().findViewById(R.id.items);
        waitFor(() -> icons.getAdapter().getItemCount() == 5);
        holder(icons, 1).itemView.performClick();
        // Going back to the first step lets apply's three page turns reach the apply step.
        pager(activity).selectPrevPage();
        apply(activity);
        dialogSaying(activity, R.string.locker_progress_done);
        // On the service path the theme is built in the app's files directory rather than external
        // storage, and no storage result is answered.
        File base = new File(activity.getFilesDir(), "theme");
        assertEquals("sea.png", new JSONObject(read(new File(base, "description.json"))).getString("preview"));
        assertTrue(new File(base, "sea.png").exists() && new File(base, "unlocker_button.png").exists());
        materialDialog().dismiss();

        waitFor(() -> !parcels.isEmpty());
        // A single parcel with index 0 of count 1, and a length equal to both the byte count and
        // the zip's file size, means the whole zip went in one chunk.
        assertEquals(1, parcels.size());
        String parcel = parcels.get(0);
        assertTrue(parcel, parcel.contains("\"applyMethod\":\"service\"") && parcel.contains("\"version\":1.0") && parcel.contains(" 0/1 "));
        File zip = new File(base, activity.getPackageName().replace(".", "") + ".zip");
        assertTrue(parcel, parcel.endsWith(zip.length() + "=" + zip.length()));
        waitFor(() -> activity.isFinishing());
        assertEquals(LOCKER, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void goLockerIsToldByBroadcastAndOpenedOnOk() throws Exception {
        // Listing the GO locker package as a supported package leads to a broadcast on apply, with
        // no storage request answered.
        settings("{\"apply_support_packages\": [\"com.jiubang.goscreenlock\"]}");
        install(ApplyLocker.GO_LOCKER, null);
        MainActivity activity = launch();
        apply(activity);

        // Read right after apply with no wait, so the test expects the broadcast to have been sent
        // by then.
        Intent sent = broadcast(app, "com.gau.go.locker.action.applyTheme");
        assertEquals(activity.getPackageName(), sent.getStringExtra("theme_package_name"));
        // OK on the dialog opens the GO locker's launcher activity.
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ApplyLocker.GO_LOCKER, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void refusedStorageExplainsWithGrantAndContinue() throws Exception {
        settings("{}");
        install(LOCKER, null);
        MainActivity activity = launch();
        apply(activity);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);

        // A refusal leads to an explaining AlertDialog rather than a MaterialDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Grant Permission", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Grant asks again with the same request code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
    }

    @Test
    public void lockerInstalledWhileOnTheStepBringsTheAppForwardAndApplies() throws Exception {
        // The settings name a locker that is not yet installed when the step opens.
        settings("{\"apply_to_package\": \"org.sample.locker\"}");
        MainActivity activity = launch();
        ApplyLocker apply = apply(activity);
        install("org.sample.locker", null);
        // PACKAGE_ADDED with a package: URI reports the new locker; the wait then detects the
        // storage request that follows.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:org.sample.locker")));
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);

        Intent front = null;
        // Drains the application's started activities until one targets MainActivity, skipping any
        // earlier intents.
        for (Intent next = shadowOf(app).getNextStartedActivity(); front == null && next != null; next = shadowOf(app).getNextStartedActivity()) {
            front = started(java.util.Collections.singletonList(next), MainActivity.class.getName());
        }
        // MainActivity is brought back with REORDER_TO_FRONT, and the apply step is still attached
        // to it.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertNotNull(apply.getActivity());

        shadowOf(app).grantPermissions(STORAGE);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        dialogSaying(activity, R.string.locker_progress_done).dismiss();
        waitFor(() -> broadcast(app, "org.sample.locker.intent.action.APPLY_THEME") != null);
    }

    @Test
    public void themeWithoutBackgroundResourceIsNotApplied() throws Exception {
        String url = png("bare.png", 0xFF123456);
        // The zip lists bare.png under background, but the settings entry's resources array is
        // empty.
        settings("{\"store-data\": {\"background\": [{\"name\": \"Bare\", \"url\": \"" + zip("bare.zip", "background", "bare")
                + "\", \"preview\": \"" + url + "\", \"resources\": []}]}}");
        // A plain Binder makes the apply service bindable.
        install(LOCKER, new Binder());
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.items);
        // Three items, with the single store background at position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        holder(list, 1).itemView.performClick();
        apply(activity);

        dialogSaying(activity, R.string.theme_not_applied);
    }
}
