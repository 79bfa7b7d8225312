/*
 * A lock-screen preview that inflates a layout of background and icon images and repaints them
 * from configs on the default EventBus. LockerUtils builds BackgroundConfig and IconsConfig
 * objects and sends them through postToAll, so every attached preview updates together. A preview
 * registers when attached and unregisters when detached. On attach it reapplies the background and
 * icons last stored in LockerUtils, so a newly shown preview matches the current choice. Any null
 * bitmap in a config falls back to the built-in drawable for that slot.
 */
package com.pelderen.livewallpaper.tb_wallpaper.locker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.model.ResourceSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Icons;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockerPreview extends FrameLayout
{
	protected ImageView mBg;
	protected View mIcons;
	protected ImageView mCamera;
	protected ImageView mHome;
	protected ImageView mPhone;
	protected ImageView mSms;
	protected ImageView mUnlockerBg;
	protected ImageView mUnlockerButton;

	//---------------------
	public static abstract class Config {}

	/**
	 * A null bg means the default background drawable.
	 */
	public static class BackgroundConfig extends Config
	{
		public Bitmap bg;

		/**
		 * Returns this so the config can be built and posted in one expression.
		 */
		public BackgroundConfig setBackground(Bitmap bg)
		{
			this.bg = bg;
			return this;
		}
	}

	/**
	 * Each null field shows that icon's default drawable, so an empty config resets all six.
	 */
	public static class IconsConfig extends Config
	{
		public Bitmap camera;
		public Bitmap home;
		public Bitmap phone;
		public Bitmap sms;
		public Bitmap unlocker_bg;
		public Bitmap unlocker_button;
	}

	//---------------------
	public LockerPreview(Context context)
	{
		super(context);
		init(context);
	}

	public LockerPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	protected void init(Context context)
	{
		// Inflating with this as the root attaches the layout as children of this FrameLayout. The
		// ids looked up below must exist in that layout.
		View view = LayoutInflater.from(context).inflate(R.layout.locker_preview, this);

		mBg = view.findViewById(R.id.bg);
		mIcons = view.findViewById(R.id.icons);
		mCamera = view.findViewById(R.id.camera);
		mHome = view.findViewById(R.id.home);
		mPhone = view.findViewById(R.id.phone);
		mSms = view.findViewById(R.id.sms);
		mUnlockerBg = view.findViewById(R.id.unlocker_bg);
		mUnlockerButton = view.findViewById(R.id.unlocker_button);
	}

	/**
	 * Every registered subscriber for the config's type receives it, which means every attached
	 * preview.
	 */
	public static void postToAll(Config config)
	{
		EventBus.getDefault().post(config);
	}

	//---------------------
	@Subscribe
	public void onConfigBackground(BackgroundConfig config)
	{
		if(config.bg != null)
		{
			mBg.setImageBitmap(config.bg);
		}
		else
		{
			mBg.setImageResource(R.drawable.bg);
		}

		// The scale-in animation replays on every background config, including default resets.
		mBg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_in));
	}

	@Subscribe
	public void onConfigIcons(IconsConfig config)
	{
		if(config.camera != null)
		{
			mCamera.setImageBitmap(config.camera);
		}
		else
		{
			mCamera.setImageResource(R.drawable.camera);
		}

		if(config.home != null)
		{
			mHome.setImageBitmap(config.home);
		}
		else
		{
			mHome.setImageResource(R.drawable.home);
		}

		if(config.phone != null)
		{
			mPhone.setImageBitmap(config.phone);
		}
		else
		{
			mPhone.setImageResource(R.drawable.phone);
		}

		if(config.sms != null)
		{
			mSms.setImageBitmap(config.sms);
		}
		else
		{
			mSms.setImageResource(R.drawable.sms);
		}

		if(config.unlocker_bg != null)
		{
			mUnlockerBg.setImageBitmap(config.unlocker_bg);
		}
		else
		{
			mUnlockerBg.setImageResource(R.drawable.unlocker_bg);
		}

		if(config.unlocker_button != null)
		{
			mUnlockerButton.setImageBitmap(config.unlocker_button);
		}
		else
		{
			mUnlockerButton.setImageResource(R.drawable.unlocker_button);
		}

		// The whole icon group animates once, after all six images are set.
		mIcons.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_in));
	}

	@Subscribe
	public void onResourceSelectedEvent(ResourceSelectedEvent event)
	{
		// Only the "backgrounds" and "icons" types change Theme; any other type is ignored.
		switch(event.getResType())
		{
			case "backgrounds":
			{
				// Theme's custom-background flag is the inverse of shouldLoadDefault.
				Theme.getInstance().setHasCustomBackgrounds(!event.shouldLoadDefault());
				break;
			}

			case "icons":
			{
				Theme.getInstance().setHasCustomIcons(!event.shouldLoadDefault());
				break;
			}
		}
	}

	//---------------------
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Registration comes before the setBackground and setIcons calls. With a null choice those
		// post synchronously through EventBus's default posting mode, and this view must already
		// be subscribed to receive it.
		EventBus.getDefault().register(this);

		Background background = LockerUtils.getBackground();
		// If a background load is already pending, setBackground starts nothing, and this view
		// waits for that load's post.
		LockerUtils.setBackground(getContext(), background, null);

		Icons icons = LockerUtils.getIcons();
		LockerUtils.setIcons(getContext(), icons, null);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Unregistering stops a detached view from receiving configs and keeps the bus from
		// holding it.
		EventBus.getDefault().unregister(this);
	}

}
