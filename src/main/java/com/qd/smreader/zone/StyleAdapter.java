/*
 * Builds the store's pager pages and tab bar from tab items, with one StyleLayout per tab and the
 * search-style tab wrapped in a keyword box. A page loads its href from activity.tabEntities only
 * the first time its tab is selected, tracked in started. A bundle given to restoreState is held
 * until setTabs, which restores each page and reselects the saved tab. Tab clicks and the error
 * view's reload button share onClick.
 */
package com.qd.smreader.zone;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.util.skin.SkinManager;
import com.qd.smreader.util.skin.SkinStyle;
import com.qd.smreader.view.tabbar.TabBarBinder;
import com.qd.smreader.view.tabbar.TabBarItem;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreader.zone.style.view.StyleLayout;
import com.qd.smreader.zone.style.view.StyleLoadListener;
import com.qd.smreader.zone.style.view.StyleViewPager;
import com.qd.smreader.zone.style.view.ViewPagerListener;
import com.qd.smreaderlt.R;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The store's tabs: one StyleLayout page per tab in the pager (the search tab with a keyword box
 * above it), loaded when first shown. With no tabs (no config) it shows the error view, whose reload
 * asks for the config again.
 */
final class StyleAdapter implements View.OnClickListener {
    private final BookStoreActivity activity;
    private final TabBarBinder tabBarBinder;
    private final StyleViewPager pager;
    /**
     * The pullovers and the view builder are shared by every page newPage makes.
     */
    private final DataPullover dataPullover = new DataPullover();
    private final AvatarPullover avatarPullover = new AvatarPullover();
    private final StyleViewBuilder styleViewBuilder = new StyleViewBuilder();
    private HashMap<String, SoftReference<Drawable>> drawableCache;
    private ViewPagerListener viewPagerListener;
    private PagerListener pagerListener;
    private TabEventHandler tabEventHandler;
    private StyleRequest tabSelectListener;
    /**
     * pages and started run in parallel by tab index; a null page stands for a null tab item.
     */
    private StyleLayout[] pages = new StyleLayout[0];
    private boolean[] started = new boolean[0];
    private int current;
    /**
     * The bundle from restoreState, read and then cleared by the next setTabs.
     */
    private Bundle pendingState;

    StyleAdapter(BookStoreActivity activity, TabBarBinder tabBarBinder, StyleViewPager pager) {
        this.activity = activity;
        this.tabBarBinder = tabBarBinder;
        this.pager = pager;
    }

    void setDrawableCache(HashMap<String, SoftReference<Drawable>> drawableCache) {
        this.drawableCache = drawableCache;
    }

    void setViewPagerListener(ViewPagerListener listener) {
        viewPagerListener = listener;
    }

    void setPagerListener(PagerListener listener) {
        pagerListener = listener;
    }

    void setTabEventHandler(TabEventHandler handler) {
        tabEventHandler = handler;
    }

    void setTabSelectListener(StyleRequest listener) {
        tabSelectListener = listener;
    }

