package com.dallalin.ibulter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
