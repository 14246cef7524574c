package com.vivo.accessibility.asr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.vivo.accessibility.asr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int MODEL1 = 1;
  public static final int MODEL2 = 2;
  public static final int MODEL3 = 3;
  public static final int MODEL4 = 4;
  public static final int MODEL5 = 5;
  public static final int CUR_MODEL = 100;
  public static final int VMODEL0_1 = 1;
  public static final int VMODEL1 = 10;
  public static final int VMODEL2 = 20;
  public static final int VMODEL3 = 30;
  public static final int VMODEL4 = 40;
  public static final int VMODEL5 = 50;
  public static final int CUR_VMODEL = 100;
}
