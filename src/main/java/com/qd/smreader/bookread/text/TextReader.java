package com.qd.smreader.bookread.text;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The text of the chapter shown, read from its plain text file (UTF-8), as TextSearcher reads it. */
final class TextReader {
    private final String path;
    private String text;

    TextReader(String path) {
        this.path = path;
    }

    String getText() throws IOException {
        if (text == null) {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        }
        return text;
    }

    long getLength() throws IOException {
        return getText().length();
    }
}
