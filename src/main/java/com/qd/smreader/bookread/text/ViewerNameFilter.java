/*
 * Zip-entry filter that keeps an entry when ViewerActivity.isSupportedFile accepts its name, which
 * includes any folder path inside the archive.
 */
package com.qd.smreader.bookread.text;

import com.qd.smreader.util.archive.NameFilter;

final class ViewerNameFilter implements NameFilter {
    final ViewerActivity activity;

    ViewerNameFilter(ViewerActivity viewerActivity) {
        activity = viewerActivity;
    }

    @Override
    public boolean accept(java.util.zip.ZipEntry entry) {
        String name = entry.getName();
        return ViewerActivity.isSupportedFile(name);
    }
}
