package games.onebutton.golfbattle;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "games.onebutton.golfbattle";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 147;
    public static final String VERSION_NAME = "2.5.6";
}
