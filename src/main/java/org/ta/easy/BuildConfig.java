package org.ta.easy;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "taxi.lange_fahrten";
    public static final String FLAVOR = "LANGE";
    public static final String BRAND = "taxi_list_zurich_lange.php";
    public static final boolean BRAND_NAME = true;
    public static final int VERSION_CODE = 21410;
    public static final String VERSION_NAME = "2.53.0025";

    public static final String BRAND_DOMAIN = System.getProperty("brand.domain", "https://service.example");
}
