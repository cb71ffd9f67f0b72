package alneRix.android.my730HK;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
