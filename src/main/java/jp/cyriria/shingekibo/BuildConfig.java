package jp.cyriria.shingekibo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.cyriria.shingekibo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.36.265";
  public static final int VERSION_CODE = 10880;
}
