/*
 * Runs as a sticky foreground service that switches off the system keyguard while it is alive and
 * shows the app's own lock screen when the screen turns off. onCreate sets everything up in order:
 * it disables the keyguard, listens for call-state changes, registers a non-exported receiver for
 * screen on/off and the two lock toggle actions, posts the foreground notification and schedules a
 * periodic job. The receiver and the phone listener share the enabled and isOnCall flags. A
 * screen-off event starts or signals the lock only while enabled is true and no call is active.
 * onDestroy undoes the receiver, the listener and the keyguard change in the reverse order.
 */
package com.jalrilio.door.lock.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.LockUtils;

import java.util.Iterator;
import java.util.List;

public class ScreenRecieverService extends Service {
    /**
     * Actions the receiver accepts to turn locking on or off; LOCK_DISABLE also stops the service.
     */
    public static final String LOCK_ENABLE = "com.lock.ENABLE";
    public static final String LOCK_DISABLE = "com.lock.DISABLE";
    /**
     * Static monitor used only to serialize onCall invocations coming from the phone listener.
     */
    private static Object mObject = new Object();
    private TelephonyManager tm;
    private BroadcastReceiver broadcastReceiver;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mLock;
    /**
     * Set when a call rings and cleared when the line goes idle, so a screen-off during a call
     * does not bring up the lock.
     */
    private boolean isOnCall = false;
    private PhoneListener listener;
    /**
     * Starts true; LOCK_DISABLE clears it, and screen-off is ignored while it is false.
     */
    private boolean enabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The system keyguard stays disabled for the service's lifetime; onDestroy re-enables it.
        mLock = mKeyguardManager.newKeyguardLock(Context.KEYGUARD_SERVICE);
        mLock.disableKeyguard();

        tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        listener = new PhoneListener();
        // Only call-state changes are requested; they are the only input to onCall.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(LOCK_ENABLE);
        filter.addAction(LOCK_DISABLE);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter matches only intents carrying one of the four registered actions, so
                // action is non-null here.
                if (action.equals(LOCK_ENABLE)) {
                    enabled = true;
                } else if (action.equals(LOCK_DISABLE)) {
                    enabled = false;
                    // stopSelf leads to onDestroy, which unregisters this receiver and re-enables
                    // the system keyguard.
                    stopSelf();
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {

                    // Screen-on is forwarded as a broadcast limited to this package.
                    sendBroadcast(new Intent("locker.poweron").setPackage(context.getPackageName()));

                }
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                    if (!enabled)
                        return;

                    // Never show the lock while a call is active
                    if (!isOnCall && !(tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)) {

                        // isOnCall covers only calls that rang first, so the OFFHOOK check also
                        // blocks the lock during an outgoing call.
                        init(context);

                    }
                }
            }
        };

        // Because the receiver is not exported, the custom actions can come only from this app,
        // while the system screen on/off broadcasts are still delivered.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        notification();

        schedule();
    }

    /**
     * If the lock activity is already running, it is told by broadcast that the screen went off;
     * otherwise it is launched fresh.
     */
    private void init(Context context) {
        if (LockActivity.started) {
            sendBroadcast(new Intent("locker.poweroff").setPackage(context.getPackageName()));
        } else {
            LockActivity.startLock(getApplicationContext(), false);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags,
                              int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and repeats all of its setup.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Clearing the field after unregistering prevents a second unregister call, which would
        // throw.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        tm.listen(listener, PhoneStateListener.LISTEN_NONE);

        if (mLock != null) {
            mLock.reenableKeyguard();
        }
        super.onDestroy();
    }


    /**
     * Scans the running services for one whose class name matches clazz and starts it if none
     * does. Returns true only when a match was found; after a start attempt, whether or not it
     * succeeded, it returns false, and any exception from startService is swallowed.
     */
    boolean checkAndStartService(Class<?> clazz) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            if (clazz.getName().equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;
            }


        }
        if (!serviceRunning) {
            try {
                startService(new Intent(this, clazz));

                serviceRunning = false;
            } catch (Exception e) {
            }

            serviceRunning = false;
        }
        return serviceRunning;
    }


    /**
     * Going idle sends locker.show only if isOnCall was set, and RINGING hides the lock. OFFHOOK
     * changes neither the flag nor the lock, so an answered call keeps isOnCall true until the
     * line goes idle.
     */
    private void onCall(int state) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (isOnCall) {
                sendBroadcast(new Intent("locker.show").setPackage(getPackageName()));
            }
            isOnCall = false;
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            isOnCall = true;
            sendBroadcast(new Intent("locker.hide").setPackage(getPackageName()));
        }
    }


    class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            synchronized (mObject) {
                onCall(state);
            }

        }
    }

    /**
     * Picks a notification builder by API level: a blank Notification below 18, and the compat
     * builder at minimum priority from 18 up to N_MR1. From N_MR1 onward it uses a channel builder
     * from LockScreenService when LockUtils.API is at least O, and the compat builder otherwise.
     * Every branch uses id 1220, so a repeated call replaces the same notification, and any
     * failure is only logged.
     */
    private void notification() {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    super.startForeground(1220, new Notification());
                } else {
                    startForeground(1220, new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("LockScreen is protecting your phone")
                            .setPriority(NotificationCompat.PRIORITY_MIN).build());
                }
            } else {

                if (LockUtils.API >= Build.VERSION_CODES.O) {
                    final Notification.Builder nb = new Notification.Builder(this,
                            LockScreenService.getChannelId(this, "forground", "Protecting your privacy"));
                    nb.setSmallIcon(R.drawable.ic_lock);
                    nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    nb.setContentTitle("Status:Protected");
                    nb.setContentText("Protecting your privacy");
                    nb.setShowWhen(false);
                    nb.setOngoing(true);
                    nb.setContentIntent(null);
                    startForeground(1220, nb.build());
                } else {
                    startForeground(1220, new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("LockScreen is protecting your phone")
                            .setPriority(NotificationCompat.PRIORITY_MIN).build());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Schedules job id 1 for JobSchedulerService, on API 21 and above only. On N and above, the
     * 90000 ms period is overwritten by the platform's minimum period and flex. Scheduling again
     * under the same id replaces the pending job, so a recreated service does not add duplicates.
     * Scheduling failures are only logged.
     */
    public void schedule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getApplication(), JobSchedulerService.class));
            builder.setPeriodic(90000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            }
            builder.setRequiresCharging(false);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            try {
                jobScheduler.schedule(builder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
