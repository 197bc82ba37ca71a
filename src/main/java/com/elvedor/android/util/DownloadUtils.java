/*
 * Copies a URL's content into the file at destPath and returns false on any failure instead of
 * throwing.
 */
package com.elvedor.android.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Downloads a URL into a file. */
public class DownloadUtils {

    public static boolean httpDownload(String url, String destPath) {
        try {
            InputStream in = new URL(url).openStream();
            FileOutputStream out = new FileOutputStream(destPath);
            byte[] buffer = new byte[4096];
            // Blocks the calling thread until the whole body is written, so on Android it must not
            // run on the main thread.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
