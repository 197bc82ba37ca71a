package com.qd.smreaderlib.parser.ndb;

import java.util.Locale;

/**
 * Stand-in: an NDB/QDB book file known by its ending only. The header the callers ask about
 * (magazine, partial download, book info, book name) is not documented here, so no file is taken
 * for a magazine and none has info or a stored name.
 */
public class NdbFile {
    private final String path;

    public NdbFile(String path) {
        this.path = path;
    }

    public boolean isNdbFile() {
        String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
        return name.endsWith(".ndb") || name.endsWith(".qdb");
    }

    public boolean isMagazine() {
        return false;
    }

    public boolean isPartial() {
        return false;
    }

    public Object getInfo() {
        return null;
    }

    public String getBookName() {
        return null;
    }

    /** The file's path. */
    @Override
    public String toString() {
        return path;
    }
}
