package com.lordevik.shake.sjshake;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
