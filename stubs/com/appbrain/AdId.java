/* Stand-in for the AppBrain ad SDK (not served): the members this app calls, no network, no ads. */
package com.appbrain;

public class AdId {

    public static final AdId DEFAULT = new AdId();
}
