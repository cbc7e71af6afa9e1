/* Stand-in for the AppBrain ad SDK (not served): the members this app calls, no network, no ads. */
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable callback) {
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        return this;
    }

    /** No ad is ever filled here. */
    public boolean show(Context context) {
        return false;
    }
}
