/*
 * Sets a TextView's text from HTML parsed in legacy mode, passing the caller's ImageGetter for img
 * tags and no tag handler; a null string clears the view.
 */
package com.qd.smreader.common.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

/** Shows a message's HTML markup as styled text. */
public final class RichTextHelper {
    private RichTextHelper() {
    }

    public static void setRichText(Context context, TextView view, String text, Html.ImageGetter imageGetter) {
        view.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
    }
}
