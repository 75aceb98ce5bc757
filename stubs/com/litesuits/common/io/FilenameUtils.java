// Replacement for litesuits android-common's FilenameUtils (not served): handed on to commons-io.
package com.litesuits.common.io;

public class FilenameUtils {
    public static String getExtension(String filename) {
        return org.apache.commons.io.FilenameUtils.getExtension(filename);
    }
}
