/*
 * A job service whose job starts the screen receiver service, and a static helper that
 * RebootReceiver also calls after boot. The helper does nothing when the lock preference is off or
 * when ScreenRecieverService already appears among the running services. Otherwise it starts that
 * service, as a foreground service on Android O and later.
 */
package com.jalrilio.door.lock.services;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startLockService(this);
        // False tells the scheduler the work is finished, since startLockService completes
        // synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to reschedule a stopped job.
        return false;
    }

    /**
     * Starts ScreenRecieverService while the lock is on and it is not running yet.
     */
    static boolean startLockService(Context context) {
        if (!PreferencesHelper.getInstance(context).isLockEnabled())
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against the running-service list, so a second start is not issued
        // while the service is up.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (ScreenRecieverService.class.getName().equals(info.service.getClassName()))
                return false;
        }
        Intent intent = new Intent(context, ScreenRecieverService.class);
        try {
            // From O on a background start must use startForegroundService; the started service
            // then has to post its foreground notification.
            if (LockUtils.API >= Build.VERSION_CODES.O)
                context.startForegroundService(intent);
            else
                context.startService(intent);
            // True only when the start call returned without throwing.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
