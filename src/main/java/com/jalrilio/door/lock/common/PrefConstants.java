/*
 * Holds 26 string constants used as preference keys. As interface fields they are implicitly
 * public static final, and every value is distinct.
 */
package com.jalrilio.door.lock.common;

public interface PrefConstants {

    String _P_KEY_PASSCODE = "door_pref_key_passcode";
    String _P_KEY_LOCK = "door_pref_key_lock";
    String _P_KEY_EMERGENCY = "door_pref_key_emergency_exit";
    String _P_KEY_RANDOM_LOCK = "door_pref_key_isRandomLock";//是否打开随机密码
    String _P_KEY_PATTERN = "door_pref_key_pattern";
    String _P_KEY_NO_BACK = "door_pref_key_no_back";
    /**
     * The stored string is "door_pref_key_format", with no 24 in it, so match on the constant
     * rather than its name.
     */
    String _P_KEY_FORMAT_24 = "door_pref_key_format";
    String _P_KEY_SOUND = "door_pref_key_sound";
    String _P_KEY_BG = "door_pref_key_bg";
    String _P_KEY_BG_PATH = "door_pref_key_bg_path";
    String _P_KEY_COLOR_TIME = "door_pref_key_timeTextColor";
    String _P_KEY_COLOR_DATE = "door_pref_key_dateTextColor";
    String _P_KEY_PENDANT = "door_pref_key_pendant"; //提示文本
    String _P_KEY_COLOR_LOCKBTN_TEXT = "door_pref_key_lockTextColor";
    String _P_KEY_COLOR_THEMEPASSCODE = "door_pref_key_passcodeThemeColor";
    String _P_KEY_SHOW_TIME = "door_pref_key_show_time";
    String _P_KEY_BATTERY_COLOR = "door_pref_key_battery_color"; //设置电池电量字体颜色
    /**
     * 是否显示电量
     */
    String _P_KEY_IS_SHOWBATTERY = "door_pref_key_key_battery";
    String _P_KEY_NETWORK_COLOR = "door_pref_key_network_color"; //设置网络信号字体颜色
    String _P_KEY_SHOW_NETWORK = "door_pref_key_show_network"; // 是否显示网络信号

    /**
     * 显示通知
     */
    String _P_KEY_SHOW_NOTIFICATION = "pref_show_notification";
    /**
     * 是否使用指纹
     */
    String _P_KEY_USERFINGER = "pref_use_fingerprint";
    /**
     * 安全风格
     */
    String _P_KEY_SECURESTYLE = "door_pref_key_sec_lock_style";
    /**
     * 是否开启震动
     */
    String _P_KEY_VIBRATE = "door_pref_key_vibrate";
    /**
     * HomeKey 开启
     */
    String _P_KEY_HOMEKEY = "pref_lock_homekey";
    String _P_KEY_PINLOCKNAME = "door_pref_key_pin_lock_screen";
}
