package com.qd.smreader.bookshelf;

import java.io.File;
import java.util.Locale;

/**
 * The shelf's rules for the files and folders of the storage:
 * - a folder is shown when it is named in includeFolders; otherwise not when it is hidden (its name
 *   starts with '.') or named in filter; otherwise it is shown;
 * - a file is shown when it is not hidden, not named in filter, and its name ends with one of the
 *   endings in fileList.
 * Names and endings compare ignoring case.
 */
public class FileFilterRules {
    private final String[] filter;
    private final String[] includeFolders;
    private final String[] fileList;

    public FileFilterRules(String[] filter, String[] includeFolders, String[] fileList) {
        this.filter = filter != null ? filter : new String[0];
        this.includeFolders = includeFolders != null ? includeFolders : new String[0];
        this.fileList = fileList != null ? fileList : new String[0];
    }

    public FilterResult check(File f) {
        if (f == null) {
            return FilterResult.NoDisplay;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        if (f.isDirectory() && contains(includeFolders, name)) {
            return FilterResult.NeedDisplay;
        }
        if (name.startsWith(".") || contains(filter, name)) {
            return FilterResult.NoDisplay;
        }
        if (f.isDirectory()) {
            return FilterResult.NeedDisplay;
        }
        for (String ending : fileList) {
            if (name.endsWith(ending.toLowerCase(Locale.ROOT))) {
                return FilterResult.NeedDisplay;
            }
        }
        return FilterResult.NoDisplay;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
