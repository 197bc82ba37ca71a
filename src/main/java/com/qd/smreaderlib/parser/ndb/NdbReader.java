package com.qd.smreaderlib.parser.ndb;

import java.io.File;

/**
 * Stand-in: opens an NDB/QDB file that can be read, but its header is not documented here, so
 * every such file is reported invalid (and of no type), and the caller says it cannot open it.
 */
public class NdbReader {
    private NdbReader() {
    }

    /** A reader for a readable file, or null. */
    public static NdbReader open(String path) {
        return path != null && new File(path).canRead() ? new NdbReader() : null;
    }

    public boolean isValid() {
        return false;
    }

    public int getType() {
        return -1;
    }
}
