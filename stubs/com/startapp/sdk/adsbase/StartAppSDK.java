/* Stand-in for the StartApp ad SDK (not served): the members this app calls, no network, no ads. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
