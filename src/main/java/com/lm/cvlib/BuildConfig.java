package com.lm.cvlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lm.cvlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String BUILD_VERSION = "5.3.3.66";
  public static final String BUILD_TIME = "2019/10/24 17:03:50.044";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GIT_BRANCH = "feature/faceu_5.3.3";
  public static final String GIT_COMMIT_ID = "e9ff69e98e740fb6b2a87fb20a5f99d9de679d4b";
  public static final String GIT_REVERSION = "278";
}
