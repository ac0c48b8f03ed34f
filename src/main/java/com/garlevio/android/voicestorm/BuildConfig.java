package com.garlevio.android.voicestorm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "customClient";
  public static final String BASE_DOMAIN = "platform.example";
  public static final String AUTH_SERVICE_URL = "https://login.platform.example/v1";
  public static final String BASE_URL_FORMAT = "https://%s/v1";
  public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
  public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
  public static final String REPORT_POST_RECIPIENT = "support@platform.example";
  public static final String APP_NAME = "Example App";
  public static final String KEYSTORE_FILE = "Android-Custom-Client";
  public static final String ACCENT_COLOR = "#3C424F";
  public static final String CUSTOM_COMMUNITY = "www.community.example";
  public static final String REQUIRE_SSO = "true";
  public static final String BUILD_ID = "2018-3-19-67";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "7.1.2";
  public static final String ON_BOARDING = "false";
  public static final String FORCE_UNSIGNED = "false";
  public static final String ALLOW_INVALID_SSL_CERT = "false";
  public static final String DETECT_ROOTED = "false";
  public static final String ENABLE_SHARING_BY_EMAIL = "true";
  public static final String ENABLE_VIEW_INTENT = "false";
  public static final String ENABLE_SEND_INTENT = "false";
  public static final String ENABLE_DETAILED_ERR_MSG = "false";
}
