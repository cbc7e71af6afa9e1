/* Stand-in for the StartApp ad SDK (not served): the members this app calls, no network, no ads. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    /** No ad is ever filled here. */
    public boolean showAd() {
        return false;
    }
}
