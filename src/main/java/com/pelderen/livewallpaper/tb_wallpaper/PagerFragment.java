/*
 * Runs a four-step customize flow as a pager. On creation it registers four pages, fills two step
 * orders (one for when an external app is installed, one for when it is missing), and shows the
 * current page. Navigation moves mCurrentPageIdx within whichever order mIsExternalAppInstalled
 * selects and shows an interstitial for the target page. The page only switches once that ad
 * closes and the activity is still alive. setFragment places each step either inside a tagged
 * PreviewFragment wrapper or straight into the requested container.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.timmystudios.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Customize page: pager for individual customize steps
 */
public class PagerFragment extends BasePagerFragment {
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mButtonInfo = new ArrayList<>();
		// Pages 1 and 2 go into items_container, which setFragment only fills through an existing
		// preview wrapper; pages 3 and 4 go into fragment_customize_container.
		initPage(new PageInfo(CustomizeBackground.class, R.id.items_container, "customize-page-1", R.string.txt_step_bkg, Analytics.Event.REACHED_STEP_1));
		initPage(new PageInfo(CustomizeIcons.class,R.id.items_container, "customize-page-2", R.string.txt_step_icons, Analytics.Event.REACHED_STEP_2));
		initPage(new PageInfo(OtherApps.class,R.id.fragment_customize_container, "customize-page-3", R.string.txt_step_ad, Analytics.Event.REACHED_STEP_3));
		initPage(new PageInfo(ApplyLocker.class,R.id.fragment_customize_container, "customize-page-4", R.string.txt_step_apply, Analytics.Event.REACHED_STEP_4));


		// Both orders are filled before the first selectPage call, since navigation indexes into
		// them.
		addExternalAppMissingStep(0);
		addExternalAppMissingStep(1);
		addExternalAppMissingStep(2);
		addExternalAppMissingStep(3);

		addExternalAppInstalledStep(0);
		addExternalAppInstalledStep(1);
		addExternalAppInstalledStep(2);
		addExternalAppInstalledStep(3);

		// Here mCurrentPageIdx indexes mButtonInfo directly rather than going through a step
		// order.
		selectPage(mButtonInfo.get(mCurrentPageIdx));
	}
	// Show nested fragment, either inside the preview fragment or directly
	@Override
	protected void setFragment(Class<?> fragmentClass, String htmlFormatTitle, int destination, boolean forward) {
		// replace this fragment's child
		if (!canSetDirectly(destination)) {
			// set preview fragment
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.scale_in, R.anim.stay);
			// The wrapper is tagged so that a later call with items_container can find it and
			// place the step inside it.
			PreviewFragment previewFragment = PreviewFragment.newInstance(fragmentClass);
			previewFragment.refresh(htmlFormatTitle);
			transaction.replace(R.id.fragment_customize_container, previewFragment, "FRAGMENT_TAG_PREVIEW");
			transaction.commit();
			// mLastDestination is recorded only after a commit; a failed construction in the other
			// branch leaves it unchanged.
			mLastDestination = destination;
		} else {
			Fragment fragment = null;
			try {
				// Needs a public no-argument constructor; any reflection failure is logged and the
				// method returns without a transaction.
				fragment = (Fragment) fragmentClass.getConstructor()
						.newInstance();
			} catch (Exception e) {
				Log.e("Customize", "create fragment from fragmentClass", e);
			}
			if (fragment != null) {
				FragmentTransaction transaction = null;
				if (destination == R.id.items_container) {
					// retrieve preview fragment from this fragment's childs
					Fragment prevFragment = this.getChildFragmentManager()
							.findFragmentByTag("FRAGMENT_TAG_PREVIEW");
					if (prevFragment instanceof PreviewFragment) {
						PreviewFragment previewFragment = (PreviewFragment) prevFragment;
						previewFragment.refresh(htmlFormatTitle);
						// The transaction comes from the manager that holds the preview, so the
						// replace into items_container runs there.
						transaction = previewFragment.getFragmentManager()
								.beginTransaction();
					} else {
						// A missing preview (null) also lands here, so items_container can only be
						// filled after a preview has been set.
						throw new IllegalStateException(
								"Found wrong fragment with tag");
					}
				} else {
					transaction = getChildFragmentManager()
							.beginTransaction();
				}
				transaction
						.setCustomAnimations(R.anim.scale_in, R.anim.stay);
				// Only NavigablePageFragment steps receive the title; other steps are placed
				// without it.
				if (fragment instanceof NavigablePageFragment) {
					NavigablePageFragment navigablePageFragment = (NavigablePageFragment) fragment;
					navigablePageFragment.refresh(htmlFormatTitle);
				}
				transaction.replace(destination, fragment);
				transaction.commit();
				mLastDestination = destination;
			}
		}
	}


	@Override
	public void selectNextPage(){
		List<Integer> stepOrder;

		if(mIsExternalAppInstalled) {
			stepOrder = this.mOrderExternalAppInstalled;
		}else{
			stepOrder = this.mOrderExternalAppMissing;
		}

		// With an order of four entries the index stops at 3; at the last step the call does
		// nothing, not even an interstitial.
		if(mCurrentPageIdx < stepOrder.size() - 1) {
			// The index moves at once, but the page itself only changes in onClosed.
			mCurrentPageIdx++;
			PageInfo nextPage = mButtonInfo.get(stepOrder.get(mCurrentPageIdx));

			final List<Integer> order = stepOrder;
			mActivity.showInterstitial(nextPage.getInterstitialLocation(), new TmeInterstitialCallback() {
                @Override
                public void onClosed() {
                    Activity activity = getActivity();
                    // mCurrentPageIdx is read when the ad closes, not when it opened. isDestroyed
                    // exists only from API 17, hence the version check. The page is not selected
                    // if the activity is gone or finishing.
                    if (activity != null && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && !activity.isFinishing()) {
                        selectPage(order.get(mCurrentPageIdx));
                    }
                }
            });
		}
	}

	@Override
	public void selectPrevPage(){
		// At index 0 nothing happens and no interstitial is shown.
		if(mCurrentPageIdx > 0) {
			mCurrentPageIdx--;



			List<Integer> stepOrder;

			if(mIsExternalAppInstalled) {
				stepOrder = this.mOrderExternalAppInstalled;
			}else{
				stepOrder = this.mOrderExternalAppMissing;
			}

			PageInfo prevPage = mButtonInfo.get(stepOrder.get(mCurrentPageIdx));
			final List<Integer> order = stepOrder;
			mActivity.showInterstitial(prevPage.getInterstitialLocation(), new TmeInterstitialCallback() {
                @Override
                public void onClosed() {
                    Activity activity = getActivity();
                    if (activity != null && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) && !activity.isFinishing()) {
                        selectPage(order.get(mCurrentPageIdx));
                    }
                }
            });
		}
	}



}
