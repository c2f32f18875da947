package id.co.drarano.rsisitihajar;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "id.co.drarano.rsisitihajar";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "3.2.2";
}
