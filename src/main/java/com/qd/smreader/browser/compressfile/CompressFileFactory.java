package com.qd.smreader.browser.compressfile;

/** Opens an archive's listing (zip; RAR goes through util.RarUtils). */
public final class CompressFileFactory {
    private CompressFileFactory() {
    }

    public static CompressFile open(String path) {
        return new CompressFile(path);
    }
}
