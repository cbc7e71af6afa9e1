/*
 * Opens a brief gap in the lock screen so the user can reach a calculator, alarm, camera,
 * emergency dialer or a Google account check without unlocking. It starts from an intent whose
 * "key" extra names the action, hides the Locker view, lays a touch-eating strip over the status
 * bar and launches the chosen app for a result. Any way back to this activity runs initLock: a
 * later resume, an activity result, Back, or a Home press seen by HomeWatcher. initLock removes
 * the strip, shows the lock again and finishes. Only a confirmed account check finishes without
 * relocking, through the static handler and the static mContext it reads.
 */
package com.jalrilio.door.lock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalrilio.door.lock.common.HomeWatcher;
import com.jalrilio.door.lock.common.IOnHomePressedListener;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.jalrilio.door.lock.services.LockActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlankActivity extends Activity
{
    public static final String EXTRA_LOCK_KEY = "key";
    public static final String EXTRA_LOCK_CALC = "open_calculator";
    public static final String EXTRA_LOCK_ALARM = "open_alarm";
    public static final String EXTRA_LOCK_CAMERA = "open_camera";
    public static final String EXTRA_LOCK_FRGT = "open_forget";
    public static final String EXTRA_LOCK_EMER = "open_emergency";

    private HomeWatcher mHomeWatcher;
    /**
     * Points at the live instance so the static handler and getInstance can reach it; onFinish
     * sets it back to null.
     */
    private static BlankActivity mContext;
    private CustomViewGroup disableStatusBarView;
    private WindowManager manager;
    /**
     * Time at which startUp ran. onResume and onActivityResult compare against it to tell
     * launch-time callbacks from a real return.
     */
    long startTime = 0;

    private static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that arrive after onFinish find mContext null and are dropped.
            if (mContext == null) return;

            // 100 means the account check failed, so the lock comes back. Any other value, such as
            // 0 from forgetPass, counts as a passed check: the strip is removed, "locker.finish"
            // is broadcast only within this package, and the activity finishes without relocking.
            if (msg.what == 100)
                mContext.initLock();
            else
            {
                mContext.remove();
                mContext.sendBroadcast(new Intent("locker.finish").setPackage(mContext.getPackageName()));
                mContext.onFinish();
            }
        }
    };

    public static BlankActivity getInstance()
    {
        return mContext;
    }


    private void startUp()
    {
        mContext = this;
        // Without the key extra there is nothing to launch, so the activity closes at once and,
        // unlike initLock, does not show the lock again.
        if (!getIntent().hasExtra(EXTRA_LOCK_KEY))
        {
            mContext.onFinish();
            return;
        }
        // Set before anything is launched, so the first onResume, which follows onCreate within a
        // second, does not relock at once.
        startTime = System.currentTimeMillis();
        try
        {
            Locker.getInsntance().showHide(false);
            stat();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        String value = getIntent().getStringExtra(EXTRA_LOCK_KEY);
        if (value != null)
        {
            // Matching ignores case. A value that matches none of the actions launches nothing,
            // and the activity stays until a resume, Back or Home press relocks.
            if (value.equalsIgnoreCase(EXTRA_LOCK_CALC)) startCalculator();
            else if (value.equalsIgnoreCase(EXTRA_LOCK_ALARM)) startAlarmclock();
            else if (value.equalsIgnoreCase(EXTRA_LOCK_CAMERA)) startCamera();
            else if (value.equalsIgnoreCase(EXTRA_LOCK_EMER)) startEmergencyDialer();
            else if (value.equalsIgnoreCase(EXTRA_LOCK_FRGT)) forgetPass();
        }
    }

    /**
     * Adds a window as tall as the status bar at the top of the screen, holding a CustomViewGroup
     * that takes every touch on it.
     */
    private void stat()
    {
        try
        {
            manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            disableStatusBarView = new CustomViewGroup(this);

            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                LockUtils.ScreenUtil.getStatusBarHeight(this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);

            // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the strip reach
            // the windows underneath, so only the status bar area is covered.
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Above API 25 the system error window type is replaced by TYPE_APPLICATION_OVERLAY.
            // If addView throws, the exception is swallowed and the screen runs without the strip.
            if (LockUtils.API > Build.VERSION_CODES.N_MR1){
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            localLayoutParams.gravity = Gravity.TOP;

            manager.addView(disableStatusBarView, localLayoutParams);
        }
        catch (Exception ex)
        { }
    }
    public void forgetPass()
    {
        try
        {
            // Home watching starts only once an app is about to open, so a Home press while that
            // app is in front relocks.
            mHomeWatcher.startWatch();
            AccountManager am = AccountManager.get(this);
            // Takes the first Google account. With none, the array is empty, indexing it throws,
            // and the catch relocks.
            Account account = am.getAccountsByType("com.google")[0];
            if (account == null)
            {
                initLock();
                return;
            }
            // Has the system ask the user to confirm that account's credentials. The callback
            // posts 0 on success or 100 on refusal to the main-thread handler; if getResult
            // throws, nothing is posted.
            am.confirmCredentials(account, null, this, new AccountManagerCallback<Bundle>()
            {
                @Override
                public void run(AccountManagerFuture<Bundle> future)
                {
                    try
                    {
                        boolean b = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                        mHandler.sendEmptyMessage(b ? 0 : 100);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            initLock();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        initLock();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // A resume more than a second after start means the user came back from the launched
            // app, so the lock returns. The resume that follows onCreate comes sooner and is
            // skipped.
            if (System.currentTimeMillis() - startTime > 1000)
                initLock();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // A result more than 200 ms after start means the launched app has closed. The request
            // code is ignored, so every launch ends the same way.
            if (System.currentTimeMillis() - startTime > 200)
                initLock();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(0, 0);
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new IOnHomePressedListener()
            {
                @Override
                public void onHomePressed()
                {
                    initLock();
                }

                @Override
                public void onHomeLongPressed()
                {
                    initLock();
                }
            });
        startUp();
    }

    /**
     * Stops watching Home before finishing, and the zero transition keeps the close from
     * animating. Clearing mContext makes the static handler ignore later messages.
     */
    public void onFinish()
    {
        try
        {
            if (mHomeWatcher != null)
            {
                mHomeWatcher.stopWatch();
                mHomeWatcher = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finish();
        overridePendingTransition(0, 0);
        mContext = null;
    }

    public void startAlarmclock()
    {
        try
        {
            mHomeWatcher.startWatch();
            Intent it = new Intent(AlarmClock.ACTION_SET_ALARM);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 202 only tags the request. If no activity handles the alarm intent, the launch
            // throws and the catch relocks.
            startActivityForResult(it, 202);
        }
        catch (Exception ex)
        {
            initLock();
        }
    }

    public void startCalculator()
    {
        try
        {
            mHomeWatcher.startWatch();
            List<String> list = new ArrayList<>();
            PackageManager manager = getPackageManager();

            // Collects each installed package whose lowercase name contains "calcul", then takes
            // the first one that has a launch intent. With none found, the lock is shown again.
            for (PackageInfo info : manager.getInstalledPackages(0))
            {
                if (!info.packageName.toLowerCase(Locale.ENGLISH).contains("calcul"))
                    continue;
                
                list.add(info.packageName);
            }
            if (list.size() > 0)
            {
                Intent intent = null;
                for (int i = 0; i < list.size(); i++)
                {
                    intent = manager.getLaunchIntentForPackage(list.get(i));
                    if (intent != null)
                    {
                        break;
                    }
                }
                if (intent != null)
                {
                    // Clears the flags the launch intent comes with, such as
                    // FLAG_ACTIVITY_NEW_TASK, under which startActivityForResult would return a
                    // cancelled result at once.
                    intent.setFlags(0);
                    startActivityForResult(intent, 201);
                }
                else
                {
                    initLock();
                }
            }
            else
            {
                initLock();
            }
        }
        catch (Exception ex)
        {
            initLock();
        }
    }
    private void remove()
    {
        try
        {
            // removeViewImmediate detaches the strip at once. The field is then cleared, so a
            // later call finds it null and does nothing.
            if (manager != null && disableStatusBarView != null)
                manager.removeViewImmediate(disableStatusBarView);
            disableStatusBarView = null;
        }
        catch (Exception ex)
        {
        }
    }
    
    private void initLock()
    {
        remove();
        // Shows the existing Locker again on the application's WindowManager, or starts
        // LockActivity when there is no Locker; either way this activity then finishes.
        if (Locker.getInsntance() != null)
        {
            Locker.getInsntance().initLocker((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        }
        else
        {
            LockActivity.startLock(this, false);
        }
        onFinish();
    }

    public void startCamera()
    {
        try
        {
            mHomeWatcher.startWatch();
            Intent it = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(it, 0);
            // Among the apps that answer the still-image camera intent, the first system app is
            // chosen and targeted by package. If none is a system app, the generic intent is sent
            // and the platform resolves it.
            if (activities.size() > 0)
            {
                List<Intent> cameraIntents = new ArrayList<Intent>();
                // Prefer the first camera app that ships with the system
                for (ResolveInfo res : activities)
                {
                    final String packageName = res.activityInfo.packageName;
                    // getApplicationInfo throws when the package cannot be found, and the catch
                    // then relocks.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    boolean isSystemApp = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                    if (isSystemApp)
                    {
                        final Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setPackage(packageName);
                        cameraIntents.add(intent);
                        break;
                    }
                }
                if (cameraIntents.size() > 0)
                {
                    Intent chooserIntent = cameraIntents.get(0);
                    startActivityForResult(chooserIntent, 200);
                    return;
                }
            }
            startActivityForResult(it, 200);
        }
        catch (Exception ex)
        {
            initLock();
        }
    }

    public void startEmergencyDialer()
    {
        try
        {
            mHomeWatcher.startWatch();
            // Uses the phone app's emergency dialer action. With no handler the launch throws and
            // the catch relocks.
            Intent it = new Intent("com.android.phone.EmergencyDialer.DIAL");
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(it, 203);
        }
        catch (Exception ex)
        {
            initLock();
        }
    }

    /**
     * Empty view group placed in the status bar strip. onLayout places nothing and
     * onInterceptTouchEvent returns true, so every touch on the strip stops here.
     */
    public static class CustomViewGroup extends ViewGroup
    {
        public CustomViewGroup(Context context)
        {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {}

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            return true;
        }
    }
}
