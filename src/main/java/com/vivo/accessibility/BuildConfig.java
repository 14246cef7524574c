package com.vivo.accessibility;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean CRASH_DEBUG = true;
  public static final String APPLICATION_ID = "com.vivo.accessibility.avatar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int VERSION_CODE = 11200;
  public static final String VERSION_NAME = "1.1.2.0";
  public static final int MODEL1 = 0x1;
  public static final int MODEL2 = 0x2;
  public static final int MODEL3 = 0x3;
  public static final int MODEL4 = 0x4;
  public static final int MODEL5 = 0x5;
  public static final int CUR_MODEL = 100;
  public static final int VMODEL1 = 10;
  public static final int VMODEL2 = 20;
  public static final int VMODEL3 = 30;
  public static final int VMODEL4 = 40;
  public static final int VMODEL5 = 50;
  public static final int VMODEL0_1 = 0x1;
  public static final int CUR_VMODEL = 100;
}
