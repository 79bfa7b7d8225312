/*
 * A list entry that is set up as one of four kinds and then binds itself into a RecyclerView
 * holder. ACTION and EMBEDDED entries load a drawable resource id. STORE and CROSS_PROMO entries
 * load an image URL, and only CROSS_PROMO shows the Google Play badge. Each setter resets every
 * field it owns and returns this for chaining. The auto-click flag makes the bound view click
 * itself once after its next layout pass.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.Utils;

public class DisplayItem extends BaseDisplayItem
{
	public static enum Type
	{
		ACTION,
		EMBEDDED,
		STORE,
		CROSS_PROMO,
	}

	public static enum SubType
	{
		POPULAR,
		BACKGROUND,
		KEY,
	}

	//---------------------
	protected Type mType;
	/**
	 * Null for STORE and CROSS_PROMO entries.
	 */
	protected SubType mSubType;
	/**
	 * Zero for URL-based entries.
	 */
	protected int mResId;
	/**
	 * Null for resource-based entries.
	 */
	protected String mUrl;

	//---------------------
	public Type getType()
	{
		return mType;
	}

	public SubType getSubType()
	{
		return mSubType;
	}

	public int getResId()
	{
		return mResId;
	}

	public String getUrl()
	{
		return mUrl;
	}

	//---------------------
	public DisplayItem setAction(String name, SubType subType, int resId, boolean autoClickOnce, Object data)
	{
		mName = name;
		mType = Type.ACTION;
		mSubType = subType;
		mResId = resId;
		mUrl = null;
		mAutoClickOnce = autoClickOnce;
		mData = data;

		return this;
	}

	/**
	 * The type is overwritten after setAction, so the call order matters. Reversing it would leave
	 * the entry as ACTION.
	 */
	public DisplayItem setEmbedded(String name, SubType subType, int resId, boolean autoClickOnce, Object data)
	{
		setAction(name, subType, resId, autoClickOnce, data);
		mType = Type.EMBEDDED;

		return this;
	}

	public DisplayItem setStore(String name, String url, boolean autoClickOnce, Object data)
	{
		mName = name;
		mType = Type.STORE;
		mSubType = null;
		mResId = 0;
		mUrl = url;
		mAutoClickOnce = autoClickOnce;
		mData = data;

		return this;
	}

	public DisplayItem setCrossPromo(String name, String url, boolean autoClickOnce, Object data)
	{
		// Reuses setStore for every field, then replaces only the type.
		setStore(name, url, autoClickOnce, data);
		mType = Type.CROSS_PROMO;

		return this;
	}

	//---------------------
	@Override
	public void bind(RecyclerView.ViewHolder viewHolder, int position)
	{
		// The holder must be an ItemHolder, or this cast throws ClassCastException.
		final ItemHolder itemHolder = (ItemHolder)viewHolder;

		//text
		itemHolder.text.setText(getName());

		//background
		itemHolder.background.setVisibility(View.GONE);

		//google play
		itemHolder.googlePlay.setVisibility(getType() == Type.CROSS_PROMO ? View.VISIBLE : View.GONE);

		//image
		switch(getType())
		{
			case ACTION:
			case EMBEDDED:
			{
				Picasso
						.with(itemHolder.image.getContext())
						.load(getResId())
						.placeholder(Utils.getPlaceHolderRes())
						.into(itemHolder.image);
				break;
			}

			case STORE:
			case CROSS_PROMO:
			{
				Picasso
						.with(itemHolder.image.getContext())
						.load(getUrl())
						.placeholder(Utils.getPlaceHolderRes())
						.into(itemHolder.image);
			}
		}

		//auto click once
		if(mAutoClickOnce)
		{
			// A new listener is added on each bind while the flag is set. It fires after the
			// view's next layout, once it has a size.
			itemHolder.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					// The listener removes itself before clicking, so further layouts do not
					// repeat the click; a listener from an earlier bind finds the flag cleared.
					itemHolder.view.removeOnLayoutChangeListener(this);
					if(mAutoClickOnce)
						itemHolder.view.callOnClick();

					// Clearing the shared flag makes later binds skip adding a listener, so the
					// click happens once per entry, not once per holder.
					mAutoClickOnce = false;
				}
			});
		}
	}
}
