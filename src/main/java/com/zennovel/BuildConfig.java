package com.zennovel;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
