/*
 * File filter for the viewer that accepts only regular files whose lower-cased name matches the
 * text or HTML file-ending arrays; directories and anything else are rejected.
 */
package com.qd.smreader.bookread.text;

import com.qd.smreaderlt.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class TextFileFilter implements FileFilter {
    final ViewerActivity activity;

    TextFileFilter(ViewerActivity viewerActivity) {
        activity = viewerActivity;
    }

    @Override
    public boolean accept(File file) {
        if (file.isFile()) {
            String name = file.getName().toLowerCase(Locale.getDefault());
            return ViewerActivity.matchesFileEnding(name, new int[] { R.array.fileEndingText, R.array.fileEndingHTML });
        }

        return false;
    }
}
