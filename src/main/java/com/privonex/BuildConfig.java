package com.privonex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
