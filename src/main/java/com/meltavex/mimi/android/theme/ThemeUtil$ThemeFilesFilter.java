/*
 * Accepts only files ending in .apk whose names neither start with an underscore nor contain
 * "tmp", and rejects null.
 */
package com.meltavex.mimi.android.theme;

import java.io.File;
import java.io.FileFilter;

class ThemeUtil$ThemeFilesFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (file == null || file.getName().startsWith("_") || file.getName().contains("tmp"))
            return false;
        
        return file.getName().endsWith(".apk");
    }
}
