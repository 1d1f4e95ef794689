package com.dorvono;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
