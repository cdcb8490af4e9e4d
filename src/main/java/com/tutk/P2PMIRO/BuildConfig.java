package com.tutk.P2PMIRO;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
