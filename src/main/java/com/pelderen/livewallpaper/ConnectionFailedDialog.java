/*
 * Shows a full-screen dialog, which the back key cannot close, when the wallpaper has no
 * connection. Each show() resets the screen to a retry button. A click on it shows a loading
 * animation for REFRESH_PERIOD_MS and then brings the button back. The message text gets clickable
 * words that open Wi-Fi or mobile-data settings. dismiss() cancels any running timer.
 */
package com.pelderen.livewallpaper;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.pelderen.livewallpaper.tb_wallpaper.R;

public class ConnectionFailedDialog extends Dialog {

	/**
	 * Used as both the countdown length and the tick interval, so only the finish callback does
	 * any work.
	 */
	protected static final int REFRESH_PERIOD_MS = 5000;
	
	protected Button mRetry;
	protected SmileyLoadingView mSmileyLoading;
	protected TextView mText;
	protected CountDownTimer mRefreshTimer;
	
	public ConnectionFailedDialog(@NonNull Context context) {
		super(context, R.style.FullScreenDialogTheme);
	}

	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_failed_dialog);
        mRetry = findViewById(R.id.retry);
        mSmileyLoading = findViewById(R.id.smiley_loading);
        mText = findViewById(R.id.text);        
    }
    
    @Override
    public void onBackPressed() {
    	// Do nothing, workaround to avoid being able to exit this dialog
    }
    
    /**
     * True whenever the system returns any info for the mobile network type, connected or not. The
     * result picks which message string show() uses.
     */
    protected boolean hasDataConnection() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }
    
    protected boolean openDataConnectionForComponent(ComponentName component) {
    	boolean success = false;
    	try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(component);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			success = true;
		} catch (Exception e) {
			success = false;
		}
    	return success;
    }
    
	/**
	 * Tries the data usage screen, then the mobile network settings, then Wi-Fi settings, stopping
	 * at the first launch that succeeds.
	 */
	protected void openDataConnection() {
    	// Try to enable data
    	if(!openDataConnectionForComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity")))
    		// Last resort
    		if(!openDataConnectionForComponent(new ComponentName("com.android.phone", "com.android.phone.settings.MobileNetworkSettings")))
    			openWifiConnection();
    }

    protected void openWifiConnection() {
    	try {
    		// NEW_TASK for the same reason as in openDataConnectionForComponent.
    		getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    	} catch(Exception e) {}
    }
    
    
    @Override
    public void show() {
    	// Must run first, because the first show() triggers onCreate, which assigns the view
    	// fields used below.
    	super.show();

    	// Set buttons and link
    	mSmileyLoading.setVisibility(View.GONE);
    	mRetry.setVisibility(View.VISIBLE);
    	mRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	// The button is hidden while the timer runs, so no second timer can start until
		    	// onFinish restores the button.
		    	mRetry.setVisibility(View.GONE);
		    	mSmileyLoading.setVisibility(View.VISIBLE);
		    	mSmileyLoading.start();
		    	// With a length and interval of 5000 ms, onFinish fires about 5 seconds after
		    	// start() and resets the views.
		    	mRefreshTimer = new CountDownTimer(REFRESH_PERIOD_MS, REFRESH_PERIOD_MS) {
					
					@Override
					public void onTick(long millisUntilFinished) {}
					
					@Override
					public void onFinish() {
						mSmileyLoading.stop();
						mSmileyLoading.setVisibility(View.GONE);
						mRetry.setVisibility(View.VISIBLE);
						mRefreshTimer = null;
					}
				};
				mRefreshTimer.start();
			}
		});
    	
        String text = getContext().getString(hasDataConnection() ? R.string.connection_retry : R.string.connection_retry_wifi_only);
        
        // Create a spannable text with clickable elements
        SpannableString displayText = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
          public void onClick(View textView) {
              openWifiConnection();
          }
        };
        String word = getContext().getString(R.string.connection_retry_wifi_word);
        // Only the first occurrence is linked. If the word is absent, no span is set, so that
        // action is simply not offered. For example, a 5-letter word at index 12 gets a span from
        // 12 up to, but not including, 17.
        int wordIndex = text.indexOf(word);
    	if(wordIndex != -1)
    		displayText.setSpan(clickableSpan, wordIndex, wordIndex + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Do the same for data connection
        clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
            	openDataConnection();
            }
        };
        word = getContext().getString(R.string.connection_retry_data_word);
        wordIndex = text.indexOf(word); 
        if(wordIndex != -1)
        	displayText.setSpan(clickableSpan, wordIndex, wordIndex + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 
        mText.setText(displayText);
        // Without this movement method, ClickableSpan clicks are never delivered to the spans.
        mText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    
	@Override
	public void dismiss() {
		super.dismiss();
		// The timer exists only between a retry click and its onFinish. Cancelling it stops
		// onFinish from touching views after the dialog is dismissed.
		if(mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}
}
