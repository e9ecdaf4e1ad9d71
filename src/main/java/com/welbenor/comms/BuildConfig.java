package com.welbenor.comms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welbenor.comms";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.4.5";
  public static final int VERSION_CODE = 4;
  public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
}
