package com.galbebex.mobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
