package com.qd.smreader.zone.ndaction;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;

import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreader.zone.BookStoreActivity;
import com.qd.smreader.zone.style.view.StyleLayout;
import com.qd.smreaderlt.R;

/**
 * Opens online books and hrefs from outside the store the way the store opens them: the href (a
 * book's net URL) loads into the page the store shows in the launcher, as a tapped link would.
 */
public final class OnlineBookOpener {
    private final Activity activity;

    private OnlineBookOpener(Activity activity) {
        this.activity = activity;
    }

    public static OnlineBookOpener getInstance(Activity activity) {
        return new OnlineBookOpener(activity);
    }

    public void open(FavoriteBook book) {
        open(book.getNetUrl());
    }

    /** Loads href into the store's shown page; without one, tells that it cannot. */
    public void open(String href) {
        Activity store = activity instanceof ActivityGroup
                ? ((ActivityGroup) activity).getLocalActivityManager().getActivity("store") : null;
        StyleLayout page = store instanceof BookStoreActivity ? shownPage(((BookStoreActivity) store).getIgnoredView()) : null;
        if (page != null) {
            page.loadUrl(href);
        } else {
            ToastUtil.show(R.string.action_unsupported);
        }
    }

    private static StyleLayout shownPage(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view instanceof StyleLayout) {
            return view instanceof StyleLayout && view.getVisibility() == View.VISIBLE ? (StyleLayout) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            StyleLayout page = shownPage(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }
}
