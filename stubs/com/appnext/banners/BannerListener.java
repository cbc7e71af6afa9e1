/* Stand-in for the Appnext ad SDK (not served): the members this app calls, no network, no ads. */
package com.appnext.banners;

import com.appnext.core.AppnextError;

public class BannerListener {

    public void onError(AppnextError error) {
    }
}
