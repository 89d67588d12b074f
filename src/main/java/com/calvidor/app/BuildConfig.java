package com.calvidor.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvidor.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Wandoujia";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "v2.5.0";
  public static final String API_BASE_URL = "https://www.app-backend.example";
}
