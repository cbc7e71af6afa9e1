/* Stand-in for the Appnext ad SDK (not served): the members this app calls, no network, no ads. */
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /** No ad is ever filled here. */
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
