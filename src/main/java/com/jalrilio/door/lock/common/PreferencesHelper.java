/*
 * Keeps the lock screen's settings in memory, backed by the app's default SharedPreferences,
 * behind a single shared instance. The constructor first works out whether the app has been
 * updated and whether fingerprint can be used, because reloadPref uses those two results as
 * defaults for the home-key and fingerprint settings. reloadPref then copies every stored value
 * into a field. Each getter returns its field. Each setter changes the field and writes it back
 * with commit(). The background setters also ask ImageHelper to cache the chosen image.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class PreferencesHelper implements PrefConstants {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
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
	/**
	 * -1 means no secure lock; any value of 0 or more counts as a secure lock style.
	 */
	int lockStyle = -1;
	private int timeTextColor = -1;
	private int dateTextColor = -1;
	private int lockTextColor = -1;
	private int passcodeThemeColor = -1;
	private int bgId = 0; // default bg

	private int doorId = 0;

	private String bg_path = null;
	private String pinPassword = "";

	/**
	 * True once the app has been updated after its first install; used as the default for
	 * lockHomeKey.
	 */
	private boolean isUpgrade = false;
	/**
	 * Used as the default for userFingerprint when no choice has been stored yet.
	 */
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
		// If the package info can't be read, the exception is swallowed and isUpgrade stays false.
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// On a fresh install, firstInstallTime equals lastUpdateTime, so this gives false.
			isUpgrade = info.firstInstallTime < info.lastUpdateTime;
		} catch (Exception e) {
		}
		hasFingerPrint = FingerPrintManager.canUseFingerprint(context);
		// Must run after isUpgrade and hasFingerPrint are set, because reloadPref reads them as
		// defaults.
		reloadPref();
	}

	public static PreferencesHelper getInstance(Context context) {
		if (_instance == null) {
			// The application context is held instead of the caller's, so the long-lived instance
			// does not keep an Activity alive.
			_instance = new PreferencesHelper(context.getApplicationContext());
		}
		return _instance;
	}

	/**
	 * Each key is read with the current field as its fallback, so a missing key keeps the value
	 * already in memory. Call this again to pick up values that another instance of
	 * SharedPreferences wrote.
	 */
	public void reloadPref() {
		lockHomeKey = isUpgrade;
		// A stored choice overrides the upgrade-based default set on the line above.
		lockHomeKey = mPref.getBoolean(_P_KEY_HOMEKEY, lockHomeKey);
		userFingerprint = mPref.getBoolean(_P_KEY_USERFINGER, hasFingerPrint);

		isLockEnabled = mPref.getBoolean(_P_KEY_LOCK, isLockEnabled);

		// Legacy PIN flag; when it is set, it overrides whatever style is stored.
		boolean pinLock = mPref.getBoolean(_P_KEY_PINLOCKNAME, false);

		lockStyle = mPref.getInt(_P_KEY_SECURESTYLE, -1);
		// With the flag set and a stored style of 2, for example, the style becomes 0.
		// setLockStyle then clears the flag, so this migration happens only once.
		if (pinLock) {
			// migrate the old PIN flag to lock style 0
			lockStyle = 0;
			setLockStyle(lockStyle);
		}

		isEmergencyEnabled = mPref.getBoolean(_P_KEY_EMERGENCY, isEmergencyEnabled);
		isRandomLock = mPref.getBoolean(_P_KEY_RANDOM_LOCK, isRandomLock);

		is24 = mPref.getBoolean(_P_KEY_FORMAT_24, is24);

		bgId = mPref.getInt(_P_KEY_BG, bgId);
		passcodeThemeColor = mPref.getInt(_P_KEY_COLOR_THEMEPASSCODE, passcodeThemeColor);
		timeTextColor = mPref.getInt(_P_KEY_COLOR_TIME, timeTextColor);
		dateTextColor = mPref.getInt(_P_KEY_COLOR_DATE, dateTextColor);
		lockTextColor = mPref.getInt(_P_KEY_COLOR_LOCKBTN_TEXT, lockTextColor);
		bg_path = mPref.getString(_P_KEY_BG_PATH, bg_path);

		isNotification = mPref.getBoolean(_P_KEY_SHOW_NOTIFICATION, isNotification);

		pinPassword = mPref.getString(_P_KEY_PASSCODE, pinPassword);

		isSound = mPref.getBoolean(_P_KEY_SOUND, isSound);
		isVibrate = mPref.getBoolean(_P_KEY_VIBRATE, isVibrate);

		isEmergencyEnabled = mPref.getBoolean(_P_KEY_EMERGENCY, isEmergencyEnabled);
		isShowTime = mPref.getBoolean(_P_KEY_SHOW_TIME, isShowTime);
		isShowNetwork = mPref.getBoolean(_P_KEY_SHOW_NETWORK, isShowNetwork);

		isRandomLock = mPref.getBoolean(_P_KEY_RANDOM_LOCK, isRandomLock);

		is24 = mPref.getBoolean(_P_KEY_FORMAT_24, is24);

		bgId = mPref.getInt(_P_KEY_BG, bgId);
		doorId = mPref.getInt(_P_KEY_PENDANT, doorId);

		isNoBack = mPref.getBoolean(_P_KEY_NO_BACK, isNoBack);
		isShowBattery = mPref.getBoolean(_P_KEY_IS_SHOWBATTERY, isShowBattery);

		batteryColor = mPref.getInt(_P_KEY_BATTERY_COLOR, batteryColor);
		networkColor = mPref.getInt(_P_KEY_NETWORK_COLOR, networkColor);
		bg_path = mPref.getString(_P_KEY_BG_PATH, bg_path);
	}

	/**
	 * Like every setter here, this uses commit(), which writes to disk synchronously on the
	 * calling thread before it returns.
	 */
	public void setNotification(boolean notification) {
		this.isNotification = notification;
		mPref.edit().putBoolean(_P_KEY_SHOW_NOTIFICATION, isNotification).commit();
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
		mPref.edit().putBoolean(_P_KEY_VIBRATE, this.isVibrate).commit();
	}

	public void setSound(boolean sound) {
		this.isSound = sound;
		mPref.edit().putBoolean(_P_KEY_SOUND, this.isSound).commit();
	}

	public void setLockEnabled(boolean isLockEnabled) {
		this.isLockEnabled = isLockEnabled;
		mPref.edit().putBoolean(_P_KEY_LOCK, this.isLockEnabled).commit();
	}

	/**
	 * lockStyle -1 gives false; 0 (the migrated PIN style) gives true.
	 */
	public boolean isSecuredLockEnabled() {
		return lockStyle >= 0;
	}

	public int getLockStyle() {
		return lockStyle;
	}

	public void setLockStyle(int lockStyle) {
		this.lockStyle = lockStyle;
		// The legacy PIN flag is cleared in the same commit, so a later reloadPref keeps the
		// chosen style instead of forcing 0.
		mPref.edit().putInt(_P_KEY_SECURESTYLE, this.lockStyle).putBoolean(_P_KEY_PINLOCKNAME, false).commit();
	}

	public boolean isEmergencyEnabled() {
		return isEmergencyEnabled;
	}

	public void setEmergencyEnabled(boolean isEmergencyEnabled) {
		this.isEmergencyEnabled = isEmergencyEnabled;
		mPref.edit().putBoolean(_P_KEY_EMERGENCY, this.isEmergencyEnabled).commit();
	}

	public boolean isIs24() {
		return is24;
	}

	public void setIs24(boolean is24) {
		this.is24 = is24;
		mPref.edit().putBoolean(_P_KEY_FORMAT_24, this.is24).commit();
	}

	/**
	 * Returns -1 whenever the no-background flag is on, whatever id is stored. For example, bgId 3
	 * with isNoBack true gives -1.
	 */
	public int getBgId() {
		if (isNoBack)
			return -1;
		return bgId;
	}

	public void setPasscodeThemeColor(int color) {
		this.passcodeThemeColor = color;
		mPref.edit().putInt(_P_KEY_COLOR_THEMEPASSCODE, this.passcodeThemeColor).commit();
	}

	public int getPasscodeThemeColor() {
		return passcodeThemeColor;
	}

	/**
	 * The custom image path is cleared, so the built-in id takes effect; the id and the path are
	 * saved together in one commit.
	 */
	public void setBgId(int bgId) {
		this.bg_path = null;
		this.bgId = bgId;
		mPref.edit().putInt(_P_KEY_BG, this.bgId).putString(_P_KEY_BG_PATH, this.bg_path).commit();

		ImageHelper.loadCache(context, bgId);
	}

	public String getBgIdPath() {
		return bg_path;
	}

	/**
	 * Leaves bgId untouched; only the path is stored and cached.
	 */
	public void setBgPath(String id) {
		this.bg_path = id;
		mPref.edit().putString(_P_KEY_BG_PATH, this.bg_path).commit();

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
		mPref.edit().putInt(_P_KEY_COLOR_DATE, this.dateTextColor).commit();
	}

	public void setTimeTextColor(int color) {
		this.timeTextColor = color;
		mPref.edit().putInt(_P_KEY_COLOR_TIME, this.timeTextColor).commit();
	}

	public int getLockTextColor() {
		return lockTextColor;
	}

	public void setLockTextColor(int color) {
		this.lockTextColor = color;
		mPref.edit().putInt(_P_KEY_COLOR_LOCKBTN_TEXT, this.lockTextColor).commit();
	}

	public boolean isRandomLock() {
		return isRandomLock;
	}

	public void setRandomLock(boolean isRandomLock) {
		this.isRandomLock = isRandomLock;
		mPref.edit().putBoolean(_P_KEY_RANDOM_LOCK, this.isRandomLock).commit();
	}

	public String getPinPassword() {
		return pinPassword;
	}

	public void setPinPassword(String password) {
		this.pinPassword = password;
		mPref.edit().putString(_P_KEY_PASSCODE, this.pinPassword).commit();
	}

	/**
	 * The pattern is stored as a String and read straight from preferences each time, not cached
	 * in a field; this returns null if no pattern has been saved.
	 */
	public char[] getPattern() {
		String tmp = mPref.getString(_P_KEY_PATTERN, null);
		if (tmp != null) {
			return tmp.toCharArray();
		}
		return null;
	}

	public void setPattern(char[] pattern) {
		// A null pattern is written as null, which removes the key, so getPattern then returns
		// null.
		mPref.edit().putString(_P_KEY_PATTERN, pattern != null ? new String(pattern) : null).commit();
	}

	public boolean isPatternHidden() {
		return false;
	}

	public boolean isShowNetwork() {
		return isShowNetwork;
	}

	public void setShowNetwork(boolean isShowNetwork) {
		this.isShowNetwork = isShowNetwork;
		mPref.edit().putBoolean(_P_KEY_SHOW_NETWORK, this.isShowNetwork).commit();
	}

	public boolean isNoBackground() {
		return isNoBack;
	}

	/**
	 * The argument is stored as the no-background flag; passing true makes getBgId return -1.
	 */
	public void setNoBackground(boolean isShowBackground) {
		this.isNoBack = isShowBackground;
		mPref.edit().putBoolean(_P_KEY_NO_BACK, this.isNoBack).commit();
	}

	public int getDoorId() {
		return doorId;
	}

	/**
	 * Stored under the pendant key, which reloadPref reads back into doorId.
	 */
	public void setDoor(int doorId) {
		this.doorId = doorId;
		mPref.edit().putInt(_P_KEY_PENDANT, this.doorId).commit();
	}

	public boolean isShowBattery() {
		return isShowBattery;
	}

	public void setShowBattery(boolean isShowBattery) {
		this.isShowBattery = isShowBattery;
		mPref.edit().putBoolean(_P_KEY_IS_SHOWBATTERY, this.isShowBattery).commit();
	}

	public int getNetworkColor() {
		return networkColor;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
		mPref.edit().putBoolean(_P_KEY_SHOW_TIME, this.isShowTime).commit();
	}

	public void setNetworkColor(int color) {
		this.networkColor = color;
		mPref.edit().putInt(_P_KEY_NETWORK_COLOR, this.networkColor).commit();
	}

	public int getBatteryColor() {
		return batteryColor;
	}

	public void setBatteryColor(int color) {
		this.batteryColor = color;
		mPref.edit().putInt(_P_KEY_BATTERY_COLOR, this.batteryColor).commit();
	}

	public boolean canUserFingerprint() {
		return userFingerprint;
	}

	/**
	 * The stored choice replaces the hardware-based default from hasFingerPrint.
	 */
	public void setCanUserFingerprint(boolean use) {
		this.userFingerprint = use;
		mPref.edit().putBoolean(_P_KEY_USERFINGER, this.userFingerprint).commit();
	}

	public boolean canLockHomeKey() {
		return lockHomeKey;
	}

	public void setCanLockHomeKey(boolean canLock) {
		this.lockHomeKey = canLock;
		mPref.edit().putBoolean(_P_KEY_HOMEKEY, this.lockHomeKey).commit();
	}

}
