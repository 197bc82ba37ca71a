package com.qd.smreader.bookread.meta;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a .qdo file. Its format is not documented in the code; it is read in the plainest form:
 * UTF-8 text of key=value lines, of which "name" and "ndaction" are used (keys ignore case, other
 * lines are skipped).
 */
public final class BookMetaReader {
    private BookMetaReader() {
    }

    /** The file's metadata, or null when it cannot be read or names neither key. */
    public static BookMeta read(String path) {
        String name = null;
        String ndAction = null;
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equalsIgnoreCase("name")) {
                    name = value;
                } else if (key.equalsIgnoreCase("ndaction")) {
                    ndAction = value;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return name == null && ndAction == null ? null : new BookMeta(name, ndAction);
    }
}
