/* Stand-in for the Appnext ad SDK (not served): the members this app calls, no network, no ads. */
package com.appnext.banners;

public class BannerAdRequest {
}
