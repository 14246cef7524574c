/*
 * Stand-in for the device maker's analytics common library (com.vivo.vcodecommon.SystemUtil).
 * The UFS storage id comes from the maker's ROM; the stand-in device has none, so it is null.
 */
package com.vivo.vcodecommon;

public class SystemUtil {

    public static String getUfsid() {
        return null;
    }
}
