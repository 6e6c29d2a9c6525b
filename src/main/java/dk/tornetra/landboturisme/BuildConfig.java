package dk.tornetra.landboturisme;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
