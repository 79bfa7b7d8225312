/*
 * Initializes TmeLib once, when the application is created and after the base setup runs.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.timmystudios.tmelib.TmeLib;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

/**
 * Application class that initializes TmeLib
 */
public class TB_MainApp extends BaseApp {

	@Override
	public void onCreate() {
		super.onCreate();

		// The identifiers, store, platform and settings class are fixed here; only the build
		// version comes from BuildConfig.
		TmeLib.initialize(
				this,
				new TmeLib.ConfigBuilder()
						.setCustomSettingsClass(CustomSettings.class)
						.setExportId(14852)
						.setThemeId(2906)
						.setStore("googleplay")
						.setPlatform("timmy")
						.setBuildVersion(BuildConfig.VERSION_CODE)
						.putAdditionalSettingsRequestParameter("tpl","lwpst")
						.setProjectIdentifier("supertemplate")
						.setHyperpushUseDebugConfig(false)
						.build()
		);

	}
}
