package com.amazon.camera;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
