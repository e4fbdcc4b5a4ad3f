package it.evtevik.cilp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
