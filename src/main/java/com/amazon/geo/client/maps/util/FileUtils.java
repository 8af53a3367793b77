package com.amazon.geo.client.maps.util;

import java.io.File;
import java.io.FileFilter;

/**
 * File tree helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Keeps one path (and everything under it) out of a deletion.
     */
    public static class ExclusionFilter implements FileFilter {
        private final File mExcluded;

        public ExclusionFilter(String excludedPath) {
            mExcluded = new File(excludedPath).getAbsoluteFile();
        }

        @Override
        public boolean accept(File file) {
            return !mExcluded.equals(file.getAbsoluteFile());
        }
    }

    /**
     * Deletes the file or directory tree, leaving out what the filter (null: none) does not
     * accept; a directory that still holds a kept entry stays. Returns false if anything to be
     * deleted could not be.
     */
    public static boolean recursiveDelete(File file, FileFilter filter) {
        if (filter != null && !filter.accept(file)) {
            return true;
        }
        boolean result = true;
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                result &= recursiveDelete(child, filter);
            }
        }
        final String[] left = file.list();
        if (left == null || left.length == 0) {
            result &= file.delete() || !file.exists();
        }
        return result;
    }
}
