/*
 * Frame layout that inflates an ad layout, configures the banner view inside it, and loads a fresh
 * banner when the view is attached to a window or receives a VISIBLE display hint while a network
 * is connected. loadNextAd makes the banner visible before each load and hides it again if the
 * load reports an error. isNetworkAvailable is a static helper that reports whether any network is
 * currently connected.
 */
package com.jalrilio.door.lock.views;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.jalrilio.door.lock.AdContainer;
import com.jalrilio.door.lock.R;

public class AppNextBanner extends FrameLayout {
    public AppNextBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AppNextBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppNextBanner(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this, so the banner size and placement are set once before any load.
     * A missing or non-banner child is skipped.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_ad, this);

        View ad = findViewById(R.id.ad_banner);
        if (ad != null && ad instanceof BannerView) {
            BannerView banner = (BannerView) ad;
            banner.setBannerSize(BannerSize.BANNER);
            banner.setPlacementId(AdContainer.APPNEXT_PLACENTMENT);
        }
    }


    /**
     * Each call sends a new request and replaces the listener; a failed load sets the banner GONE
     * until the next call makes it visible again.
     */
    public void loadNextAd() {

        final View ad = findViewById(R.id.ad_banner);
        if (ad != null && ad instanceof BannerView) {
            final BannerView banner = (BannerView) ad;
            banner.setVisibility(VISIBLE);
            banner.loadAd(new BannerAdRequest());
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);

                    banner.setVisibility(GONE);
                }


            });
        }

    }

    /**
     * Unlike onAttachedToWindow, this loads only when a network is connected.
     */
    public void reload() {
        if (isNetworkAvailable(getContext())) {


            loadNextAd();
        }
    }


    @Override
    protected void onDisplayHint(int hint) {
        super.onDisplayHint(hint);

        Log.e("onDisplayHint", hint + "");
        // Only a VISIBLE hint triggers a load, and never inside the layout editor.
        if (hint == VISIBLE) {

            if (isNetworkAvailable(getContext())) {

                if(!isInEditMode()) {
                    loadNextAd();
                }



            }

        }


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Loads on attach without checking the network; if the load fails, the error listener
        // hides the banner.
        if(!isInEditMode()){

            loadNextAd();
        }
    }

    /**
     * Returns false for a null context. On API 21 and above it checks the state of each network;
     * on older levels it scans getAllNetworkInfo. It returns true at the first CONNECTED entry and
     * false when there is none.
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivity.getAllNetworks();
            for (Network network : networks) {
                if (connectivity.getNetworkInfo(network).getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
