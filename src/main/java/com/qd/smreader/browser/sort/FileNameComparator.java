package com.qd.smreader.browser.sort;

import java.io.File;
import java.util.Comparator;

/** Orders files by name, ignoring case. */
public class FileNameComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
