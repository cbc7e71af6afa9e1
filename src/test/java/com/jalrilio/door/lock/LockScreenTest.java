/*
 * Drives the lock screen end to end under Robolectric: each test creates the screen-receiver
 * service, broadcasts screen-off, runs the LockActivity that gets launched, and then finds the
 * DoorLayout among the views held by the shadow window manager. setUp clears the singletons'
 * `_instance` fields and LockActivity.started, so each test starts from a fresh state. Time moves
 * only when a helper idles the main looper for a given number of milliseconds, so animations and
 * delayed work finish only after a long enough idle. Tests then act through taps, touches, key
 * events, notifications and broadcasts, and check whether the doors window is still attached.
 */
package com.jalrilio.door.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.jalrilio.door.lock.lockscreen.NotificationService;
import com.jalrilio.door.lock.lockscreen.NotificationView;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.RebootReceiver;
import com.jalrilio.door.lock.services.ScreenRecieverService;
import com.jalrilio.door.lock.widget.DoorLayout;
import com.jalrilio.door.lock.widget.PasscodeView;
import com.jalrilio.lockscreen.action.ActionLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The lock screen, each part from its start: the screen going off with the lock service running.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private WindowManager wm;
    private PreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        // Each of these classes holds its single instance in a static field named `_instance`;
        // nulling it by reflection makes the next getInstance build a new one, so settings or
        // views left by an earlier test cannot leak into the next.
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, Locker.class, NotificationView.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // lock() asserts this flag is true and the handle test asserts it is false afterwards, so
        // a stale true from a previous test would hide a failure.
        LockActivity.started = false;
        app = RuntimeEnvironment.getApplication();
        wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The instance is fetched after the reset; tests write settings through it before locking
        // and rely on the code under test reading the same singleton.
        prefs = PreferencesHelper.getInstance(app);
    }

    private static void idle(long ms) {
        // Advances the paused main looper clock by ms and runs every task due within that span;
        // for example idle(3000) lets any work posted up to 3 s ahead run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The doors window over the screen, or null. */
    private DoorLayout doors() {
        // The shadow keeps every view added through this WindowManager; the doors are matched by
        // type rather than position, and null means they were removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof DoorLayout)
                return (DoorLayout) v;
        return null;
    }

    /** Turns the screen off; with the lock not shown yet, the LockActivity the service starts runs. */
    private void screenOff() {
        // The broadcast reaches receivers registered at that moment, and the short idle lets their
        // delivery and anything they post run.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // Robolectric only records started activities, so the test builds LockActivity itself from
        // the recorded intent to run its lifecycle; null means nothing was launched, as when the
        // lock is already shown.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(LockActivity.class, next).setup();
        }
    }

    /** The running lock service, the screen goes off: the doors stand over the screen. */
    private DoorLayout lock() {
        // Only onCreate runs here; onStartCommand is not called.
        Robolectric.buildService(ScreenRecieverService.class).create();
        screenOff();
        DoorLayout doors = doors();
        assertNotNull(doors);
        assertTrue(LockActivity.started);
        return doors;
    }

    private void tap(View root, String tag) {
        // Digits and action buttons are found by tag; performClick runs listeners synchronously,
        // and the idle lets the work they post run.
        root.findViewWithTag(tag).performClick();
        idle(10);
    }

    private void typePin(DoorLayout doors, String pin) {
        // Each character becomes one click on the view with that tag inside the passcode frame, so
        // "1234" clicks the views tagged "1", "2", "3" and "4" in order.
        for (char c : pin.toCharArray())
            tap(doors.findViewById(R.id.passcodeview), String.valueOf(c));
    }

    @Test
    public void screenOffShowsDoorsAndTurningTheHandleUnlocks() {
        DoorLayout doors = lock();
        assertEquals(View.VISIBLE, doors.findViewById(R.id.relZiper).getVisibility());

        View handle = doors.findViewById(R.id.lock);
        // A lone ACTION_DOWN at (10,10), with no move or up event, is enough to start opening:
        // after 500 ms the doors are still attached, and after a further 3000 ms the window, the
        // Locker instance and the started flag are all gone.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(500);
        assertNotNull("doors still opening", doors());
        idle(3000);

        assertNull(doors());
        assertNull(Locker.getInsntance());
        assertTrue(!LockActivity.started);
    }

    @Test
    public void pinBehindTheDoorsRefusesWrongCodeAndUnlocksWithTheRightOne() {
        // Style 0 is the PIN style; SecurityTest sees 0 stored after saving a PIN.
        prefs.setLockStyle(0);
        prefs.setPinPassword("1234");
        // Every data source gets default media info so preparing the sound does not fail, and the
        // create listener collects the shadow of each MediaPlayer built from here on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DoorLayout doors = lock();
        View door = doors.findViewById(R.id.relZiper);

        // After the unlock action and the door animation, the door view is GONE and the passcode
        // frame's first child is a PasscodeView.
        tap(doors.findViewById(R.id.action_layout), ActionLayout.ACTION_UNLOCK);
        idle(3000);
        assertEquals(View.GONE, door.getVisibility());
        ViewGroup frame = doors.findViewById(R.id.passcodeview);
        assertTrue(frame.getChildAt(0) instanceof PasscodeView);
        // the door sound played; like a phone's, its player fails when used after its release
        assertEquals(1, players.size());
        // ASSERT makes any call made in an invalid state, such as after release, throw, so reusing
        // the released door-sound player fails the test.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        typePin(doors, "1111");
        assertNotNull("wrong PIN refused", doors());
        // Quick unlock is off here, so unlike the next test two volume keys leave the doors in
        // place.
        doors.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        doors.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNotNull("volume keys pass no PIN", doors());

        // the screen goes off again while locked: the doors close in front of the pad, now opening without sound
        prefs.setSound(false);
        // Each round checks that the same DoorLayout is reused rather than a second one being
        // added, with the door shown again over the pad. The right PIN still unlocks after both
        // rounds.
        for (int i = 0; i < 2; i++) {
            screenOff();
            assertEquals(View.VISIBLE, door.getVisibility());
            assertEquals(doors, doors());
            tap(doors.findViewById(R.id.action_layout), ActionLayout.ACTION_UNLOCK);
            idle(3000);
        }
        typePin(doors, "1234");
        assertNull(doors());
    }

    @Test
    public void twoVolumePressesUnlockWithQuickUnlockOn() {
        // With this on, the ACTION_UP of the first key does not unlock; the ACTION_DOWN of the
        // second volume key removes the doors.
        prefs.setEmergencyEnabled(true);
        DoorLayout doors = lock();

        doors.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        doors.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertNotNull(doors());
        doors.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNull(doors());
    }

    @Test
    public void postedNotificationShowsWithItsCountAndTappingItOpensIt() {
        // Marks the listener component as enabled, as the system does once access is granted;
        // Robolectric does not bind listeners, so onListenerConnected is called by hand before the
        // doors exist.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        prefs.setNotification(true);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onListenerConnected();
        DoorLayout doors = lock();
        idle(10);

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:555"));
        Notification n = new Notification.Builder(app, "chat")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Ann").setContentText("See you at 8")
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Notification id 7, no tag, uid 1000 and post time 0, under the current user.
        StatusBarNotification sbn = new StatusBarNotification("com.chat", "com.chat", 7, null, 1000, 0,
                n, Process.myUserHandle(), null, 0);
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        // The shadow's active list is filled first, so code that reads getActiveNotifications
        // while handling the post finds this entry.
        service.onNotificationPosted(sbn);
        idle(10);

        ViewGroup list = doors.findViewById(R.id.linnotification);
        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, doors.findViewById(R.id.bg_pending_notification).getVisibility());

        // Tapping the row removes the doors within 3000 ms and launches the content intent with
        // its sms:555 data.
        list.getChildAt(0).performClick();
        idle(3000);
        assertNull(doors());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("sms:555"), started.getData());
    }

    @Test
    public void cameraActionOpensCameraThroughBlankActivityAndTheLockComesBack() throws Exception {
        DoorLayout doors = lock();

        // The same constant serves as the action's view tag and as the EXTRA_LOCK_KEY value in the
        // BlankActivity intent.
        tap(doors.findViewById(R.id.action_layout), BlankActivity.EXTRA_LOCK_CAMERA);
        Intent blank = shadowOf(app).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
        assertEquals(BlankActivity.EXTRA_LOCK_CAMERA, blank.getStringExtra(BlankActivity.EXTRA_LOCK_KEY));

        Activity activity = Robolectric.buildActivity(BlankActivity.class, blank).setup().get();
        // While the camera is up, the doors are hidden with GONE rather than removed.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        assertEquals(View.GONE, doors.getVisibility());

        Thread.sleep(250); // BlankActivity takes a result as a return only 200 ms (wall clock) after its start
        // Delivering the camera result makes the same doors window visible again and finishes
        // BlankActivity.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle(10);
        assertEquals(doors, doors());
        assertEquals(View.VISIBLE, doors.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calculatorActionWithNoneInstalledLeavesTheDoorsShown() {
        DoorLayout doors = lock();
        // No calculator resolves in Robolectric's package manager, so BlankActivity finishes and
        // the doors stay visible.
        tap(doors.findViewById(R.id.action_layout), BlankActivity.EXTRA_LOCK_CALC);
        Activity activity = Robolectric.buildActivity(BlankActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(10);
        assertEquals(doors, doors());
        assertEquals(View.VISIBLE, doors.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterBootTheLockServiceRunsAgain() {
        // The lock must be enabled for the boot broadcast to start the service; initNotification
        // is called before the broadcast.
        prefs.setLockEnabled(true);
        RebootReceiver.initNotification(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecieverService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the receiver started, and onCreate puts it in the
        // foreground with a notification.
        ServiceController<ScreenRecieverService> controller = Robolectric.buildService(ScreenRecieverService.class, started).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // a ringing call hides the lock while the service runs, and reaches it no more once it is stopped
        TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Clearing first makes index 0 the broadcast caused by this state change. After destroy,
        // the same change sends nothing, so the call listener is no longer reached.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("locker.hide", shadowOf(app).getBroadcastIntents().get(0).getAction());
        controller.destroy();
        shadowOf(app).clearBroadcastIntents();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
