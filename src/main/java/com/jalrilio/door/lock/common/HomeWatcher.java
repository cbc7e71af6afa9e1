/*
 * Turns `ACTION_CLOSE_SYSTEM_DIALOGS` broadcasts into listener calls. A "homekey" reason becomes
 * `onHomePressed` and a "recentapps" reason becomes `onHomeLongPressed`. `startWatch` and
 * `stopWatch` must be paired on the same instance. The listener is read when each broadcast
 * arrives, so it can be set or changed after watching starts.
 */
package com.jalrilio.door.lock.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public class HomeWatcher {

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private IOnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(IOnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // Prevents a second registration while one receiver is active.
        if (mReceiver != null) return;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts with no reason, other reasons, or no listener are ignored.
                if (reason == null || mListener == null) return;
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        };
        // `ContextCompat` takes the export flag on every API level.
        ContextCompat.registerReceiver(mContext, mReceiver, mFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the field lets `startWatch` register again and turns a second `stopWatch`
            // into a no-op.
            mReceiver = null;
        }
    }
}
