/*
 * Rotates full-screen ads among three SDKs (AppBrain, StartApp and Appnext) through one private
 * singleton, reached only through the static methods. init must run first with an Activity: it
 * creates and preloads each provider and resets the rotation counter. shouldShowAd counts calls
 * and, from the sixth call on, asks showAd, which resets that count only when an ad actually
 * showed. showAds picks a provider from a static counter taken modulo MAX. When the chosen
 * provider has nothing loaded, it falls back to the rewarded video and then to AppBrain.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.os.Build;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.sdk.adsbase.StartAppAd;

public class AdContainer
{
    public static final String STARTAPPID = BuildConfig.STARTAPPID;
    public static final String APPNEXT_PLACENTMENT = BuildConfig.APPNEXT_PLACENTMENT;
    private StartAppAd startAppAd;
    private InterstitialBuilder interstitialBuilder;
    private RewardedVideo rewardedVideo;
    private Interstitial interstitial;
    /**
     * index drives the rotation and MAX is its cycle length. Before Lollipop MAX is 2, so only
     * StartApp and AppBrain alternate; from Lollipop on it is 5, which brings in the Appnext
     * slots.
     */
    private static int index = 0;
    public static int MAX = 2;
    /**
     * Counts shouldShowAd calls since the last ad that was actually shown.
     */
    private static int showAdIndex = 0;
    static
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            index = 2;
            MAX = 5;
        }
    }

    public static void init(Activity context)
    {
        AppBrain.init(context);
        _instance.initApp(context);
        index = 0;
    }
    private static AdContainer _instance = new AdContainer();
    private AdContainer()
    {}

    private void initApp(final Activity activity)
    {
        // A second init keeps the existing providers instead of creating and loading them again.
        if (startAppAd != null) return;
        startAppAd = new StartAppAd(activity);
        startAppAd.loadAd();

        this.interstitialBuilder = InterstitialBuilder.create()
            .setAdId(AdId.DEFAULT)
            .setOnDoneCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Preloads the next AppBrain interstitial each time one is done, so the
                        // next show has one ready.
                        interstitialBuilder.preload(activity);
                    }
                }).preload(activity);

        // The Appnext objects are created only here, so below Lollipop they stay null and their
        // show methods return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            interstitial = new Interstitial(activity, APPNEXT_PLACENTMENT);
            interstitial.loadAd();
            rewardedVideo = new RewardedVideo(activity, APPNEXT_PLACENTMENT);
            rewardedVideo.loadAd();
        }
    }
    
    private static boolean showAds(Activity act)
    {
        if (_instance == null) return false;
        index = index + 1;

        // With MAX 5 after init, call 1 tries StartApp and call 3 tries the Appnext interstitial;
        // calls 2 and 4 go straight to the rewarded video, then AppBrain. Call 5 has remainder 0,
        // so it shows AppBrain and returns that result with no fallback.
        if (index%MAX == 0)
            return _instance.showAppBrain(act);
        else if (index%MAX == 1)
        {
            if (_instance.showStartApp()) return true;
        }


        if (index%MAX == 3)
        {
            if (_instance.showInterstitial()) return true;
        }

        if (_instance.showRewardView()) return true;
        return _instance.showAppBrain(act);
    }
    public static void showAd(Activity act)
    {
        boolean res = showAds(act);
        if (res) {
            showAdIndex = 0;
        }
    }

    public static void shouldShowAd(Activity act)
    {
        showAdIndex ++;
        // Fires on the sixth call, and on every later call until an ad is actually shown.
        if (showAdIndex > 5)
        {
            showAd(act);
        }
    }


    private boolean showStartApp()
    {
        if (startAppAd != null && startAppAd.showAd()) {
            // Reloads right after showing, so the next StartApp slot has an ad to show.
            startAppAd.loadAd();
            return true;
        }
        return false;
    }

    private boolean showRewardView()
    {
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            rewardedVideo.showAd();
            rewardedVideo.loadAd();
            return true;
        }
        return false;
    }
    private boolean showInterstitial()
    {
        if (interstitial != null && interstitial.isAdLoaded())
        {
            interstitial.showAd();
            interstitial.loadAd();
            return true;
        }
        return false;
    }

    private boolean showAppBrain(Activity activity)
    {
        InterstitialBuilder builder = this.interstitialBuilder;
        if (builder != null)
            return builder.show(activity);
        return false;
    }
}
