/*
 * Creates, on demand, the notification channel used by the foreground notification and returns its
 * id for notification builders.
 */
package com.jalrilio.door.lock.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.jalrilio.door.lock.common.LockUtils;

public class LockScreenService {

    /**
     * Creates (once) the notification channel the foreground notification posts to, returns its id.
     */
    public static String getChannelId(Context context, String id, String name) {
        // Channels exist only from O on; on older versions the id is returned unchanged so callers
        // can use it either way.
        if (LockUtils.API >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creates the channel only if none exists with this id, so repeated calls do not
            // change an existing channel's settings.
            if (manager != null && manager.getNotificationChannel(id) == null) {
                // Lowest importance, no badge and no sound, so the persistent notification stays
                // quiet.
                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
        }
        return id;
    }
}
