package com.telroto.ORBA;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
