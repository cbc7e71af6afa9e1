/*
 * Detects the device maker from Build.MANUFACTURER. For a fixed set of makers, it checks whether a
 * known vendor settings screen resolves on this device and can optionally launch it. It also picks
 * dialog texts to match. isAdvance does the main work: each maker branch builds explicit component
 * or action intents, tests them with isIntentExist, and starts them through the
 * exception-swallowing startActivity helpers. getTitle and getMessage read the manufacturer again
 * and branch on an int on the same scale as isAdvance's result. Every method is static and no
 * state is kept between calls.
 */
package com.jalrilio.door.lock.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

public class MobileInfoUtils {
    /**
     * Returns the raw manufacturer string; every caller compares it with equalsIgnoreCase, so
     * "Xiaomi" and "XIAOMI" take the same branch.
     */
    private static String getMobileType() {
        return Build.MANUFACTURER;
    }


    /**
     * Asks the package manager whether any activity would handle the intent, with no resolve
     * flags. A null intent counts as absent rather than throwing. A non-null result only means a
     * target resolves, not that launching it will succeed.
     */
    public static boolean isIntentExist(Context context, Intent intent) {
        if (intent == null) {
            return false;
        } else {
            ResolveInfo resolveInfo = context.getPackageManager().
                    resolveActivity(intent, 0);
            return resolveInfo != null;
        }
    }

    /**
     * Any Exception thrown by the launch is caught and reported as false, so callers get a boolean
     * instead of an exception when a vendor screen cannot be started.
     */
    public static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Behaves like the two-argument form: it calls startActivity, not startActivityForResult, so
     * request is not passed to the launch and no result comes back.
     */
    public static boolean startActivity(Activity context, Intent intent, int request) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param isOpen  true 打开其他应用  false 不打开
     * @return -1 不支持  0 未找到设置界面  大于 0 找到设置界面
     */
    public static int isAdvance(Activity context, boolean isOpen) {
        // Only the Xiaomi, Letv and ulong branches reassign and use this intent; the other
        // branches build their own intent1.
        Intent intent = new Intent();
        // Checks two screens in turn. ret ends at 1 if only the first resolves, 2 whenever the
        // second resolves, and 0 if neither does. With isOpen, each resolved screen is started,
        // first then second.
        if (getMobileType().equalsIgnoreCase("HUAWEI")) {  // 华为的保护应用界面 和跟Auto start 双保险。有一个打白就是没通过
            int ret = 0;
            ComponentName componentName1 = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1, 1);
                }
                ret = 1;
            }

            // unflattenFromString expands the leading dot against the package, giving the class
            // com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity.
            componentName1 = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");

            intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);

                }
                ret = 2;
            }

            return ret;


        } else if (getMobileType().equalsIgnoreCase("Xiaomi")) {            //小米
            ComponentName componetName = new ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");//关键是要找到该类
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componetName);
            // Xiaomi, vivo, OPPO and ulong each test one component, and Letv one action; each
            // returns 1 if it resolves, else 0. The value reports resolution only, because
            // startActivity's boolean is ignored.
            if (isIntentExist(context, intent)) {
                if (isOpen) {
                    startActivity(context, intent);
                }
                return 1;
            } else {
                return 0;
            }
        } else if (getMobileType().equalsIgnoreCase("Letv")) {//乐视
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Matched by action rather than an explicit component, so any installed activity
            // declaring this action satisfies the check.
            intent.setAction("com.letv.android.permissionautoboot");
            if (isIntentExist(context, intent)) {
                if (isOpen) {
                    startActivity(context, intent);
                }
                return 1;
            } else {
                return 0;
            }
        } else if (getMobileType().equalsIgnoreCase("samsung")) {//三星
            // Tries three screens; each later hit overwrites ret, so the result is the
            // highest-numbered one that resolves (1, 2 or 3), or 0. With isOpen, every resolved
            // screen is started in order, so up to three activities may be launched.
            int ret = 0;
            ComponentName componentName1 = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity ");
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);
                }
                ret = 1;
            }

            componentName1 = ComponentName.unflattenFromString("com.samsung.android.sm/.ui.ram.RamActivity");

            intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);

                }
                ret = 2;
            }

            componentName1 = ComponentName.unflattenFromString("com.samsung.android.sm /.app.dashboard.SmartManagerDashBoardActivity ");

            intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                ret = 3;
                if (isOpen) {
                    startActivity(context, intent1);
                }
            }
            return ret;

        } else if (getMobileType().equalsIgnoreCase("vivo")) { //vivo
            ComponentName componentName1 = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);
                }
                return 1;
            } else {
                return 0;
            }
        } else if (getMobileType().equalsIgnoreCase("Meizu")) {//魅族
            // Returns 1 if either screen resolves: the second check returns 1 directly, and
            // otherwise ret carries 1 or 0 from the first check.
            int ret = 0;
            ComponentName componentName1 = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);
                }
                ret = 1;
            }

             componentName1 = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
             intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);
                }
                return 1;
            } else {
                return ret;
            }
        } else if (getMobileType().equalsIgnoreCase("OPPO")) {//OPPO
            ComponentName componentName1 = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            Intent  intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setComponent(componentName1);
            if (isIntentExist(context, intent1)) {
                if (isOpen) {
                    startActivity(context, intent1);
                }
                return 1;
            } else {
                return 0;
            }
        } else if (getMobileType().equalsIgnoreCase("ulong")) {//酷派
            ComponentName comp = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");//自启动
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            if (isIntentExist(context, intent)) {
                if (isOpen) {
                    startActivity(context, intent);
                }
                return 1;
            } else {
                return 0;
            }
        } else {
            // Reached for every manufacturer not matched above; no intent is resolved or started.
            return -1;
        }
    }

    /**
     * open == 0 is tested before the manufacturer is read. For HUAWEI, 1 gives the protected-apps
     * title and any other non-zero value gives the combined one; for example, ret 2 from isAdvance
     * yields "Activate Protected Apps & Auto Start". Xiaomi gets one title for every non-zero
     * value, and all other makers get the generic text.
     */
    public static String getTitle(int open) {
        if (open == 0) {
            return "Enable app to run in backgound";
        }
        String manufacturer = getMobileType();
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {  // 华为的保护应用界面 和跟Auto start 双保险。有一个打白就是没通过
            if (open == 1) {
                return "Enable App in Protected Apps";
            } else {
                return "Activate Protected Apps & Auto Start";
            }
        } else if (manufacturer.equalsIgnoreCase("Xiaomi")) {           //小米
            return "Activate Auto Start";
        }
        return "Enable App to run in backgound";
    }

    /**
     * Follows getTitle's branching, except that OPPO shares Xiaomi's auto-start text. open == 0
     * and unmatched makers both end with the same generic message.
     */
    public static String getMessage(int open) {
        if (open == 0) {
            return "System may kill Lock Screen App,Please allow this app to run in background to secure your device from Snoopers,Ignore if already enabled";
        }
        String manufacturer = getMobileType();
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {  // 华为的保护应用界面 和跟Auto start 双保险。有一个打白就是没通过
            if (open == 1) {
                return "Lock screen requires to be enabled in 'Protected Apps' to function properly";
            } else {
                return " Lock screen requires to be enabled in 'Protected Apps'  & Allow app to 'Auto start' to function properly";
            }
        } else if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("OPPO"))  {           //小米 || OPPO
            return "System may kill Lock Screen App,Please allow this auto start app to run in background to secure your device from Snoopers";
        }
        return "System may kill Lock Screen App,Please allow this app to run in background to secure your device from Snoopers,Ignore if already enabled";
    }
}
