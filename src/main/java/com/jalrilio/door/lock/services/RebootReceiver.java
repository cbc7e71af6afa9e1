package com.jalrilio.door.lock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The start still requires the lock to be on and the service
        // not to be running.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            JobSchedulerService.startLockService(context);
    }

    /**
     * Creates the channel of the "protecting your privacy" notification the lock service posts.
     */
    public static void initNotification(Context context) {
        // Changing this id creates a new channel and leaves the old one behind.
        LockScreenService.getChannelId(context, "forground", "Protecting your privacy");
    }
}
