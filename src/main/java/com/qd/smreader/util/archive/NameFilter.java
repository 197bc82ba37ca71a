package com.qd.smreader.util.archive;

import java.util.zip.ZipEntry;

/** Chooses the entries of an archive to list. */
public interface NameFilter {
    boolean accept(ZipEntry entry);
}
