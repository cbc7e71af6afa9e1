/*
 * Static helpers for the lock screen: screen size in pixels, status bar height, dp-to-pixel
 * conversion, and the current time split into padded strings.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Calendar;
import java.util.Locale;

public class LockUtils {

    /**
     * Read once when the class loads, from the running device's API level.
     */
    public static final int API = Build.VERSION.SDK_INT;

    public static class ScreenUtil {

        public static int getScreenWidth(Context context) {
            return getScreenSize(context)[0];
        }

        public static int[] getScreenSize(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new int[]{metrics.widthPixels, metrics.heightPixels};
        }

        public static int getStatusBarHeight(Context context) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // `getIdentifier` returns 0 when the system dimension is missing, in which case 24dp
            // converted to pixels is used.
            return id > 0 ? context.getResources().getDimensionPixelSize(id) : DpiUtil.dipToPx(context, 24);
        }
    }

    public static class DpiUtil {

        public static int dipToPx(Context context, float dip) {
            // The cast truncates. At density 1.5, 24dp gives 36 px and 7dp gives 10 px (10.5
            // truncated).
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        }
    }

    public static class TimeUtils {

        /**
         * Hours, minutes and the AM/PM mark (empty in 24-hour format)
         */
        public static String[] getTimes(boolean is24) {
            Calendar calendar = Calendar.getInstance();
            // `HOUR` runs 0–11, so noon and midnight read 0, which the next line turns into 12.
            int hour = calendar.get(is24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
            if (!is24 && hour == 0)
                hour = 12;
            String mark = is24 ? "" : (calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
            // `Locale.US` keeps ASCII digits whatever the device locale. At 9:05 PM in 12-hour
            // mode, the result is {"09", "05", "PM"}.
            return new String[]{String.format(Locale.US, "%02d", hour),
                    String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)), mark};
        }
    }
}
