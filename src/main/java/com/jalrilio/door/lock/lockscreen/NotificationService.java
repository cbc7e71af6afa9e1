/*
 * Keeps a static handle to the connected notification listener so the lock screen's notification
 * panel can read the active notifications without binding to the service. Each connect, post and
 * removal callback asks the NotificationView singleton to rebuild its panel. A disconnect or
 * destroy clears the handle, so active() then returns an empty array.
 */
package com.jalrilio.door.lock.lockscreen;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Reads the posted notifications for the lock screen's panel ({@link NotificationView}).
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Set only between onListenerConnected and a disconnect or destroy; active() reads it to tell
     * whether the listener can be queried.
     */
    private static NotificationService sService;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sService = this;
        NotificationView.getInstance().refresh();
    }

    @Override
    public void onListenerDisconnected() {
        sService = null;
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        // Cleared only when it still points at this instance, so a newer instance that has already
        // connected keeps its handle.
        if (sService == this)
            sService = null;
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationView.getInstance().refresh();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        NotificationView.getInstance().refresh();
    }

    /**
     * The notifications showing now (none while the listener is not connected).
     */
    static StatusBarNotification[] active() {
        // Every failure path (not connected, null result, any exception) falls through to the
        // empty array, so callers can loop over the result without a null check.
        try {
            if (sService != null) {
                StatusBarNotification[] list = sService.getActiveNotifications();
                if (list != null)
                    return list;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new StatusBarNotification[0];
    }
}
