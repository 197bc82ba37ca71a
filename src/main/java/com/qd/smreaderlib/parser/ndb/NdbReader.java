package com.qd.smreaderlib.parser.ndb;

import java.io.File;

/**
 * Stand-in: opens an NDB/QDB file that can be read. Its header is not documented here, so every
 * such file is taken for a valid plain book (type 0, no magazine) and opens in the text reader.
 */
public class NdbReader {
    private NdbReader() {
    }

    /** A reader for a readable file, or null. */
    public static NdbReader open(String path) {
        return path != null && new File(path).canRead() ? new NdbReader() : null;
    }

    public boolean isValid() {
        return true;
    }

    public int getType() {
        return 0;
    }
}
