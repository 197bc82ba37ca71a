/*
 * Manages the recommendation panel shown over the text reader. The panel is built lazily from a
 * ViewStub on the first show() call. show() hides the activity's float panel, wires the click
 * listeners, the paged view and the chapter-push button, refreshes the push state and adapters,
 * and then makes the panel visible; hide() and reset() take it down. Two item lists feed two
 * pagers: bookItems through RecommendPagerAdapter and paperItems through RecommendPaperAdapter,
 * each adapter built on demand by showBookPager or showPaperPager. Small listener and handler
 * classes keep a reference back to this manager and read or change its package-private fields,
 * such as notifyPanel, the adapters and the three handlers.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.qd.smreader.bookread.text.model.BookEntry;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.view.BookCoverStyles;
import com.qd.smreader.common.view.PagerLayout;
import com.qd.smreader.common.widget.pagedview.OnPageChangeListener;
import com.qd.smreader.common.widget.pagedview.PagedView;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.push.PushManager;
import com.qd.smreader.push.PushStateCallback;
import com.qd.smreader.util.style.ViewStyler;
import com.qd.smreader.zone.push.ChapterPushStore;
import com.qd.smreaderlt.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 推荐阅读管理
 *
 */
public final class EndRecommendManager
{
    /**
     * Host reader activity. It supplies every view looked up by id, the book info or resource id
     * used for push state, and recommendData.
     */
    TextViewerActivity activity;
    /**
     * Root of the inflated panel. It stays null until the first show(), which is how show() knows
     * to run its one-time setup and how isShown and hide treat a panel that was never built.
     */
    private View endPanel = null;

    //===书籍列表
    /** 书籍总列表集合 */
    ArrayList<BookEntry> bookItems = null;
    /**
     * Created by showBookPager when absent and dropped by reset. appendBookItems ignores new
     * entries while it is null.
     */
    RecommendPagerAdapter bookAdapter = null;
    PagerLayout bookPager;;
    View bookPage;

    /**
     * Paper recommendation items. RecommendPaperClickListener indexes into this list by the
     * clicked position.
     */
    ArrayList<RecommendBook> paperItems = null;
    RecommendPaperAdapter paperAdapter;
    PagerLayout paperPager;
    /**
     * showPaperPager looks up the pager_layout child inside this view, so the view must be
     * non-null whenever paperItems has entries.
     */
    View paperPage;

    boolean pending = false;
    //====更新提醒
    View notifyPanel;

    public EndRecommendManager(TextViewerActivity activity)
    {
        this.activity = activity;
    }

    void clearPending()
    {
        pending = false;
    }

    /**
     * Hides the panel and drops both adapters, ending the book adapter's cover loader; item lists and
     * views stay, so showBookPager and showPaperPager build new adapters next time.
     */
    public final void reset()
    {

        hide();
        if (bookAdapter != null)
        {
            bookAdapter.loaderThread.interrupt();
            bookAdapter = null;
        }
        if (paperAdapter != null)
        {
            // The paper adapter has no loader thread here, so it is only dropped.
            paperAdapter = null;
        }
    }

    public final boolean isShown()
    {
        // Returns false both before the panel is built and after hide() has set it GONE.
        return endPanel != null && endPanel.getVisibility() == View.VISIBLE;
    }

