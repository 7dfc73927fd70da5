package com.telbevo.niyaobra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
