package cc.brinonia.weather01;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
