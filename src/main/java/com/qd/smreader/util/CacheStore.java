package com.qd.smreader.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qd.smreader.ApplicationInit;
import com.qd.smreaderlib.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** App helpers: unit conversion and a small store of serialized objects in the cache directory. */
public final class CacheStore {
    private CacheStore() {
    }

    public static int dipToPx(float dip) {
        return DisplayUtil.dipToPx(dip);
    }

    /** The book name of a net URL: its last path segment without the extension. */
    public static String parseBookName(String url) {
        String name = android.net.Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return url;
        }
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Whether name ends (ignoring case) with one of the endings of the string array arrayRes. */
    public static boolean matchesFileEnding(String name, int arrayRes) {
        for (String ending : ApplicationInit.appContext.getResources().getStringArray(arrayRes)) {
            if (name != null && name.toLowerCase(java.util.Locale.ROOT).endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    private static final android.util.SparseArray<Long> lastClicks = new android.util.SparseArray<Long>();

    /** False for a second click on the same key within interval ms (a double tap). */
    public static boolean isClickAllowed(int key, int interval) {
        long now = android.os.SystemClock.uptimeMillis();
        Long last = lastClicks.get(key);
        if (last != null && now - last < interval) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }

    /** Opens a server page (a relative href is on the content server) in the viewer for its address. */
    public static void openUrl(android.app.Activity activity, String url) {
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(com.qd.smreader.common.UrlUtil.buildUrl(url))));
        } catch (RuntimeException e) {
            ErrorLogger.error(e);
        }
    }

    private static File fileOf(String group, String key) {
        File dir = new File(ApplicationInit.appContext.getCacheDir(), "store/" + group);
        dir.mkdirs();
        return new File(dir, String.valueOf(key));
    }

    /** Writes a Serializable object under group/key; anything else is ignored. */
    public static void save(Object data, String group, String key) {
        if (!(data instanceof Serializable)) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(group, key)))) {
            out.writeObject(data);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /** Reads what save wrote under group/key, or null. */
    public static Object load(String group, String key) {
        File file = fileOf(group, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    /** Tells the app that stored data changed, as a broadcast other screens may listen to. */
    public static void onDataChanged(Context context) {
        context.sendBroadcast(new android.content.Intent("com.qd.smreader.DATA_CHANGED"));
    }

    /** Hides the soft keyboard that view's window shows. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The location ("location=" in a history row's extra info: a book's path without its ending), or null. */
    public static String resolveLocation(String extra) {
        return extra == null ? null : android.net.Uri.parse("?" + extra).getQueryParameter("location");
    }

    /** Whether path (absolute, or under the storage root) names an existing file. */
    public static boolean checkPath(String path) {
        String absolute = com.qd.smreaderlib.util.file.PathUtils.toAbsolute(path);
        return absolute != null && new File(absolute).exists();
    }

    /** Opens a recommended store book (by its resource id) in the reader, as its online text. */
    public static void openRecommend(com.qd.smreader.bookread.text.RecommendBook item, android.app.Activity activity) {
        openLink(activity, "ndaction:readbook(/Service/Api.ashx?act=5011&resid=" + item.resId + "&restype=5)");
    }

    /** Opens a book's action url ("ndaction:readbook(...)") in the reader. */
    public static void openLink(android.app.Activity activity, String link) {
        activity.startActivity(new android.content.Intent(activity, com.qd.smreader.bookread.text.TextViewerActivity.class)
                .putExtra("key_primeval_url", link));
    }
}
