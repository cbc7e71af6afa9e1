/*
 * Opens without animation, builds the lock screen through Locker with the application context and
 * window manager, and finishes at once. The doors live in the window Locker attaches, not in this
 * activity.
 */
package com.jalrilio.door.lock.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.jalrilio.door.lock.lockscreen.Locker;

/**
 * Translucent activity that brings the doors ({@link Locker}) over the screen, then leaves.
 */
public class LockActivity extends Activity {

    private static final String EXTRA_PREVIEW = "preview";
    /**
     * Set only for a real (non-preview) lock whose Locker setup did not throw; preview starts
     * leave it as it was.
     */
    public static boolean started = false;

    public static void startLock(Context context, boolean preview) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK lets callers start it from a service or receiver context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_PREVIEW, preview);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        try {
            Locker.create(getApplicationContext())
                    .initLocker((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
            // Skipped for previews, and skipped when initLocker throws, because the catch runs
            // first.
            if (!getIntent().getBooleanExtra(EXTRA_PREVIEW, false))
                started = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after a failure, so the activity never stays on screen.
        finish();
        overridePendingTransition(0, 0);
    }
}