    void setTabs(StyleTabItem[] tabs) {
        // Old views are dropped first, so calling setTabs again replaces every tab.
        pager.removeAllViews();
        if (tabs == null) {
            pages = new StyleLayout[0];
            tabBarBinder.setItems(null, this);
            // With null tabs the pager shows only the error view. Its reload button has no Integer
            // tag, so a click on it reaches reload.
            View error = View.inflate(activity, R.layout.layout_error, null);
            error.findViewById(R.id.reloadbtn).setOnClickListener(this);
            pager.addView(error);
            return;
        }
        pages = new StyleLayout[tabs.length];
        started = new boolean[tabs.length];
        TabBarItem[] items = new TabBarItem[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                // A null tab gets an empty placeholder view, so pager positions still line up with
                // tab indexes.
                pager.addView(new View(activity));
                continue;
            }
            items[i] = tabs[i].tabBarItem;
            pages[i] = newPage();
            if (tabs[i].styleType == StyleViewBuilder.STYLE_SEARCH) {
                // The search page's base href comes from activity.tabEntities at the same index,
                // so tabEntities must cover every tab.
                pager.addView(searchPage(pages[i], activity.tabEntities[i].href));
            } else {
                pager.addView(pages[i]);
            }
            // Pages saved by saveState under "store_page_" plus their index are restored here,
            // before any load.
            if (pendingState != null && pendingState.getParcelable("store_page_" + i) != null) {
                pages[i].restoreState(pendingState.getParcelable("store_page_" + i));
            }
        }
        tabBarBinder.setItems(items, this);
        // A saved tab index past the new tab count falls back to 0. For example, a saved 4 with
        // three tabs selects tab 0.
        int selected = pendingState == null ? 0 : pendingState.getInt("store_tab", 0);
        pendingState = null;
        select(selected < pages.length ? selected : 0);
    }

    private StyleLayout newPage() {
        final StyleLayout page = new StyleLayout(activity);
        page.setDataPullover(dataPullover);
        page.setDrawablePullover(avatarPullover);
        page.setStyleViewBuilder(styleViewBuilder);
        page.setOnStyleClickListener(tabEventHandler);
        // Each finished load goes to pagerListener together with its page; failed loads are
        // ignored.
        page.setStyleLoadListener(new StyleLoadListener() {
            @Override
            public void onLoadFinished(NdStyleFormData formData) {
                if (pagerListener != null) {
                    pagerListener.onPageLoaded(page, formData);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        });
        return page;
    }

    /** The search tab: a keyword box and button above the result page. */
    private View searchPage(final StyleLayout page, final String href) {
        LinearLayout layout = (LinearLayout) View.inflate(activity, R.layout.layout_store_search, null);
        final EditText keyword = (EditText) layout.findViewById(R.id.search_keyword);
        final View.OnClickListener search = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = keyword.getText().toString().trim();
                // A blank keyword loads the bare href. Otherwise the trimmed text is URL-encoded
                // and appended, so "a b" adds "&keyword=a+b".
                page.loadUrl(TextUtils.isEmpty(text) ? href : href + "&keyword=" + URLEncoder.encode(text));
            }
        };
        ((Button) layout.findViewById(R.id.search_button)).setOnClickListener(search);
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, including the keyboard's search key, runs the same search
                // and is consumed.
                search.onClick(v);
                return true;
            }
        });
        keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Height 0 with weight 1 lets the result page fill the space below the search row.
        layout.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /** A tab was clicked, or the error view's reload button. */
    @Override
    public void onClick(View v) {
        // TabBarBinder tags each tab with its Integer index; any other view reaching here is the
        // reload button.
        if (v.getTag() instanceof Integer) {
            select((Integer) v.getTag());
        } else {
            reload();
        }
    }

    void select(int index) {
        current = index;
        pager.setCurrentItem(index);
        tabBarBinder.select(index);
        // index must lie within pages. A null page from a null tab item is shown but never loads.
        StyleLayout page = pages[index];
        // started limits each page to one automatic first load; later selections only show the
        // page.
        if (page != null && !started[index]) {
            started[index] = true;
            page.loadUrl(activity.tabEntities[index].href);
        }
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(index);
        }
        if (viewPagerListener != null) {
            viewPagerListener.onPageSelected(index);
        }
    }

    StyleLayout getCurrentPage() {
        // Returns null when there are no tabs or the selected tab is a placeholder.
        return current < pages.length ? pages[current] : null;
    }

    /** Loads the page shown again from the server. */
    void refresh() {
        StyleLayout page = getCurrentPage();
        if (page != null) {
            page.refresh(true, false);
        }
    }

    /** Loads every loaded page again; with no tabs, asks for the config again. */
    void reload() {
        if (pages.length == 0) {
            // Asks StyleViewBuilder to load the config again and hands the result to a
            // StyleBuildListener for the activity.
            StyleViewBuilder.loadConfig(dataPullover, true, new StyleBuildListener(activity));
        }
        for (StyleLayout page : pages) {
            // Pages that were never loaded have no form data and are left for their first
            // selection.
            if (page != null && page.getFormData() != null) {
                page.refresh(true, false);
            }
        }
    }

    /** Sideways flings switch the pages only while enabled. */
    void setPagerEnabled(boolean enabled) {
        pager.setLeftRightscrollEnable(enabled);
    }

    void applySkin() {
        for (StyleLayout page : pages) {
            // The skin call also gets null pages, which SkinManager leaves alone.
            SkinManager.getInstance().apply(SkinStyle.class, page);
            if (page != null) {
                page.notifyAdapterChanged();
            }
        }
    }

    /**
     * Forwards the activity's resume to each page's views; pause below mirrors it.
     */
    void resume() {
        for (StyleLayout page : pages) {
            if (page != null) {
                page.resumeViews();
            }
        }
    }

    void pause() {
        for (StyleLayout page : pages) {
            if (page != null) {
                page.pauseViews();
            }
        }
    }

    void saveState(Bundle bundle) {
        bundle.putInt("store_tab", current);
        for (int i = 0; i < pages.length; i++) {
            // Only loaded pages are saved, under the same "store_page_" keys that setTabs reads.
            if (pages[i] != null && pages[i].getFormData() != null) {
                bundle.putParcelable("store_page_" + i, pages[i].getSavedState());
            }
        }
    }

    /** Kept until the tabs are made; each page then shows its saved page from the cache. */
    void restoreState(Bundle bundle) {
        // Nothing is applied here. setTabs applies and clears the bundle, so this call must come
        // before the tabs are made.
        pendingState = bundle;
    }
}
