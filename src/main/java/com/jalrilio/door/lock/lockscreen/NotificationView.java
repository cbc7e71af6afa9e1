/*
 * Fills the lock screen's sliding panel with one row per clearable notification from other apps,
 * read through NotificationService.active(). init() decides whether the panel shows and stores the
 * door layout and Locker. After that, refresh() rebuilds the rows on each listener callback, and
 * unregister() drops both references so later refreshes do nothing. Tapping a row stores the
 * notification's content intent on the Locker and then runs the unlock action, so the intent is
 * pending until the doors open.
 */
package com.jalrilio.door.lock.lockscreen;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.widget.DoorLayout;
import com.jalrilio.lockscreen.action.ActionLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Fills the lock screen's sliding panel with the posted notifications.
 */
public class NotificationView {

    private static NotificationView _instance;

    /**
     * Bound to the main looper so the first refresh posted from init runs on the UI thread after
     * init has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DoorLayout doorLayout;
    private Locker locker;

    /**
     * The same instance is posted and removed, which lets unregister cancel a refresh that init
     * queued but that has not run yet.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public static NotificationView getInstance() {
        if (_instance == null)
            _instance = new NotificationView();
        return _instance;
    }

    /**
     * Whether this app holds notification access.
     */
    public static boolean isEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // The setting holds the enabled listener components in one flattened string, so this is a
        // substring test for the package name; a null setting counts as no access.
        return flat != null && flat.contains(context.getPackageName());
    }

    /**
     * Binds the panel of the doors; returns whether notifications show on the lock screen.
     */
    public boolean init(Context context, DoorLayout layout, Locker locker) {
        // All three must hold: a Locker exists, the user preference is on, and notification access
        // is granted. If any fails, the panel and its pending indicators are hidden and nothing is
        // stored.
        boolean show = locker != null && locker.getPreferenceHelper().isNotificationEnabled() && isEnabled(context);
        if (!show) {
            layout.mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            layout.findViewById(R.id.img_pending_notification).setVisibility(View.GONE);
            layout.findViewById(R.id.bg_pending_notification).setVisibility(View.GONE);
            return false;
        }
        this.doorLayout = layout;
        this.locker = locker;
        // Posted rather than called, so the rows are built after the caller finishes setting up
        // the layout.
        handler.post(refresh);
        return true;
    }

    public void unregister(Context context) {
        handler.removeCallbacks(refresh);
        // With doorLayout null, any later refresh() returns at once and row clicks do nothing.
        doorLayout = null;
        locker = null;
    }

    /**
     * Called by {@link NotificationService} when the posted notifications change.
     */
    void refresh() {
        // Guards callbacks from NotificationService that arrive before init or after unregister.
        if (doorLayout == null)
            return;
        LinearLayout list = (LinearLayout) doorLayout.findViewById(R.id.linnotification);
        list.removeAllViews();
        String own = doorLayout.getContext().getPackageName();
        for (StatusBarNotification sbn : NotificationService.active()) {
            // Skips ongoing (non-clearable) notifications and this app's own notifications,
            // including its foreground one.
            if (sbn.isClearable() && !own.equals(sbn.getPackageName()))
                list.addView(row(list.getContext(), sbn));
        }
        // The count passed on is the number of rows actually added, not the number of active
        // notifications.
        doorLayout.updateCount(list.getChildCount());
    }

    private View row(Context context, final StatusBarNotification sbn) {
        final Notification notification = sbn.getNotification();
        // Converts 8 dp and 36 dp to pixels; on a 2.0 density screen, for example, that gives 16
        // px of padding and a 72 px icon.
        int pad = LockUtils.DpiUtil.dipToPx(context, 8);
        int size = LockUtils.DpiUtil.dipToPx(context, 36);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        try {
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(sbn.getPackageName()));
        } catch (Exception ex) {
            icon.setImageResource(R.drawable.ic_notifications_white);
        }
        row.addView(icon, new LinearLayout.LayoutParams(size, size));

        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setMaxLines(3);
        tv.setPadding(pad, 0, 0, 0);
        // Only a title shows the title, only text shows the text, and both show them on two lines;
        // with neither, the row has no text.
        tv.setText(title == null ? text : text == null ? title : title + "\n" + text);
        row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row can outlive unregister, so a tap after that is ignored.
                if (doorLayout == null || locker == null)
                    return;
                // the doors open as with the handle; the notification opens once unlocked
                locker.setPendingIntent(notification.contentIntent);
                // The panel is collapsed before the unlock action runs, so it does not stay
                // expanded over the opening doors.
                doorLayout.mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                ((ActionLayout) doorLayout.findViewById(R.id.action_layout)).perform(ActionLayout.ACTION_UNLOCK);
            }
        });
        return row;
    }
}
