/*
 * Applies a chosen background and icon set for the lock-screen preview. It stores the choice in
 * static fields, passes its resources and zip URL to the Theme singleton, then loads preview
 * bitmaps with Picasso and posts them as configs to LockerPreview views. A LoadingCallback reports
 * the load as onStart, then onSuccess or onFail, then onDone. Static Target fields mark loads in
 * flight and keep the targets referenced while Picasso works. While any load is pending, a new
 * call still updates Theme and the stored choice but starts no load and returns false.
 */
package com.pelderen.livewallpaper.tb_wallpaper.locker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Icons;

import java.util.List;

public class LockerUtils
{
	/**
	 * Every method is empty, so callers override only the events they need.
	 */
	public static abstract class LoadingCallback
	{
		public void onStart() {}
		public void onSuccess() {}
		public void onFail() {}
		public void onDone() {}
	}

	/**
	 * The last requested background; null means the default. LockerPreview reads it when attached.
	 */
	protected static Background mBackground;
	/**
	 * Non-null only while a background bitmap is loading; both Picasso callbacks clear it.
	 */
	protected static Target mBackgroundTarget;

	public static boolean setBackground(Context context, Background background, final LoadingCallback loadingCallback)
	{
		boolean started = false;

		// Stored even when the load below is skipped, so getBackground reflects the latest
		// request.
		mBackground = background;

		if(background == null)
		{
			// True asks Theme to load its defaults; the else branch loads the given resources with
			// false.
			Theme.getInstance().loadBackgrounds(true);
		}
		else
		{
			Theme.getInstance().setBackgroundResources(background.resources);
			Theme.getInstance().setBackgroundZipUrl(background.zipUrl);
			Theme.getInstance().loadBackgrounds(false);
		}

		// At most one background load runs at a time; a call made meanwhile returns false.
		if(mBackgroundTarget == null)
		{
			if(loadingCallback != null)
			{
				loadingCallback.onStart();
			}

			if(background == null)
			{
				// An empty config makes every preview show the default background, and the post
				// completes before this method returns.
				LockerPreview.postToAll(new LockerPreview.BackgroundConfig());

				if(loadingCallback != null)
				{
					loadingCallback.onSuccess();
					loadingCallback.onDone();
				}

				started = true;
			}
			else
			{
				mBackgroundTarget = new Target()
				{
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
					{
						LockerPreview.postToAll(new LockerPreview.BackgroundConfig().setBackground(bitmap));

						if(loadingCallback != null)
						{
							loadingCallback.onSuccess();
							loadingCallback.onDone();
						}

						mBackgroundTarget = null;
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable)
					{
						if(loadingCallback != null)
						{
							loadingCallback.onFail();
							loadingCallback.onDone();
						}

						mBackgroundTarget = null;
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {}
				};

				// Uses the "file" resource with id "bg" if present, otherwise the background's
				// preview URL.
				String url = getResourceUrl(background.resources, LockerUtils.BG, background.preview);
				Picasso.with(context).load(url).into(mBackgroundTarget);

				started = true;
			}
		}

		// True means a load was started or a default posted, not that a bitmap is already shown.
		return started;
	}

	public static Background getBackground()
	{
		return mBackground;
	}

	//---------------------
	public static final String BG = "bg";
	public static final String CAMERA = "camera";
	public static final String HOME = "home";
	public static final String PHONE = "phone";
	public static final String SMS = "sms";
	public static final String UNLOCKER_BG = "unlocker_bg";
	public static final String UNLOCKER_BUTTON = "unlocker_button";

	/**
	 * Each name's position is also its slot index in mIconTargets.
	 */
	protected static final String[] mIconResourceNames = new String[]
	{
		CAMERA,
		HOME,
		PHONE,
		SMS,
		UNLOCKER_BG,
		UNLOCKER_BUTTON,
	};

	/**
	 * One slot per icon name; a non-null slot means that icon is still loading.
	 */
	protected static Target[] mIconTargets = new Target[mIconResourceNames.length];

	protected static Icons mIcons;

	public static boolean setIcons(final Context context, final Icons icons, final LoadingCallback loadingCallback)
	{
		boolean started = false;
		
		mIcons = icons;
		
		if(icons == null)
		{
			Theme.getInstance().loadIcons(true);
		}
		else
		{
			Theme.getInstance().setIconResources(icons.resources);
			Theme.getInstance().setIconZipUrl(icons.zipUrl);
			Theme.getInstance().loadIcons(false);
		}

		// A new icon set starts loading only when no icon load is pending.
		if(allAreNull(mIconTargets))
		{
			if(loadingCallback != null)
			{
				loadingCallback.onStart();
			}

			if(icons == null)
			{
				LockerPreview.postToAll(new LockerPreview.IconsConfig());

				if(loadingCallback != null)
				{
					loadingCallback.onSuccess();
					loadingCallback.onDone();
				}

				started = true;
			}
			else
			{
				int length = mIconResourceNames.length;
				final String[] urls = new String[length];
				for(int i = 0; i < length; i ++)
				{
					String name = mIconResourceNames[i];
					// A null default gives icons without a matching file resource a null URL. They
					// get no target, and their config field stays null so they show the default.
					urls[i] = getResourceUrl(icons.resources, name, null);
				}

				// One config is shared by all targets and filled in as each bitmap arrives.
				final LockerPreview.IconsConfig config = new LockerPreview.IconsConfig();

				for(int i = 0, urlsLength = urls.length; i < urlsLength; i++)
				{
					String url = urls[i];
					if(url != null)
					{
						final int index = i;
						final String name = mIconResourceNames[i];
						mIconTargets[i] = new Target()
						{
							@Override
							public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
							{
								// The slot is cleared before the check below, so whichever target
								// finishes last sees all slots empty and posts. With six URLs,
								// only the sixth callback posts.
								mIconTargets[index] = null;
								setConfigResource(config, name, bitmap);

								if(allAreNull(mIconTargets))
								{
									LockerPreview.postToAll(config);

									if(loadingCallback != null)
									{
										loadingCallback.onSuccess();
										loadingCallback.onDone();
									}
								}
							}

							@Override
							public void onBitmapFailed(Drawable errorDrawable)
							{
								// The failed icon's field stays null, so that icon falls back to
								// its default drawable.
								mIconTargets[index] = null;

								if(allAreNull(mIconTargets))
								{
									LockerPreview.postToAll(config);

									if(loadingCallback != null)
									{
										loadingCallback.onFail();
										loadingCallback.onDone();
									}
								}
							}

							@Override
							public void onPrepareLoad(Drawable placeHolderDrawable) {}
						};
					}
				}

				// If no icon has a URL, no target is set, so the empty config is posted here and
				// every icon shows its default.
				if(allAreNull(mIconTargets))
				{
					LockerPreview.postToAll(config);

					if(loadingCallback != null)
					{
						loadingCallback.onSuccess();
						loadingCallback.onDone();
					}
				}
				// All targets are created before any load starts. If a cached image calls back at
				// once inside into(), the other slots are still set, so the config is not posted
				// early.
				for(int i = 0, urlsLength = urls.length; i < urlsLength; i++)
				{
					String url = urls[i];
					if(url != null)
					{
						Picasso.with(context).load(url).into(mIconTargets[i]);
					}
				}

				started = true;
			}
		}

		return started;
	}

	protected static void setConfigResource(LockerPreview.IconsConfig config, String name, Bitmap bitmap)
	{
		// An unrecognised name leaves the config unchanged.
		switch(name)
		{
			case LockerUtils.CAMERA:
				config.camera = bitmap;
				break;
			case LockerUtils.HOME:
				config.home = bitmap;
				break;
			case LockerUtils.PHONE:
				config.phone = bitmap;
				break;
			case LockerUtils.SMS:
				config.sms = bitmap;
				break;
			case LockerUtils.UNLOCKER_BG:
				config.unlocker_bg = bitmap;
				break;
			case LockerUtils.UNLOCKER_BUTTON:
				config.unlocker_button = bitmap;
				break;
		}
	}

	protected static boolean allAreNull(Object[] objects)
	{
		// An empty array counts as all null.
		for(Object object : objects)
		{
			if(object != null)
			{
				return false;
			}
		}
		return true;
	}

	public static Icons getIcons()
	{
		return mIcons;
	}

	//---------------------
	public static String getResourceUrl(List<TmeResource> resources, String name, String defValue)
	{
		// Returns the value of the first resource with type "file" and an id equal to name. A null
		// list or no match returns defValue, and name must not be null.
		if(resources != null)
		{
			for(TmeResource resource : resources)
			{
				if("file".equals(resource.getType()) && name.equals(resource.getId()))
				{
					return resource.getValue();
				}
			}
		}

		return defValue;
	}

}
