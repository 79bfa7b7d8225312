/*
 * Applies the current theme to an installed locker app, choosing the first installed package from
 * a support list that custom settings can extend. The GO_LOCKER package is unpacked and launched
 * directly; every other package goes through applyOnTmeLockers, which starts ApplyLockerAsync to
 * fill a working folder with backgrounds and icons. The task's completion arrives over EventBus in
 * onResourceCompletedEvent, which flattens the folder, writes a description and zips it. When the
 * done dialog is dismissed, the zip is delivered either by broadcast or in binder chunks to the
 * locker's apply service, and finalizeApply then launches the locker and closes the activity.
 * mBasePath, backgroundsDir and iconsDir are shared by these steps, so applyOnTmeLockers must set
 * them before the task runs.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.TransactionTooLargeException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeLib;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.ApplyApp;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;
import com.pelderen.livewallpaper.tb_wallpaper.file_split.FileSplitUtils;
import com.pelderen.livewallpaper.tb_wallpaper.locker.LockerUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.ResourceCompletedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.picasso.RoundedTransformation;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings({"deprecation", "WeakerAccess"})
public class ApplyLocker extends ApplyApp {

    //don't change this. change the default value in custom settings
    private String lockerPackageName = "com.redraw.locker";
    private String lockerInstallUrl = "market://details?id=com.redraw.locker";
    private String lockerName = "Redraw Locker";
    // Candidate packages in priority order, passed to getFirstInstalled by applyTheme;
    // lockerPackageName is always added first and later entries are never duplicated.
    private List<String> supportPackages = new ArrayList<>();

    // Class name of the apply service inside the locker's package, used both by canBind to probe
    // for it and by the chunked transfer to bind to it.
    private static final String LOCKER_APPLY_SERVICE = "com.android.launcher3.timmystudios.utilities.apply_theme_utils.LockerApplyThemeService";

    // Action template whose package prefix getIntentNameForTmeLockers replaces, e.g. package
    // "com.example.locker" gives "com.example.locker.intent.action.APPLY_THEME".
    private static final String REDRAW_LOCKER_APPLY_INTENT = "com.redraw.locker.intent.action.APPLY_THEME";
    private static final String PROMETEUS_LOCKER_APPLY_INTENT = "com.redraw.locker.intent.action.APPLY_THEME";
    // Package that applyTheme(String) routes to applyOnGoLocker instead of the build-and-deliver
    // flow.
    public static final String GO_LOCKER = "com.jiubang.goscreenlock";

    private MaterialDialog customDialog;
    // Running resource loader; it is cancelled when the loading dialog is dismissed or the
    // fragment detaches, and a cancelled task posts no completion event.
    private AsyncTask<Void, Void, Void> mLoaderTask;
    // Holds the indeterminate progress dialog first, then is replaced by the done dialog whose
    // dismissal triggers delivery.
    private MaterialDialog mLoadingDialog;
    // Working folder for the theme: internal storage when the locker's apply service can be bound,
    // external storage otherwise.
    private String mBasePath;
    private String backgroundsDir;
    private String iconsDir;
    // Cleared when a chunk transaction is too large, and nothing here sets it back to true, so
    // every later canBind call returns false and the broadcast route is used.
    private boolean canTransact = true;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.tagEvent(Analytics.Event.CLICKED_APPLY_LOCKER);
                applyTheme();
            }
        });

        // The default package is added at once, so the list is not empty even if the settings
        // callback never supplies values.
        supportPackages.add(lockerPackageName);

        TmeAppCompatActivity tmeAppCompatActivity = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);
        tmeAppCompatActivity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings tmeCustomSettings) {
                CustomSettings customSettings = Utils.castOrNull(tmeCustomSettings, CustomSettings.class);
                if (customSettings != null) {
                    // Each setting overrides its default only when non-null; a missing value keeps
                    // the built-in one.
                    lockerPackageName = (customSettings.applyToPackage != null) ? customSettings.applyToPackage : lockerPackageName;
                    lockerInstallUrl = (customSettings.applyToPackageInstallUrl != null) ? customSettings.applyToPackageInstallUrl : lockerInstallUrl;
                    lockerName = (customSettings.applyToName != null) ? customSettings.applyToName : lockerName;

                    // The list is rebuilt so that a possibly changed lockerPackageName stays
                    // first, with extra lockers appended in order and duplicates skipped; for
                    // example, default plus lockers [A, default, B] gives [default, A, B].
                    supportPackages.clear();
                    supportPackages.add(lockerPackageName);
                    List<String> supportPackage = customSettings.lockers;
                    if (supportPackage != null) {
                        for (String packageName : supportPackage) {
                            if (!supportPackages.contains(packageName)) {
                                supportPackages.add(packageName);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        // With no supported package installed, a dialog offers the store page instead; otherwise
        // the first installed package found is applied.
        String supportedApp = getFirstInstalled(getContext(), supportPackages);
        if (supportedApp == null) {
            customDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.apply_locker_dialog, true)
                    .build();
            if (customDialog.getCustomView() != null) {
                Button download = customDialog.getCustomView().findViewById(R.id.download_button);
                ImageView imageBackground = customDialog.getCustomView().findViewById(R.id.custom_theme_background);
                // The preview shows the background from LockerUtils when one exists, else the
                // bundled bg drawable, both with rounded corners.
                Background background = LockerUtils.getBackground();
                if (background != null) {
                    Picasso.with(getContext()).load(background.preview).placeholder(Utils.getPlaceHolderRes())
                            .transform(new RoundedTransformation(20, 0)).into(imageBackground);
                } else {
                    Picasso.with(getContext()).load(R.drawable.bg).placeholder(Utils.getPlaceHolderRes())
                            .transform(new RoundedTransformation(20, 0)).into(imageBackground);

                }
                download.setText(getContext().getString(R.string.download_redraw_launcher, lockerName));
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the user installs from the store, mInstalledReceiver sees the
                        // package-added broadcast and applies the theme without another click.
                        customDialog.dismiss();
                        Analytics.tagEvent(Analytics.Event.VIEW_STORE_EXTERNAL_APP);
                        UiUtils.openStoreUrl(lockerInstallUrl, getActivity());
                    }
                });
                TextView subTitle = customDialog.getCustomView().findViewById(R.id.custom_theme_subtitle);
                subTitle.setText(getContext().getString(R.string.activate_custom_theme_subtitle, lockerName));
            }
            customDialog.show();
        } else {
            applyTheme(supportedApp);
        }
    }

    protected void applyTheme(String packageName) {
        // Only the GO_LOCKER package takes the unpack-and-launch path; every other package is
        // built and delivered through applyOnTmeLockers.
        switch (packageName) {
            case GO_LOCKER:
                applyOnGoLocker(packageName);
                break;
            default:
                applyOnTmeLockers(packageName);
                break;
        }
    }

    // Unpacks the theme for this locker through Utilities, marks the wallpaper as applied, then
    // asks the user before opening the locker's launch screen.
    protected void applyOnGoLocker(String packageName) {
        // Unpack Golocker
        Utilities.applyGoLocker(getContext());

        // The host activity must be a BaseMainActivity for this cast and the rate service call.
        BaseMainActivity mainActivity = (BaseMainActivity) getActivity();
        // This call updates the UI to allow for another theme to be wallpapered
        // from the previously installed theme.
        UiUtils.setApplyWallpaper(mainActivity);

        mainActivity.startRateService();
        TmeLib.tagHyperpushEvent("apply_theme");

        String appName = BaseUtilities.getNameForPackage(getContext(), packageName);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.apply_dialog_title)
                .content(getString(R.string.apply_dialog_external_content, appName))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        PackageManager pm = getActivity().getPackageManager();
                        // PackageManager supplies the locker's own launch intent, so its main
                        // screen opens when the user confirms.
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        startActivity(new Intent(intent));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // When the apply service can be bound, the zip is built internally and streamed over binder;
    // otherwise it is built in external storage, whose path goes out in a broadcast, and this
    // needs write permission first.
    public void applyOnTmeLockers(String packageName) {
        if (!canBind(getContext(), packageName)) {
            mBasePath = BaseUtilities.getExternalThemePath(getContext());
            backgroundsDir = BaseUtilities.getThemeBackgroundsPath(mBasePath);
            iconsDir = BaseUtilities.getThemeIconsPath(mBasePath);
            // When runtime permissions are required and not granted, request permissions.
            if (!runtimePermissionsGranted()) {
                // Returns without building; the permission result re-enters through
                // onRequestPermissionsResult, which calls applyTheme again on success.
                runtimePermissionsRequest();
                return;
            }
        } else {
            mBasePath = BaseUtilities.getInternalThemePath(getContext());
            backgroundsDir = BaseUtilities.getThemeBackgroundsPath(mBasePath);
            iconsDir = BaseUtilities.getThemeIconsPath(mBasePath);
        }

        // Dismissing this dialog, for example by back press, cancels the loader; touching outside
        // does not dismiss it.
        mLoadingDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.locker_progress_dialog)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mLoaderTask != null) {
                            mLoaderTask.cancel(true);
                            mLoaderTask = null;
                        }
                    }
                })
                .show();

        String intentName = getIntentNameForTmeLockers(packageName);

        //Launch custom asyncTask
        mLoaderTask = new ApplyLocker.ApplyLockerAsync(getActivity(), mBasePath, backgroundsDir, iconsDir, packageName, intentName);
        // The background work runs off the main thread, and onPostExecute posts
        // ResourceCompletedEvent back on the main thread.
        mLoaderTask.execute();
    }

    //region permissions
    private boolean runtimePermissionsGranted() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void runtimePermissionsRequest() {
        if (!runtimePermissionsGranted()) {
            // Request code 1001 is the one matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {

                // If request is cancelled, the result arrays are empty.
                boolean permissionsGranted = grantResults.length > 0;
                // Granted only when the array is non-empty and every entry is granted; a single
                // denial fails the whole request.
                for (int status : grantResults) {
                    if (status != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        break;
                    }
                }

                if (permissionsGranted) {
                    // Restarts from applyTheme, which re-checks the installed packages rather than
                    // resuming applyOnTmeLockers directly.
                    applyTheme();
                } else {
                    String message = getString(R.string.permission_message_for_theme);
                    int icon = R.drawable.cover_image;

                    AlertDialog.Builder questionDialog = new AlertDialog.Builder(getContext());
                    questionDialog.setMessage(message);
                    questionDialog.setTitle(getString(R.string.app_name));
                    questionDialog.setIcon(icon);

                    questionDialog.setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks again; a fresh result comes back through this same method.
                            runtimePermissionsRequest();
                        }
                    });

                    // Continue leaves the theme unapplied.
                    questionDialog.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });

                    questionDialog.setCancelable(true);
                    questionDialog.show();
                }

                // The outcome is tagged in analytics whether permission was granted or denied.
                Analytics.tagEvent(permissionsGranted ? Analytics.Event.CLICK_ALLOW_WRITE_PERMISSION :
                                Analytics.Event.CLICK_DENY_WRITE_PERMISSION,
                        new Analytics.ParamValue(Analytics.Param.NAME, "Apply Locker"));
            }
        }
    }

    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is needed to receive ResourceCompletedEvent from ApplyLockerAsync, and it
        // is paired with unregister in onDetach.
        EventBus.getDefault().register(this);

        //Register receiver for locker installed
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry a package: URI as data, so the filter must declare this scheme
        // to match them.
        filter.addDataScheme("package");
        filter.setPriority(100);
        context.registerReceiver(mInstalledReceiver, filter);
    }

    @Override
    public void onDetach() {
        // Cancelling makes isCancelled true, so onPostExecute will not post an event to a detached
        // fragment.
        if (mLoaderTask != null) {
            mLoaderTask.cancel(true);
        }

        // Unregistering throws if the receiver is not registered; the exception is logged and
        // ignored so detach still completes.
        try {
            getContext().unregisterReceiver(mInstalledReceiver);
        } catch (Exception ex) {
            //Eat up this exception
            ex.printStackTrace();
        }

        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Subscribe
    public void onResourceCompletedEvent(final ResourceCompletedEvent event) {
        final String packageName = event.getPackageName();
        final String intentName = event.getIntentName();

        //subfolders and specific naming patterns through tme libs
        String[] resourcePaths = {"backgrounds", "icons"};
        // The JSON resource files of both subfolders are merged, their contents are moved up into
        // mBasePath, and the emptied subfolders are deleted, so the zip holds everything at its
        // top level.
        BaseUtilities.combineJsonRes(mBasePath, resourcePaths);

        //subfolders and specific naming patterns through tme libs
        BaseUtilities.moveRecursive(backgroundsDir, mBasePath);
        BaseUtilities.moveRecursive(iconsDir, mBasePath);

        BaseUtilities.deleteRecursive(new File(backgroundsDir));
        BaseUtilities.deleteRecursive(new File(iconsDir));

        //create description manually
        boolean descriptionCreated = Utilities.makeDescription(mBasePath, getContext());
        // A failure in either the description or the zip step dismisses the progress dialog, shows
        // the not-applied dialog and ends the flow.
        if (!descriptionCreated) {
            mLoadingDialog.dismiss();
            Dialogs.showNotAppliedDialog(getActivity());
        } else {
            if (getActivity() == null) {
                //We're in trouble. Let's exit
                return;
            }

            // The zip is named after this app's package without dots, e.g. com.example.app becomes
            // comexampleapp.zip inside mBasePath.
            final String dotlessPackage = getActivity().getPackageName().replace(".", "");
            final String filePath = mBasePath + "/" + dotlessPackage + ".zip";
            boolean result = BaseUtilities.zipFileAtPath(mBasePath, filePath);
            if (!result) {
                mLoadingDialog.dismiss();
                Dialogs.showNotAppliedDialog(getActivity());
            } else {
                mLoadingDialog.dismiss();

                // Delivery happens only when this done dialog is dismissed, by OK or otherwise.
                mLoadingDialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.apply_dialog_title)
                        .content(R.string.locker_progress_done)
                        .positiveText(android.R.string.ok)
                        .icon(getResources().getDrawable(R.drawable.check_circle))
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                final Context context = getActivity();

                                // canBind is checked again here, so a change since the build step
                                // (such as canTransact being cleared) selects the broadcast route.
                                if (!canBind(context, packageName)) {
                                    // Locker has no apply service: send the theme by broadcast
                                    Intent intent = new Intent(intentName);
                                    // The broadcast carries the theme id, this app's package, the
                                    // zip path and the delivery method.
                                    intent.putExtra("theme_id", TmeLib.getConfig().themeId);
                                    intent.putExtra("package_name", getActivity().getPackageName());
                                    intent.putExtra("theme_path", mBasePath + "/" + dotlessPackage + ".zip");
                                    // Marks the broadcast route; the service route puts
                                    // APPLY_METHOD_SERVICE in the JSON params instead.
                                    intent.putExtra("apply_method", Params.APPLY_METHOD_BROADCAST);
                                    getActivity().sendBroadcast(intent);
                                    // Finalizes right after sending; no reply from the locker is
                                    // awaited.
                                    finalizeApply(packageName);

                                } else {
                                    // Send the zipped theme to the locker's apply service in chunks
                                    Intent intent = new Intent();
                                    intent.setClassName(packageName, LOCKER_APPLY_SERVICE);

                                    final ServiceConnection sc = new ServiceConnection() {
                                        @Override
                                        public void onServiceConnected(ComponentName name, IBinder service) {
                                            final ServiceConnection connection = this;

                                            // The zip is split into chunks by FileSplitUtils, and
                                            // each chunk is sent as its own transaction.
                                            FileSplitUtils.splitFileToChunks(filePath, new FileSplitUtils.OnFileSplitListener() {
                                                @Override
                                                public void onFileSplit(List<byte[]> chunkArrays) {
                                                    // Index of the next chunk to send; it advances only
                                                    // after a successful transact.
                                                    int currentTransaction = 0;
                                                    try {
                                                        if (context != null) {

                                                            // The same JSON params are built once and written at
                                                            // the head of every parcel.
                                                            Params params = new Params(filePath, getActivity().getPackageName(), Params.APPLY_METHOD_SERVICE);
                                                            String json = new Gson().toJson(params, Params.class);
                                                            // Each parcel holds, in this order, the JSON, the
                                                            // chunk index, the chunk count, the chunk length and
                                                            // the chunk bytes, and the service must read them in
                                                            // the same order; for example, 3 chunks give parcels
                                                            // with indices 0, 1, 2, each with count 3.
                                                            while (currentTransaction < chunkArrays.size()) {
                                                                byte[] chunkArray = chunkArrays.get(currentTransaction);
                                                                Parcel parcel = Parcel.obtain();
                                                                parcel.writeString(json);
                                                                parcel.writeInt(currentTransaction);
                                                                parcel.writeInt(chunkArrays.size());
                                                                parcel.writeInt(chunkArray.length);
                                                                parcel.writeByteArray(chunkArray);

                                                                Log.d("Zip Chunks", "currentTransaction " + currentTransaction);
                                                                Log.d("Zip Chunks", "transactionCount " + chunkArrays.size());
                                                                Log.d("Zip Chunks", "chunkArrayLength " + chunkArray.length);

                                                                // A 100 ms pause precedes every transaction, so n
                                                                // chunks take at least n × 100 ms; an interrupt only
                                                                // cuts the pause short.
                                                                try {
                                                                    // Pause between transactions
                                                                    Thread.sleep(100);
                                                                } catch (InterruptedException e) {
                                                                }

                                                                try {
                                                                    // FLAG_ONEWAY returns without waiting for the
                                                                    // service, so no reply parcel is passed.
                                                                    service.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
                                                                    currentTransaction++;
                                                                } catch (TransactionTooLargeException ex) {
                                                                    // An oversized chunk stops the loop and clears
                                                                    // canTransact; the remaining chunks are not sent.
                                                                    canTransact = false;
                                                                    break;
                                                                } finally {
                                                                    // The parcel is recycled whether the transaction
                                                                    // succeeded or threw.
                                                                    parcel.recycle();
                                                                }
                                                            }

                                                            // Unbinds once the loop ends, whether every chunk
                                                            // went through or not.
                                                            context.unbindService(connection);
                                                            // On failure, applyTheme starts over; with
                                                            // canTransact false, canBind fails, so
                                                            // applyOnTmeLockers rebuilds the theme in external
                                                            // storage and delivers it by broadcast.
                                                            if (canTransact) {
                                                                finalizeApply(packageName);
                                                            } else {
                                                                applyTheme();
                                                            }
                                                        }
                                                    } catch (Throwable e) {
                                                        // Any error here, including one thrown from
                                                        // finalizeApply, is only logged.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onServiceDisconnected(ComponentName name) {
                                        }
                                    };

                                    // BIND_AUTO_CREATE starts the service if needed, and
                                    // onServiceConnected then runs the chunk transfer.
                                    context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
                                }
                            }
                        })
                        .show();
            }
        }
    }

    // Opens the locker, or a class resolved by name when Prometeus mode is on, marks the wallpaper
    // as applied, starts the rate service and closes the host activity.
    private void finalizeApply(String packageName) {
        Intent intent = null;
        if (Utilities.isPrometeus()) {
            try {
                intent = new Intent(getActivity(), Class.forName("...Insert Promoteus class ..."));
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
            }
        } else {
            PackageManager pm = getActivity().getPackageManager();
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        // In the non-Prometeus case the intent is the locker's launch intent from PackageManager.
        startActivity(intent);

        UiUtils.setApplyWallpaper(getActivity());
        ((MainActivity) getActivity()).startRateService();
        TmeLib.tagHyperpushEvent("apply_theme");

        //Close our activity
        if (getActivity() != null) {
            // The null check guards finish() against a fragment that is no longer attached.
            getActivity().finish();
        }
    }

    // Probes for the locker's apply service by attempting a bind, and returns the bind result
    // combined with canTransact; the probe connection unbinds itself once it connects.
    private boolean canBind(final Context context, String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, LOCKER_APPLY_SERVICE);
        ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        return context.bindService(intent, sc, Context.BIND_AUTO_CREATE) && canTransact;
    }


    private BroadcastReceiver mInstalledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for any package install, but reacts only when the added package is the
            // preferred locker. It brings the main screen forward and applies right away.
            if (intent.getData() != null && lockerPackageName.equals(intent.getData().getSchemeSpecificPart())
                    && BaseUtilities.isPackageInstalled(lockerPackageName, context)) {
                // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                // stacking a new one.
                Intent restartIntent = new Intent();
                restartIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(restartIntent);
                // Applies to lockerPackageName directly, skipping the installed-package search.
                applyTheme(lockerPackageName);
            }
        }
    };

    // Picks the action that the broadcast route sends; it is also carried in the completion event.
    protected String getIntentNameForTmeLockers(String packageName) {
        String intentName;
        switch (packageName) {
            // These two packages share one fixed action; any other package gets the locker
            // template with its own package as the prefix.
            case "com.gau.go.launcherex.theme.newlauncher2017":
            case "com.redraw.launcher":
                intentName = "com.redraw.launcher_locker.intent.action.APPLY_THEME";
                break;
            default:
                //locker
                intentName = REDRAW_LOCKER_APPLY_INTENT.replace("com.redraw.locker", packageName);

                break;
        }
        return intentName;
    }

    // Static nested class, so it holds no reference to the fragment, only the context and the
    // paths it was given at construction.
    private static class ApplyLockerAsync extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String mBasePath;
        private String backgroundsDir;
        private String iconsDir;
        private String packageName;
        private String intentName;

        ApplyLockerAsync(Context context, String basePath, String backgroundsDir, String iconsDir, String packageName, String intentName) {
            this.context = context;
            this.mBasePath = basePath;
            this.backgroundsDir = backgroundsDir;
            this.iconsDir = iconsDir;
            this.packageName = packageName;
            this.intentName = intentName;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // The working folder is deleted and recreated first, so files from an earlier apply
            // never reach the new zip.
            BaseUtilities.deleteRecursive(new File(mBasePath));
            BaseUtilities.createDirIfNotExists(mBasePath, null);

            Theme theme = Theme.getInstance();

            BaseUtilities.createDirIfNotExists(backgroundsDir, null);
            if (theme.hasCustomBackgrounds()) {
                // A background URL containing ".zip" in any letter case is loaded as an archive,
                // anything else as a folder; icons are always loaded as a zip.
                boolean isZip = theme.getBackgroundZipUrl().toLowerCase().contains(".zip");
                if (isZip) {
                    BaseUtilities.loadCustomResourceZip(theme.getBackgroundZipUrl(), backgroundsDir);
                } else {
                    BaseUtilities.loadCustomResourceFolder(theme.getBackgroundZipUrl(), backgroundsDir);
                }
            } else {
                // Without custom backgrounds, the defaults listed in background_resources.json are
                // loaded instead; icons follow the same pattern with icon_resources.json.
                BaseUtilities.loadDefaultResource(context, "background_resources.json", mBasePath, "backgrounds");
            }

            BaseUtilities.createDirIfNotExists(iconsDir, null);
            if (theme.hasCustomIcons()) {
                BaseUtilities.loadCustomResourceZip(theme.getIconZipUrl(), iconsDir);
            } else {
                BaseUtilities.loadDefaultResource(context, "icon_resources.json", mBasePath, "icons");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing is posted after cancellation, so onResourceCompletedEvent runs only after a
            // completed load.
            if (!isCancelled()) {
                // The event carries packageName and intentName back to the fragment, which
                // subscribed in onAttach.
                EventBus.getDefault().post(new ResourceCompletedEvent("", packageName, intentName));
            }
        }
    }

    /*
    Parameters sent to the locker as JSON with each transaction.
    */
    class Params {
        public static final String APPLY_METHOD_BROADCAST = "broadcast";
        public static final String APPLY_METHOD_SERVICE = "service";
        /**
         * Written into the version field of every Params instance, so each transaction reports
         * 1.0.
         */
        protected static final float VERSION = 1.0f;
        /**
         * Gson serializes these instance fields; static fields are excluded by Gson's default
         * rules, so the method constants are not sent.
         */
        public String path;
        public String packageName;
        public String applyMethod;
        public float version;

        public Params(String path, String packageName, String applyMethod) {
            this.path = path;
            this.packageName = packageName;
            this.applyMethod = applyMethod;

            this.version = VERSION;
        }


    }


}
