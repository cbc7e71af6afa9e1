/*
 * Process-wide lock that owns a full-screen overlay window holding a `DoorLayout`. Use `create()`
 * first, then `initLocker()`. That call adds the window, registers a receiver for the app's
 * "locker.*" broadcasts and, if the preference allows, watches the home and recent-apps keys.
 * `showHide` toggles the doors and whether the window takes input. `unlockScreen` tears all of
 * this down, clears the singleton, may vibrate, and fires any pending notification intent.
 */
package com.jalrilio.door.lock.lockscreen;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.jalrilio.door.lock.common.HomeWatcher;
import com.jalrilio.door.lock.common.IOnHomePressedListener;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.widget.DoorLayout;

/**
 * Holds the doors window over the screen and answers the lock service's broadcasts.
 */
public class Locker {

    /**
     * Null before `create()` and again after `unlockScreen()` on this instance.
     */
    private static Locker _instance;

    /**
     * The application context, which lives as long as the process rather than any one activity.
     */
    private final Context context;
    private WindowManager windowManager;
    private DoorLayout doorLayout;
    private WindowManager.LayoutParams params;
    private PendingIntent pendingIntent;
    private HomeWatcher homeWatcher;
    /**
     * Set by "locker.hide" and cleared by "locker.show". While set, power events keep the doors
     * hidden.
     */
    private boolean onCall = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts arriving once the doors are gone are ignored.
            if (doorLayout == null || action == null)
                return;
            if (action.equals("locker.poweroff")) {
                // On power off the doors are reset before showing, unless hidden by "locker.hide".
                doorLayout.resetLayout();
                showHide(!onCall);
            } else if (action.equals("locker.poweron")) {
                showHide(!onCall);
            } else if (action.equals("locker.hide")) {
                onCall = true;
                showHide(false);
            } else if (action.equals("locker.show")) {
                onCall = false;
                showHide(true);
            } else if (action.equals("locker.finish")) {
                unlockScreen(false);
            }
        }
    };

    private Locker(Context context) {
        this.context = context;
    }

    /**
     * Returns null before `create()` or after an unlock; it never makes an instance.
     */
    public static Locker getInsntance() {
        return _instance;
    }

    /**
     * The lock's instance, made on first use.
     */
    public static Locker create(Context context) {
        // The first caller's context is kept; contexts passed to later calls are ignored until the
        // instance is cleared.
        if (_instance == null)
            _instance = new Locker(context.getApplicationContext());
        return _instance;
    }

    public PreferencesHelper getPreferenceHelper() {
        return PreferencesHelper.getInstance(context);
    }

    /**
     * Puts the closed doors over the screen (or closes them again when they are there already).
     */
    public void initLocker(WindowManager windowManager) {
        // A repeat call adds no second window or receiver; it resets and shows the existing doors.
        if (doorLayout != null) {
            doorLayout.resetLayout();
            showHide(true);
            return;
        }
        this.windowManager = windowManager;
        doorLayout = DoorLayout.getDoorLayout(context);
        doorLayout.openLayout();

        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LockUtils.API >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(doorLayout, params);
        doorLayout.requestFocus();

        IntentFilter filter = new IntentFilter();
        filter.addAction("locker.poweroff");
        filter.addAction("locker.poweron");
        filter.addAction("locker.show");
        filter.addAction("locker.hide");
        filter.addAction("locker.finish");
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // When enabled, both the home key and the recent-apps key bring the doors back up.
        if (getPreferenceHelper().canLockHomeKey()) {
            homeWatcher = new HomeWatcher(context);
            homeWatcher.setOnHomePressedListener(new IOnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    showHide(true);
                }

                @Override
                public void onHomeLongPressed() {
                    showHide(true);
                }
            });
            homeWatcher.startWatch();
        }
    }

    /**
     * Shows the doors, or lets touches and keys through to what is under them.
     */
    public void showHide(boolean show) {
        if (doorLayout == null)
            return;
        doorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        int hidden = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Showing clears both flags so the doors take touches and keys. Hiding sets them so input
        // passes to what is underneath while the window stays attached.
        params.flags = show ? params.flags & ~hidden : params.flags | hidden;
        try {
            // A failed layout update, for example on a detached view, is logged rather than
            // thrown.
            windowManager.updateViewLayout(doorLayout, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the doors away and opens the notification tapped on the lock screen, if any.
     */
    public void unlockScreen(boolean vibrate) {
        LockActivity.started = false;
        // The singleton is cleared only if it is this object, so the next `create()` builds a
        // fresh `Locker`.
        if (_instance == this)
            _instance = null;
        if (doorLayout != null) {
            // All three steps share one `try`, so an exception skips the remaining ones.
            // `doorLayout` is still cleared afterwards either way.
            try {
                context.unregisterReceiver(receiver);
                doorLayout.unRegister();
                windowManager.removeView(doorLayout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            doorLayout = null;
        }
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
            homeWatcher = null;
        }
        // Vibrates for 60 ms only when the caller asks and the vibrate preference is on.
        if (vibrate && getPreferenceHelper().isVibrate()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(60);
        }
        if (pendingIntent != null) {
            try {
                // Sent after the doors are removed. The field is cleared so each intent is sent at
                // most once.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {
                ex.printStackTrace();
            }
            pendingIntent = null;
        }
    }

    /**
     * The notification to open once the screen is unlocked (null: none).
     */
    public void setPendingIntent(PendingIntent intent) {
        // Kept until `unlockScreen` sends it; a later call replaces an unsent one.
        pendingIntent = intent;
    }
}
