package com.velsaria.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
