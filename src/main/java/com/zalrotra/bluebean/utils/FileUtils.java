package com.zalrotra.bluebean.utils;

/** File name helpers. */
public class FileUtils {

    /** The part after the last '/', e.g. "a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
