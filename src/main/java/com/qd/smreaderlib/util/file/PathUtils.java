package com.qd.smreaderlib.util.file;

import com.qd.smreader.ApplicationInit;

import java.io.File;

/** Paths of the app's storage: its root is the app's external files dir, or its files dir without one. */
public final class PathUtils {
    private PathUtils() {
    }

    public static String getRootDir() {
        File dir = ApplicationInit.appContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = ApplicationInit.appContext.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The path of rel ("/download/a.dat") under the storage root. */
    public static String getStoragePath(String rel) {
        return normalize(getRootDir() + "/" + rel);
    }

    /** Collapses repeated separators and "." and ".." segments; null stays null. */
    public static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        return new File(path).toPath().normalize().toString();
    }

    /** An absolute path stays (normalized); a relative one is taken under the storage root. Null for none. */
    public static String toAbsolute(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return path.startsWith("/") ? normalize(path) : getStoragePath(path);
    }

    public static String toFullPath(String path) {
        return toAbsolute(path);
    }

    /** The absolute path of an existing file, or null when there is none. */
    public static String resolvePath(String path) {
        String absolute = toAbsolute(path);
        return absolute != null && new File(absolute).exists() ? absolute : null;
    }
}
