package com.belraria.videodownloader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "story.saver.instagram.instadownloader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "package8";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.5.2";
}
