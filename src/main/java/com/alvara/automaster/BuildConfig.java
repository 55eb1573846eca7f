package com.alvara.automaster;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
