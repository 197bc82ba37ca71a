package com.qd.smreaderlib.search;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Finds a keyword in a text file (read as UTF-8), from a start offset on: each next() gives the
 * following match. Offsets count the chars of the file's text; letters compare ignoring case.
 */
public class TextSearcher {
    private final String path;
    private String text;
    private long position;

    public TextSearcher(String path, long offset) {
        this.path = path;
        this.position = offset;
    }

    /** Reads the file. */
    public void init() throws IOException {
        text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** Starts again from offset; with reload the file is read again (its text may have changed). */
    public void reset(long offset, boolean reload) throws IOException {
        position = offset;
        if (reload || text == null) {
            init();
        }
    }

    /**
     * The offset of the next match of keyword at or after the current position, or -1 when there
     * is none (or the file could not be read); the search goes on after that match.
     */
    public long next(String keyword) {
        if (text == null || keyword == null || keyword.isEmpty()) {
            return -1;
        }
        int last = text.length() - keyword.length();
        for (int i = (int) Math.max(position, 0); i <= last; i++) {
            if (text.regionMatches(true, i, keyword, 0, keyword.length())) {
                position = i + 1;
                return i;
            }
        }
        position = text.length();
        return -1;
    }
}
