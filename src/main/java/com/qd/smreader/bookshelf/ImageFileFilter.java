/*
 * As a java.io.FileFilter, it keeps only regular files whose names end in an image ending. Folders
 * are always left out.
 */
package com.qd.smreader.bookshelf;

import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlt.R;

import java.io.File;
import java.io.FileFilter;

/** Image files (by R.array.fileEndingImage). */
final class ImageFileFilter implements FileFilter {
    ImageFileFilter(BookshelfPanel panel) {
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && CacheStore.matchesFileEnding(file.getName(), R.array.fileEndingImage);
    }
}
