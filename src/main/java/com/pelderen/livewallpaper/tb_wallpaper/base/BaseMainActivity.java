/*
 * Hosts the main screens in fragment_container: the start page first, then the customize pager
 * once the start page reports continue. A broadcast receiver watches connectivity, showing a
 * dialog while offline and posting NetConnectEvent on reconnect. Gallery and camera photos come
 * back through onActivityResult, which stacks the crop screen over the current page. Promoted
 * themes are logged on click and opened by store URL, either one at a time or from a grid dialog
 * built from the custom settings.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.ConnectionFailedDialog;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.CropImageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.StartPageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.UiUtils;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The start: the splash page, then the customize pager. Shows the connection dialog while there
 * is no connection, and opens the crop screen for a gallery or camera photo.
 */
public class BaseMainActivity extends TmeAppCompatActivity implements StartPageFragment.Listener {

    /**
     * Request codes that tell the two photo sources apart in onActivityResult; the camera code
     * also sets the crop screen's camera flag.
     */
    protected static final int REQUEST_GALLERY = 1;
    protected static final int REQUEST_CAMERA = 2;

    protected ConnectionFailedDialog mConnectionFailedDialog;

    /**
     * Every connectivity broadcast makes it check the current state again instead of reading the
     * intent.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a restore the fragment manager restores whichever page was shown, so adding the
        // start page again would replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new StartPageFragment())
                    .commit();
        }
        // The dialog is created before the receiver is registered because the receiver uses it;
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive runs soon after registration
        // with the current state.
        mConnectionFailedDialog = new ConnectionFailedDialog(this);
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the dismiss so no later broadcast can show the dialog again.
        unregisterReceiver(mConnectivityReceiver);
        mConnectionFailedDialog.dismiss();
        super.onDestroy();
    }

    /**
     * No connection shows the dialog; the connection coming back closes it and has the lists
     * built again.
     */
    protected void onConnectivityChanged() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as no connection.
        boolean connected = info != null && info.isConnected();
        // The isShowing checks stop repeated broadcasts from showing the dialog twice; the event
        // is posted only on a change from offline to online seen through the dialog being up.
        if (!connected && !mConnectionFailedDialog.isShowing()) {
            mConnectionFailedDialog.show();
        } else if (connected && mConnectionFailedDialog.isShowing()) {
            mConnectionFailedDialog.dismiss();
            EventBus.getDefault().post(new NetConnectEvent());
        }
    }

    @Override
    public void onContinueFromStartPage() {
        // commitAllowingStateLoss lets the switch happen even after state has been saved; in that
        // case a recreated activity shows the start page again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new PagerFragment())
                .commitAllowingStateLoss();
    }

    public void onShowGallery() {
        // The picked image's URI comes back in onActivityResult under REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onCameraCapture() {
        // Always the same file, so each capture overwrites the last; mkdirs creates the camera
        // folder on first use.
        File photo = getCameraFile();
        photo.getParentFile().mkdirs();
        // The authority must match a FileProvider declared for this package that exposes the cache
        // camera folder; the write grant lets the camera app save there.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Used both to set the capture target and to find the photo afterwards, so both sides agree on
     * the path.
     */
    protected File getCameraFile() {
        return new File(new File(getCacheDir(), "camera"), "photo.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick does nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // Gallery results carry the picked URI in data; camera results are read from the fixed
        // file, giving a file: URI ending in cache/camera/photo.jpg.
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            path = data.getData().toString();
        } else if (requestCode == REQUEST_CAMERA) {
            path = Uri.fromFile(getCameraFile()).toString();
        }
        if (path != null) {
            // Added instead of replaced, with a back stack entry, so the crop screen covers the
            // current page and popping it shows that page again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CropImageFragment.newInstance(path, requestCode == REQUEST_CAMERA))
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void goToPromotedItem(PromotedThemesResponse item, String source, int position) {
        // Logs the click with the theme's name only, then opens its store URL.
        Analytics.tagEvent(Analytics.Event.CLICK_PROMOTED_THEME,
                new Analytics.ParamValue(Analytics.Param.NAME, item.theme_name));
        UiUtils.openStoreUrl(item.store_url, this);
    }

    public void onOtherAppsThemeClicked(PromotedThemesResponse item, int position) {
        // Clicks from the other apps list use a fixed source string from resources.
        goToPromotedItem(item, getString(R.string.source_other_apps), position);
    }

    /**
     * Shows all promoted themes in a grid, starting at offset and wrapping round.
     */
    public void showCrossPromoBrowser(final int offset, final String source, final String sourceDetail) {
        // The settings arrive asynchronously; the dialog is built in the callback.
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings tmeCustomSettings) {
                BaseCustomSettings settings = Utils.castOrNull(tmeCustomSettings, BaseCustomSettings.class);
                // Nothing is shown when the settings are of another type, hold no promoted themes,
                // or the activity is finishing, since the dialog needs a live activity.
                if (settings == null || settings.promotedThemes == null || settings.promotedThemes.isEmpty() || isFinishing()) {
                    return;
                }
                BaseDisplayItemsAdapter adapter = new BaseDisplayItemsAdapter() {
                    @Override
                    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read from the holder at click time, because it
                                // can change after binding.
                                int position = holder.getAdapterPosition();
                                goToPromotedItem((PromotedThemesResponse) getItem(position).getData(), source, position);
                            }
                        });
                    }
                };
                List<PromotedThemesResponse> themes = settings.promotedThemes;
                for (int i = 0; i < themes.size(); i++) {
                    // Rotates the list so the offset item comes first: with 4 themes, offset 2
                    // gives the order 2, 3, 0, 1, and offset 6 also starts at 2.
                    PromotedThemesResponse theme = themes.get((offset + i) % themes.size());
                    adapter.addItem(new DisplayItem().setCrossPromo(theme.theme_name, theme.preview_image, false, theme));
                }
                // Two columns, titled with sourceDetail.
                new MaterialDialog.Builder(BaseMainActivity.this)
                        .title(sourceDetail)
                        .adapter(adapter, new GridLayoutManager(BaseMainActivity.this, 2))
                        .show();
            }
        });
    }

    public void startRateService() {
        // Starts RateService with no extras.
        startService(new Intent(this, RateService.class));
    }
}