    public final void hide()
    {
        if (endPanel != null)
        {
            endPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each listener is created once per manager and reused, so the callback registered with
     * PushManager during setup is the same object on every show.
     */
    private OnPageChangeListener pageChangeListener = new PagedViewPageListener(this);
    private PushChapterClickListener pushClickListener = new PushChapterClickListener(this);
    private PushStateCallback pushListener = new PushStateListener(this);
    PagedView pagedView;

    /**
     * type selects the paged-view page. With -1 the current page is kept, and index falls back to
     * 0 for the adapter's starting page; any other value jumps to that page. For example, a first
     * show(1) builds the adapter starting at page 1 and then calls setCurrentPage(1).
     */
    public final void show(int type)
    {
        if (activity.floatPanel != null)
        {
            activity.floatPanel.hide();
        }

        int index = type == -1 ? 0 : type;

        // One-time setup. Neither hide nor reset sets endPanel back to null, so this block runs
        // only on the first show() for this manager.
        if (endPanel == null)
        {

            ViewStub stub = (ViewStub) activity.findViewById(R.id.stub_endRecommend);
            // findViewById returns null for a stub that has already been inflated, which is why
            // the stub is checked before use.
            if (stub != null)
            {
                stub.setVisibility(View.VISIBLE);
            }

            View panelHeightView = activity.findViewById(R.id.panel_content);
            ViewGroup.LayoutParams layoutParams = panelHeightView.getLayoutParams();

            if (layoutParams != null)
            {
                // The height is taken from the landscape or portrait dimen according to
                // ImageSize's orientation flag at the time of the first show, and it is not
                // recomputed later.
                layoutParams.height = (int) activity.getResources().getDimension(ImageSize.getInstance().landscape ? R.dimen.end_recommend_height_landscape : R.dimen.end_recommend_height);
                panelHeightView.requestLayout();
            }

            endPanel = activity.findViewById(R.id.layout_end_recommend);
            endPanel.setOnClickListener(new EmptyPanelClickListener(this));

            endPanel.findViewById(R.id.panel_empty_area).setOnClickListener(new EmptyAreaClickListener(this));

            endPanel.findViewById(R.id.know).setOnClickListener(new KnowClickListener(this));

            endPanel.findViewById(R.id.panel_recommend_content).setOnClickListener(new RecommendContentClickListener(this));

            pagedView = (PagedView) activity.findViewById(R.id.paged_view);

            pagedView.setOnPageChangeListener(pageChangeListener);

            DownloadNetworkUtil.isNetworkAvailable();
            // On the first build, index is 0 when type is -1, so the adapter starts on page 0.
            pagedView.setAdapter(new EndRecommendAdapter(this, (byte) 0), index);

            endPanel.findViewById(R.id.btn_tab_recommend).setOnClickListener(new RecommendTabListener(this));

            /** 新章节提醒 */
            notifyPanel = endPanel.findViewById(R.id.panel_notify_me_by_new_chapter);

            // The push id is the book info's resource id when book info exists, and the activity's
            // resourceId otherwise. The same rule is repeated below and in
            // PushChapterClickListener.
            String chapterPushId = activity.bookInfo != null ? activity.bookInfo.getResourceId() : activity.resourceId;

            View pushButton = notifyPanel.findViewById(R.id.btn_push_chapter);
            pushButton.setSelected(PushManager.isPushEnabled(chapterPushId));

            // Registers pushListener, so push state reported later for this id updates the button
            // through PushStateListener.
            PushManager.addCallback(chapterPushId, pushListener);

            pushButton.setOnClickListener(pushClickListener);
            notifyPanel.findViewById(R.id.panel_push_chapter).setOnClickListener(pushClickListener);
        }

        // Runs on every show, after setup. It refreshes the button's selected state from
        // ChapterPushStore each time the panel opens, replacing the PushManager value set during
        // setup.
        if (notifyPanel != null)
        {
            View pushButton = notifyPanel.findViewById(R.id.btn_push_chapter);
            String chapterPushId = activity.bookInfo != null ? activity.bookInfo.getResourceId() : activity.resourceId;

            pushButton.setSelected(ChapterPushStore.isSubscribed(chapterPushId));
        }

        // With -1 the current page is set to itself; with any other type the view jumps to index.
        // Both branches then clear the recommend tab's selection.
        if (type == -1)
        {
            pagedView.setCurrentPage(pagedView.getCurrentPage());
            pagedView.getCurrentPage();

            deselectTab();
        }
        else
        {
            pagedView.setCurrentPage(index);
            deselectTab();
        }

        if (notifyPanel != null)
        {
            // The notify panel is hidden for local books and whenever PushManager reports an empty
            // or null client id.
            notifyPanel.setVisibility(activity.isLocalBook() || TextUtils.isEmpty(PushManager.getClientId()) ? View.GONE : View.VISIBLE);
        }

        // Adapters are refreshed only when the activity has recommendation data. A null adapter,
        // either not yet built or dropped by reset, is skipped.
        if (activity.recommendData != null)
        {
            if (bookAdapter != null)
            {
                bookAdapter.notifyDataSetChanged();
            }
            if (paperAdapter != null)
            {
                paperAdapter.notifyDataSetChanged();
            }
        }

        ViewStyler.getInstance().apply(bookPager);
        ViewStyler.getInstance().apply(paperPager);

        // The panel is made visible last, after push state and adapter data have been refreshed.
        endPanel.setVisibility(View.VISIBLE);
    }

    final void deselectTab()
    {
        activity.findViewById(R.id.btn_tab_recommend).setSelected(false);
    }

    /**
     * Appends a batch only while the book adapter exists and the batch is non-empty; otherwise the
     * entries are dropped, not queued. Example: with 6 items listed, appending 4 gives bookItems
     * 10 entries and hands that same list back to the adapter.
     */
    void appendBookItems(BookEntry[] entries)
    {
        if (bookAdapter != null && entries != null && entries.length > 0)
        {
            if (bookItems == null)
            {
                bookItems = new ArrayList<>();
            }
            bookItems.addAll(Arrays.asList(entries));
            bookAdapter.setItems(bookItems);
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when bookItems is null or empty. Otherwise it reuses or creates the adapter,
     * gives it the shared list and a new click listener, and sizes the pager with
     * createLayoutParams.
     */
    void showBookPager()
    {
        if (bookItems != null && bookItems.size() > 0)
        {
            if (bookAdapter == null)
            {
                bookAdapter = new RecommendPagerAdapter(activity);
            }
            bookAdapter.setItems(bookItems);
            bookAdapter.setOnItemClickListener(new RecommendBookClickListener(this));
            bookPager.setAdapter(bookAdapter);
            bookPager.setVisibility(View.VISIBLE);
            bookPager.setLayoutParams(createLayoutParams());
            ViewStyler.getInstance().apply(bookPager);
        }
    }

    /**
     * Pager height is the cover height plus a 25 sp title plus a bottom gap (30 dp in landscape,
     * 23 dp in portrait). Each part is converted to pixels and rounded by adding 0.5 before
     * truncating, and portrait doubles the sum. Example at scale 2 with a 200 px cover: portrait
     * is (200 + 50 + 46) * 2 = 592 px, and landscape is 200 + 50 + 60 = 310 px.
     */
    final LinearLayout.LayoutParams createLayoutParams()
    {

        final int listItemBottomPortrait = 23;
        final int listItemBottomLandScape = 30;
        final int titleBarHeight = 25;

        LinearLayout.LayoutParams pager = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ImageSize imgSize = ImageSize.getInstance();

        ImageSize size = BookCoverStyles.getSize(BookCoverStyles.DEFAULT);
        if (imgSize.landscape)
        {
            pager.height = size.height
                    + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleBarHeight, metrics) + 0.5)
                    + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, listItemBottomLandScape, metrics) + 0.5);
        }
        else
        {
            pager.height = (size.height + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleBarHeight, metrics) + 0.5) + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    listItemBottomPortrait, metrics) + 0.5)) * 2;
        }

        pager.gravity = Gravity.TOP;
        // Converting 0 dp gives 0 + 0.5, which truncates to 0, so the bottom margin is always 0.
        pager.bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics) + 0.5);

        return pager;
    }

    /**
     * Follows the same pattern as showBookPager, but for paperItems. The pager is looked up again
     * from paperPage on every call that has items.
     */
    void showPaperPager()
    {
        if (paperItems != null && paperItems.size() > 0)
        {
            if (paperAdapter == null)
            {
                paperAdapter = new RecommendPaperAdapter(activity);
            }
            paperAdapter.setItems(paperItems);
            paperAdapter.setOnItemClickListener(new RecommendPaperClickListener(this));
            paperPager = (PagerLayout) paperPage.findViewById(R.id.pager_layout);
            paperPager.setAdapter(paperAdapter);
            paperPager.setVisibility(View.VISIBLE);
            paperPager.setLayoutParams(createLayoutParams());
            ViewStyler.getInstance().apply(paperPager);
        }
    }

    /**
     * Message 0 hides the panel on hideHandler, and refreshes the book or paper adapter on
     * listHandler or pagerHandler. Each handler is bound to the looper of the thread that
     * constructs the manager.
     */
    Handler hideHandler = new HidePanelHandler(this);
    Handler listHandler = new HideBookListHandler(this);
    Handler pagerHandler = new HidePaperHandler(this);

}
