package com.qd.smreader.browser.sort;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

/** Orders names (Strings, or list entries by their shown text) by the rules of the app's language. */
public class NameComparator implements Comparator<Object> {
    private final Collator collator;

    public NameComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(Object a, Object b) {
        return collator.compare(String.valueOf(a), String.valueOf(b));
    }
}
