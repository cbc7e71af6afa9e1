package com.jalrilio.door.lock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrilio.god.door.lock.screen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GodDoor";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "3.2";

  public static final String STARTAPPID = "YOUR_STARTAPP_APP_ID"; 
  public static final String APPNEXT_PLACENTMENT = "YOUR_APPNEXT_PLACEMENT_ID"; 

}
