package air.chicagotrain;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "air.chicagotrain";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.5.100";
    public static final int VERSION_CODE = 1005100;
}
