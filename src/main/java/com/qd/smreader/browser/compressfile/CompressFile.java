package com.qd.smreader.browser.compressfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The listing of a zip archive, read once when it is opened. Both lists are null when it cannot be read. */
public class CompressFile {
    private ArrayList<String> entryNames;
    private ArrayList<String> fileList;

    CompressFile(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> files = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                names.add(entry.getName());
                if (!entry.isDirectory()) {
                    files.add(entry.getName());
                }
            }
            entryNames = names;
            fileList = files;
        } catch (IOException e) {
            entryNames = null;
            fileList = null;
        }
    }

    /** The names of every entry in archive order; an entry's index here is its entry index. */
    public ArrayList<String> getEntryNames() {
        return entryNames;
    }

    /** The names of the file entries (no directories), a new list on each call. */
    public ArrayList getFileList() {
        return fileList == null ? null : new ArrayList<>(fileList);
    }
}
