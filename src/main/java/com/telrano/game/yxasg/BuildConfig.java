package com.telrano.game.yxasg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.grinning.gama.fsmj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FsmjTapTap";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
}
