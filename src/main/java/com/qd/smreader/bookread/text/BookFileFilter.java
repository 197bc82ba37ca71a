/*
 * Directory-listing filter for BookScanTask: an entry is accepted only when FileFilterRules, built
 * from three string-array resources, classifies it as NeedDisplay.
 */
package com.qd.smreader.bookread.text;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookshelf.FileFilterRules;
import com.qd.smreader.bookshelf.FilterResult;
import com.qd.smreaderlt.R;

import java.io.File;
import java.io.FileFilter;

final class BookFileFilter implements FileFilter {
    private FileFilterRules filterRules;
    final BookScanTask owner;

    BookFileFilter(BookScanTask task){
        owner = task;
        // The three resource arrays are read once, through the application context, when the
        // filter is created, so the rules stay fixed for the life of the filter.
        filterRules = new FileFilterRules(
                ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter),
                ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfIncludeFolder),
                ApplicationInit.appContext.getResources().getStringArray(R.array.list_file));
    }

    @Override
    public boolean accept(File f) {
        return filterRules.check(f) == FilterResult.NeedDisplay;
    }
}
