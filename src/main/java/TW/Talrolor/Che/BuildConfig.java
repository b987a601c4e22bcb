package TW.Talrolor.Che;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
