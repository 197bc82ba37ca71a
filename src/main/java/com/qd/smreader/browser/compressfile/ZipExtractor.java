/*
 * Copies one entry of a zip archive into the app's temp storage, keeping the entry's folder path
 * beneath it. The archive is reopened on each extract call and closed when the call returns.
 */
package com.qd.smreader.browser.compressfile;

import com.qd.smreaderlib.util.file.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Extracts one entry of a zip archive to PathUtils.getStoragePath("/temp/" + entryName). */
public class ZipExtractor {
    private final String archive;

    public ZipExtractor(String archive) {
        this.archive = archive;
    }

    /** The entry at entryIndex (in archive order) when it has that name, else the entry of that name. */
    public void extract(String entryName, int entryIndex) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            ZipEntry entry = null;
            int i = 0;
            // Index and name must both match. An entryIndex of -1, the IconifiedText default,
            // never equals i, so the search falls through to the lookup by name.
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); i++) {
                ZipEntry candidate = e.nextElement();
                if (i == entryIndex && candidate.getName().equals(entryName)) {
                    entry = candidate;
                    break;
                }
            }
            // The name lookup also covers an index that is out of range or points at an entry with
            // another name.
            if (entry == null) {
                entry = zip.getEntry(entryName);
            }
            // A missing entry or a directory entry raises FileNotFoundException, so no empty file
            // or folder is written.
            if (entry == null || entry.isDirectory()) {
                throw new FileNotFoundException(entryName + " in " + archive);
            }
            File target = new File(PathUtils.getStoragePath("/temp/" + entryName));
            // An entry such as "a/b.txt" lands in temp/a/, so the folders are made first. An
            // existing file at the target is overwritten.
            target.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                in.transferTo(out);
            }
        }
    }
}
