package com.telterel.wordpress.n2011CONFERENCE58037;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
