package com.rennolix.downloaderall;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
