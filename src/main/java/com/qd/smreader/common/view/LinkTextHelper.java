/*
 * Copies the text into a SpannableString, swaps each URLSpan for a SimpleUrlSpan with the same URL
 * and range, then installs LinkMovementMethod so that taps on those ranges reach the spans. Text
 * without links is shown unchanged.
 */
package com.qd.smreader.common.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.qd.smreader.zone.personal.SimpleUrlSpan;

/** Shows text whose links call the listener instead of opening a browser. */
public final class LinkTextHelper {
    private LinkTextHelper() {
    }

    public static void setLinkText(Context context, TextView view, CharSequence text, SimpleUrlSpan.OnUrlClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // The old span is removed first, so only the SimpleUrlSpan covers the range and
            // handles the click.
            spannable.removeSpan(span);
            spannable.setSpan(new SimpleUrlSpan(span.getURL(), listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
