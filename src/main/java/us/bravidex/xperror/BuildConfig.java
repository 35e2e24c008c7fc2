package us.bravidex.xperror;

public final class BuildConfig {

  public static final boolean DEBUG = true;
}
