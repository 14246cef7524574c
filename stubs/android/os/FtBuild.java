/*
 * Stand-in for the device maker's ROM build information android.os.FtBuild, absent from the
 * platform here: the maker's OS version from the system property the app reads elsewhere
 * ("ro.vivo.os.version", empty when unset), the product name and version from android.os.Build.
 */
package android.os;

public class FtBuild {

    public static String getOsVersion() {
        return SystemProperties.get("ro.vivo.os.version", "");
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static String getProductVersion() {
        return Build.VERSION.RELEASE;
    }
}
