/* Stand-in for the AppBrain ad SDK (not served): the members this app calls, no network, no ads. */
package com.appbrain;

import android.content.Context;

public class AppBrain {

    public static void init(Context context) {
    }
}
