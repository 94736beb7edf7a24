package com.alvifen.buttonsgamelivymaddiefans.game;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
