package com.jalrilio.door.lock.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class PreferencesHelper implements PrefConstants {

	private static PreferencesHelper _instance = null;

	private SharedPreferences mPref;
	private Context context;
	private boolean isLockEnabled = true;
	private boolean isEmergencyEnabled = true;
	private boolean is24 = true;
	private boolean isSound = true;
	private boolean isVibrate = true;
	private boolean isRandomLock = false;
	private boolean isNotification = false;
	int lockStyle = -1;
	private int timeTextColor = -1;
	private int dateTextColor = -1;
	private int lockTextColor = -1;
	private int passcodeThemeColor = -1;
	private int bgId = 0; // default bg

	private int doorId = 0;

	private String bg_path = null;
	private String pinPassword = "";

	private boolean isUpgrade = false;
	private boolean hasFingerPrint = false;

	private int networkColor = -1;
	private int batteryColor = -1;
	private boolean isShowBattery = true;
	private boolean isShowNetwork = true;
	private boolean isShowTime = true;
	private boolean isNoBack = true;
	private boolean userFingerprint = false;
	private boolean lockHomeKey = false;

	private PreferencesHelper(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			isUpgrade = info.firstInstallTime < info.lastUpdateTime;
		} catch (Exception e) {
		}
		hasFingerPrint = FingerPrintManager.canUseFingerprint(context);
		reloadPref();
	}

	public static PreferencesHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new PreferencesHelper(context.getApplicationContext());
		}
		return _instance;
	}

	public void reloadPref() {
		lockHomeKey = isUpgrade;
		lockHomeKey = mPref.getBoolean("pref_lock_homekey", lockHomeKey);
		userFingerprint = mPref.getBoolean("pref_use_fingerprint", hasFingerPrint);

		isLockEnabled = mPref.getBoolean("door_pref_key_lock", isLockEnabled);

		boolean pinLock = mPref.getBoolean("door_pref_key_pin_lock_screen", false);

		lockStyle = mPref.getInt("door_pref_key_sec_lock_style", -1);
		if (pinLock) {
			// migrate the old PIN flag to lock style 0
			lockStyle = 0;
			setLockStyle(lockStyle);
		}

		isEmergencyEnabled = mPref.getBoolean("door_pref_key_emergency_exit", isEmergencyEnabled);
		isRandomLock = mPref.getBoolean("door_pref_key_isRandomLock", isRandomLock);

		is24 = mPref.getBoolean("door_pref_key_format", is24);

		bgId = mPref.getInt("door_pref_key_bg", bgId);
		passcodeThemeColor = mPref.getInt("door_pref_key_passcodeThemeColor", passcodeThemeColor);
		timeTextColor = mPref.getInt("door_pref_key_timeTextColor", timeTextColor);
		dateTextColor = mPref.getInt("door_pref_key_dateTextColor", dateTextColor);
		lockTextColor = mPref.getInt("door_pref_key_lockTextColor", lockTextColor);
		bg_path = mPref.getString("door_pref_key_bg_path", bg_path);

		isNotification = mPref.getBoolean("pref_show_notification", isNotification);

		pinPassword = mPref.getString("door_pref_key_passcode", pinPassword);

		isSound = mPref.getBoolean("door_pref_key_sound", isSound);
		isVibrate = mPref.getBoolean("door_pref_key_vibrate", isVibrate);

		isEmergencyEnabled = mPref.getBoolean("door_pref_key_emergency_exit", isEmergencyEnabled);
		isShowTime = mPref.getBoolean("door_pref_key_show_time", isShowTime);
		isShowNetwork = mPref.getBoolean("door_pref_key_show_network", isShowNetwork);

		isRandomLock = mPref.getBoolean("door_pref_key_isRandomLock", isRandomLock);

		is24 = mPref.getBoolean("door_pref_key_format", is24);

		bgId = mPref.getInt("door_pref_key_bg", bgId);
		doorId = mPref.getInt("door_pref_key_pendant", doorId);

		isNoBack = mPref.getBoolean("door_pref_key_no_back", isNoBack);
		isShowBattery = mPref.getBoolean("door_pref_key_key_battery", isShowBattery);

		batteryColor = mPref.getInt("door_pref_key_battery_color", batteryColor);
		networkColor = mPref.getInt("door_pref_key_network_color", networkColor);
		bg_path = mPref.getString("door_pref_key_bg_path", bg_path);
	}

	public void setNotification(boolean notification) {
		this.isNotification = notification;
		mPref.edit().putBoolean("pref_show_notification", isNotification).commit();
	}

	public boolean isNotificationEnabled() {
		return isNotification;
	}

	public boolean isLockEnabled() {
		return isLockEnabled;
	}

	public boolean isSound() {
		return isSound;
	}

	public boolean isVibrate() {
		return isVibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.isVibrate = vibrate;
		mPref.edit().putBoolean("door_pref_key_vibrate", this.isVibrate).commit();
	}

	public void setSound(boolean sound) {
		this.isSound = sound;
		mPref.edit().putBoolean("door_pref_key_sound", this.isSound).commit();
	}

	public void setLockEnabled(boolean isLockEnabled) {
		this.isLockEnabled = isLockEnabled;
		mPref.edit().putBoolean("door_pref_key_lock", this.isLockEnabled).commit();
	}

	public boolean isSecuredLockEnabled() {
		return lockStyle >= 0;
	}

	public int getLockStyle() {
		return lockStyle;
	}

	public void setLockStyle(int lockStyle) {
		this.lockStyle = lockStyle;
		mPref.edit().putInt("door_pref_key_sec_lock_style", this.lockStyle).putBoolean("door_pref_key_pin_lock_screen", false).commit();
	}

	public boolean isEmergencyEnabled() {
		return isEmergencyEnabled;
	}

	public void setEmergencyEnabled(boolean isEmergencyEnabled) {
		this.isEmergencyEnabled = isEmergencyEnabled;
		mPref.edit().putBoolean("door_pref_key_emergency_exit", this.isEmergencyEnabled).commit();
	}

	public boolean isIs24() {
		return is24;
	}

	public void setIs24(boolean is24) {
		this.is24 = is24;
		mPref.edit().putBoolean("door_pref_key_format", this.is24).commit();
	}

	public int getBgId() {
		if (isNoBack)
			return -1;
		return bgId;
	}

	public void setPasscodeThemeColor(int color) {
		this.passcodeThemeColor = color;
		mPref.edit().putInt("door_pref_key_passcodeThemeColor", this.passcodeThemeColor).commit();
	}

	public int getPasscodeThemeColor() {
		return passcodeThemeColor;
	}

	public void setBgId(int bgId) {
		this.bg_path = null;
		this.bgId = bgId;
		mPref.edit().putInt("door_pref_key_bg", this.bgId).putString("door_pref_key_bg_path", this.bg_path).commit();

		ImageHelper.loadCache(context, bgId);
	}

	public String getBgIdPath() {
		return bg_path;
	}

	public void setBgPath(String id) {
		this.bg_path = id;
		mPref.edit().putString("door_pref_key_bg_path", this.bg_path).commit();

		ImageHelper.loadCache(context, bg_path);
	}

	public int getTimeTextColor() {
		return timeTextColor;
	}

	public int getDateTextColor() {
		return dateTextColor;
	}

	public void setDateTextColor(int color) {
		this.dateTextColor = color;
		mPref.edit().putInt("door_pref_key_dateTextColor", this.dateTextColor).commit();
	}

	public void setTimeTextColor(int color) {
		this.timeTextColor = color;
		mPref.edit().putInt("door_pref_key_timeTextColor", this.timeTextColor).commit();
	}

	public int getLockTextColor() {
		return lockTextColor;
	}

	public void setLockTextColor(int color) {
		this.lockTextColor = color;
		mPref.edit().putInt("door_pref_key_lockTextColor", this.lockTextColor).commit();
	}

	public boolean isRandomLock() {
		return isRandomLock;
	}

	public void setRandomLock(boolean isRandomLock) {
		this.isRandomLock = isRandomLock;
		mPref.edit().putBoolean("door_pref_key_isRandomLock", this.isRandomLock).commit();
	}

	public String getPinPassword() {
		return pinPassword;
	}

	public void setPinPassword(String password) {
		this.pinPassword = password;
		mPref.edit().putString("door_pref_key_passcode", this.pinPassword).commit();
	}

	public char[] getPattern() {
		String tmp = mPref.getString("door_pref_key_pattern", null);
		if (tmp != null) {
			return tmp.toCharArray();
		}
		return null;
	}

	public void setPattern(char[] pattern) {
		mPref.edit().putString("door_pref_key_pattern", pattern != null ? new String(pattern) : null).commit();
	}

	public boolean isPatternHidden() {
		return false;
	}

	public boolean isShowNetwork() {
		return isShowNetwork;
	}

	public void setShowNetwork(boolean isShowNetwork) {
		this.isShowNetwork = isShowNetwork;
		mPref.edit().putBoolean("door_pref_key_show_network", this.isShowNetwork).commit();
	}

	public boolean isNoBackground() {
		return isNoBack;
	}

	public void setNoBackground(boolean isShowBackground) {
		this.isNoBack = isShowBackground;
		mPref.edit().putBoolean("door_pref_key_no_back", this.isNoBack).commit();
	}

	public int getDoorId() {
		return doorId;
	}

	public void setDoor(int doorId) {
		this.doorId = doorId;
		mPref.edit().putInt("door_pref_key_pendant", this.doorId).commit();
	}

	public boolean isShowBattery() {
		return isShowBattery;
	}

	public void setShowBattery(boolean isShowBattery) {
		this.isShowBattery = isShowBattery;
		mPref.edit().putBoolean("door_pref_key_key_battery", this.isShowBattery).commit();
	}

	public int getNetworkColor() {
		return networkColor;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
		mPref.edit().putBoolean("door_pref_key_show_time", this.isShowTime).commit();
	}

	public void setNetworkColor(int color) {
		this.networkColor = color;
		mPref.edit().putInt("door_pref_key_network_color", this.networkColor).commit();
	}

	public int getBatteryColor() {
		return batteryColor;
	}

	public void setBatteryColor(int color) {
		this.batteryColor = color;
		mPref.edit().putInt("door_pref_key_battery_color", this.batteryColor).commit();
	}

	public boolean canUserFingerprint() {
		return userFingerprint;
	}

	public void setCanUserFingerprint(boolean use) {
		this.userFingerprint = use;
		mPref.edit().putBoolean("pref_use_fingerprint", this.userFingerprint).commit();
	}

	public boolean canLockHomeKey() {
		return lockHomeKey;
	}

	public void setCanLockHomeKey(boolean canLock) {
		this.lockHomeKey = canLock;
		mPref.edit().putBoolean("pref_lock_homekey", this.lockHomeKey).commit();
	}

}
