/*
 * Tells whether a non-empty path names something that exists on disk.
 */
package com.belraria.videodownloader.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return !Utility.isNullOrEmpty(path) && new File(path).exists();
    }
}
