package com.alraren.gnubg;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alraren.gnubg";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 106;
    public static final String VERSION_NAME = "1.0.6";
    public static final String BUILD_STAMP_UTC = "2026-12-03 05:15 UTC";
    public static final String GIT_COMMIT = "99729326";
}
