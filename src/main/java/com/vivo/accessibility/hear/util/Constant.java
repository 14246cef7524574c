package com.vivo.accessibility.hear.util;

import android.net.Uri;

public class Constant {

    /**
     * The store app that opens market:// details pages.
     */
    public static final String APP_STORE_PACKAGENAME = "com.android.vending";

    /**
     * Local broadcast asking the avatar screen to close its RTC stream; the extra
     * LOCAL_BROADCAST_ACTION_WHAT says what to do.
     */
    public static final String LOCAL_BROADCAST_ACTION = "com.vivo.accessibility.hear.LOCAL_BROADCAST";
    public static final String LOCAL_BROADCAST_ACTION_WHAT = "what";
    public static final int ACTION_CLOSE_RTC = 1;

    /**
     * Content URIs of DatabaseProvider's tables.
     */
    public static class UriContent {
        public static final String AUTHORITY = "com.vivo.accessibility.avatar.provider.DatabaseProvider";
        public static final Uri CONTENT_URI_MSG = Uri.parse("content://" + AUTHORITY + "/msg_info");
        public static final Uri CONTENT_URI_COMMON_WORDS = Uri.parse("content://" + AUTHORITY + "/common_word_table");
    }
}
