package com.qd.smreader.bookread.text;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.BaseActivity;
import com.qd.smreaderlt.R;

import java.util.Locale;

/**
 * Base of the viewers: which file names they read, and the handler that reports a book that cannot
 * be opened (-1 archive, -2 epub, -3 chm) and closes the viewer.
 */
public class ViewerActivity extends BaseActivity {
    final ViewerMessageHandler viewerHandler = new ViewerMessageHandler(this);

    /** True when lowerName ends with one of the endings in the string arrays arrayResIds. */
    public static boolean matchesFileEnding(String lowerName, int[] arrayResIds) {
        if (lowerName == null) {
            return false;
        }
        for (int arrayResId : arrayResIds) {
            for (String ending : ApplicationInit.appContext.getResources().getStringArray(arrayResId)) {
                if (lowerName.endsWith(ending)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A text or HTML file (XHTML too, as epub holds it), whatever the case of its name. */
    public static boolean isSupportedFile(String name) {
        String lowerName = name == null ? null : name.toLowerCase(Locale.ROOT);
        return matchesFileEnding(lowerName, new int[] {R.array.fileEndingText, R.array.fileEndingHTML})
                || lowerName != null && lowerName.endsWith(".xhtml");
    }
}
