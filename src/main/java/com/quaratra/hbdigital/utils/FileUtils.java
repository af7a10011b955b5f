package com.quaratra.hbdigital.utils;

import java.io.File;

public class FileUtils {
    /**
     * True when path is an existing directory or was created (with its parents); false when a file
     * of that name is in the way or creation failed.
     */
    public static boolean createOrExistsDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }
}
