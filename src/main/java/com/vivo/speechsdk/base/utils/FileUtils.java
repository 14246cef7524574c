package com.vivo.speechsdk.base.utils;

import java.io.File;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

    /** Lets every user read (and, for folders, enter) the given debug file or folder. */
    public static void changeFolderPermission(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        file.setReadable(true, false);
        if (file.isDirectory()) {
            file.setExecutable(true, false);
        }
    }
}
