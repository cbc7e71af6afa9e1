/*
 * Classifies a runtime permission into one of four states and stores first-time-asking flags in
 * the private "lock_permission" preferences file. checkPermission combines the grant check, the
 * platform's rationale flag and a single global first-time flag. The per-permission setter and
 * getter use the permission name as key, and checkPermission does not read them.
 */
package com.jalrilio.door.lock.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    public enum PermissionState {
        ASK,
        DENY,
        DISABLE,
        PERMITTED
    }


    /**
     * Runtime permissions exist only from API 23 (M); below that, every permission counts as
     * granted.
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean shouldAskPermission(Context context, String permission) {
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * context must be an Activity, because it is cast before the rationale query. The checks run
     * in order: granted gives PERMITTED, rationale shown gives DENY, global flag still true gives
     * ASK, otherwise DISABLE. The flag defaults to true, so ASK repeats until
     * firstTimeAskingPermission(context, false) is called.
     */
    public static PermissionState checkPermission(Context context, String permission) {
        if (shouldAskPermission(context, permission)) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return PermissionState.DENY;
            } else {
                if (isFirstTimeAskingPermission(context)) {
                    return PermissionState.ASK;
                } else {
                    return PermissionState.DISABLE;
                }
            }
        } else {
            return PermissionState.PERMITTED;
        }
    }

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime) {
        context.getSharedPreferences("lock_permission", Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();
    }

    public static void firstTimeAskingPermission(Context context, boolean isFirstTime) {
        context.getSharedPreferences("lock_permission", Context.MODE_PRIVATE).edit().putBoolean("ask_isFirstTime", isFirstTime).apply();
    }

    public static boolean isFirstTimeAskingPermission(Context context) {
        return context.getSharedPreferences("lock_permission", Context.MODE_PRIVATE).getBoolean("ask_isFirstTime", true);
    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission) {
        return context.getSharedPreferences("lock_permission", Context.MODE_PRIVATE).getBoolean(permission, true);
    }
}
