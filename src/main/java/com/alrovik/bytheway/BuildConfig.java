package com.alrovik.bytheway;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
