package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;

/**
 * Nested fragment that hosts the preview while navigating in customize page steps
 */
public class PreviewFragment extends BasePreviewFragment {

	/**
	 * The class is passed as a Serializable argument, so the preview can recreate its content
	 * after the fragment is restored.
	 */
	public static PreviewFragment newInstance(Class<?> fragmentClass) {
		PreviewFragment instance = new PreviewFragment();

		Bundle args = new Bundle();
		args.putSerializable("fragmentClass", fragmentClass);
		instance.setArguments(args);

		return instance;
	}
}
