package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jiubang.goscreenlock.theme.pinkcheetahlock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tme_redrawlocker";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "1.276.28.75";
}
