/*
 * Shows a loading screen that counts down five seconds, then tells the hosting activity to
 * continue through Listener. While the countdown runs, it plays a smiley animation and a surfer
 * animation and asks the activity to load a banner into banner_container. A banner that arrives
 * with under two seconds left restarts the countdown at two seconds so it stays on screen. The
 * timer lives in a static field shared by all instances, so each view setup and teardown cancels
 * whatever timer is running.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeBannerCallback;
import com.timmystudios.tmelib.TmeBannerConfig;
import com.pelderen.livewallpaper.tb_wallpaper.views.Surfer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class StartPageFragment extends Fragment {


    public static final int SECONDS_LOADING_TIME = 5;
    public static final int SECONDS_WAIT_AFTER_BANNER_LOAD = 2;


    /**
     * Static, so a timer started by an earlier instance is still reachable here and can be
     * cancelled.
     */
    private static CountDownTimer mCountDownTimer = null;
    /**
     * Stays -1 until the first tick; onBannerReady ignores the remaining time while it is -1.
     */
    private long mMillisUntilFinished = -1;
    /**
     * Drops by one per tick from 100; onViewCreated only starts the timer and animations while it
     * is still 100.
     */
    private int progress = 100;
    private Listener mListener;

    public interface Listener{
        void onContinueFromStartPage();
    }

    private class StartTimer extends CountDownTimer{
        public StartTimer(long milliseconds){
            // The tick interval is a hundredth of the duration, e.g. 5000 ms gives 50 ms ticks.
            super(milliseconds, milliseconds/100);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            progress--;
            mMillisUntilFinished = millisUntilFinished;
        }


        @Override
        public void onFinish() {
            // mListener is null when the activity does not implement Listener, and after
            // onDestroy.
            if(mListener != null) {
                mListener.onContinueFromStartPage();
            }
        }


    }

    static class BannerCallback extends TmeBannerCallback {
        /**
         * Weak, so a pending banner callback does not keep the fragment in memory; callbacks
         * arriving after it is collected are dropped.
         */
        final WeakReference<StartPageFragment> mFragment;

        BannerCallback(StartPageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReady() {
            StartPageFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.onBannerReady();
            }
        }

        @Override
        public void onError() {
            StartPageFragment fragment = mFragment.get();
            if(fragment != null) {
                fragment.onBannerError();
            }
        }
    }

    public void onBannerReady(){
        // getView is null before the view exists or after it is destroyed, in which case nothing
        // is shown.
        ViewGroup adcontainer = getView() != null ? getView().findViewById(R.id.banner_container) : null;
        if(adcontainer != null) {
            adcontainer.setVisibility(View.VISIBLE);

            adcontainer.invalidate();
            adcontainer.requestLayout();



            // toSeconds truncates: 1999 ms left gives 1, which is under 2, so the timer restarts
            // for 2000 ms; 2500 ms gives 2 and the countdown is left alone.
            if(mMillisUntilFinished != -1 && TimeUnit.MILLISECONDS.toSeconds(mMillisUntilFinished) < SECONDS_WAIT_AFTER_BANNER_LOAD){
                if(mCountDownTimer != null)
                    mCountDownTimer.cancel();
                mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_WAIT_AFTER_BANNER_LOAD));
                mCountDownTimer.start();
            }
        }
    }


    public void onBannerError(){
        ViewGroup adcontainer = getView() != null ? getView().findViewById(R.id.banner_container) : null;
        if(adcontainer != null) {
            // INVISIBLE keeps the container's space in the layout.
            adcontainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if(getActivity() instanceof Listener){
            mListener = (Listener) getActivity();
        }

        ViewGroup adcontainer = getView() != null ? getView().findViewById(R.id.banner_container) : null;
        // loadBanner needs the activity to be a TmeAppCompatActivity; any other host throws
        // ClassCastException on this cast.
        if(adcontainer != null) {
            ((TmeAppCompatActivity) getActivity()).loadBanner(new TmeBannerConfig()
                    .setLocation("Loader")
                    .setContainer(adcontainer)
                    .setCallback(new BannerCallback(this))
            );
        }
    }



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_start_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Timer setup
        if (mCountDownTimer != null){
            // A timer left from an earlier view or instance is cancelled, so two timers cannot
            // both reach the listener.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        if(progress == 100){


            mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_LOADING_TIME));
            mCountDownTimer.start();
            final SmileyLoadingView smileyLoadingView = view.findViewById(R.id.smiley_loading);
            smileyLoadingView.start();


            // Setting custom surfing animation
            final RelativeLayout surferPlayground = view.findViewById(R.id.playground);

            // The playground, peak count and loop duration are set statically on Surfer before
            // addSurfers creates any surfer.
            Surfer.setPlayground(surferPlayground);
            Surfer.setNumPeaks(3);
            Surfer.setLoopDuration(8f);

            addSurfers(surferPlayground);
        }
    }

    /**
     * This method add all surfers in playground view.
     *
     * @param surferPlayground Relative layout where to insert surfers
     */
    protected void addSurfers(RelativeLayout surferPlayground)
    {
        ArrayList<String> surfers = new ArrayList<>();
        float scale = 1.0f;
        // Only the tme_livewallpapers flavour has surfers; in this flavour the list stays empty
        // and no surfers are added.
        if(BuildConfig.FLAVOR.equals("tme_livewallpapers"))
        {
            surfers.add("auto_res_star_1_file_128");
            surfers.add("auto_res_star_1_file_128");
            surfers.add("auto_res_star_1_file_128");
            surfers.add("auto_res_star_1_file_128");

            scale = 2.3f;
        }

        Context context = getContext();

        for(int i = 0; i < surfers.size(); ++i)
        {
            String surferRes = surfers.get(i);
            // getIdentifier returns 0 for an unknown name, so missing drawables are skipped.
            int id = context.getResources().getIdentifier(surferRes, "drawable", context.getPackageName());
            if(id > 0)
            {
                // Ratios are spread evenly from 0: with four surfers they are 0, 0.25, 0.5 and
                // 0.75.
                float ratio = (float)i / surfers.size();
                Surfer surfer = new Surfer(context);
                surfer.setImageResource(id);
                surfer.setRatio(ratio);
                surfer.setScaleX(scale);
                surfer.setScaleY(scale);
                surferPlayground.addView(surfer);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onFinish from firing while no view is shown.
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Clearing the listener keeps a late callback from reaching a departed activity.
        mListener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


}
