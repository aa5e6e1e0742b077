package com.torlavo.fortyfive;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torlavo.fortyfive";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final String DEFAULT_API_BASE = "https://api.app-service.example";

}
