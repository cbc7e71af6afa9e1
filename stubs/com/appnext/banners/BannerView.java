/* Stand-in for the Appnext ad SDK (not served): the members this app calls, no network, no ads. */
package com.appnext.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appnext.core.AppnextError;

public class BannerView extends FrameLayout {

    private BannerListener listener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerSize(BannerSize size) {
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /** Without the SDK no banner is filled: the listener hears so once it is set. */
    public void loadAd(BannerAdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(new AppnextError(AppnextError.NO_ADS));
            }
        });
    }
}
