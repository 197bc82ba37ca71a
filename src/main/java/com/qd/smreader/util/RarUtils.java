/*
 * Extracts one named entry of a RAR archive into the app's temp storage on a background thread. It
 * then hands the extracted file's absolute path, or null on any failure, to EntryCallback on the
 * activity's UI thread.
 */
package com.qd.smreader.util;

import android.app.Activity;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.qd.smreaderlib.util.file.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** RAR archives, read with junrar. */
public final class RarUtils {
    /** Told on the UI thread where an entry was extracted to, or null when it could not be. */
    public interface EntryCallback {
        void onEntryExtracted(String extractedPath);
    }

    private RarUtils() {
    }

    /** Extracts entryName of the archive to PathUtils.getStoragePath("/temp/" + entryName) off the UI thread. */
    public static void openEntry(final Activity activity, final String archive, final String entryName,
            final EntryCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path;
                try {
                    path = extract(archive, entryName);
                } catch (Exception e) {
                    // Any exception, including an entry that is not in the archive, reaches the
                    // callback as a null path.
                    path = null;
                }
                final String extractedPath = path;
                // The callback is posted to the UI thread, so it may update views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEntryExtracted(extractedPath);
                    }
                });
            }
        }, "RarUtils").start();
    }

    private static String extract(String archive, String entryName) throws Exception {
        try (Archive rar = new Archive(new File(archive))) {
            // The header name is compared after backslashes become slashes, so entryName must be
            // the relative path with forward slashes, such as "dir/a.txt". Directory headers are
            // skipped.
            for (FileHeader header : rar.getFileHeaders()) {
                // RAR stores Windows separators.
                if (!header.isDirectory() && header.getFileName().replace('\\', '/').equals(entryName)) {
                    File target = new File(PathUtils.getStoragePath("/temp/" + entryName));
                    // Creates the folders under temp that a nested entry name needs.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        rar.extractFile(header, out);
                    }
                    return target.getAbsolutePath();
                }
            }
        }
        // Reached only when no file header matches entryName.
        throw new FileNotFoundException(entryName + " in " + archive);
    }
}
