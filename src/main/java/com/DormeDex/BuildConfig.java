package com.DormeDex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.SharedBook";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "SharedBook";
    public static final int VERSION_CODE = 4001010;
    public static final String VERSION_NAME = "4.0.3";
}
