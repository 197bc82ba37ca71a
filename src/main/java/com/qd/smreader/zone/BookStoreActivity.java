/*
 * Runs the bookstore screen: it builds a title bar with a bookshelf button on the left and a
 * button on the right, plus a split tab bar and a paged view, and hands them to a StyleAdapter
 * (tabController) that drives them. The layout either becomes the activity's content or is only
 * inflated when the screen sits inside a ShuCheng activity group. In the group case, view lookups
 * go through rootLayout. After wiring, onCreate asks StyleViewBuilder to load the zone config with
 * a StyleBuildListener. setupTabs turns the config's first non-empty frame into tab items and adds
 * a search tab. Lifecycle, skin and state calls are forwarded to tabController, and onDestroy
 * recycles cached drawables.
 */
package com.qd.smreader.zone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qd.netprotocol.AbstractNdFrameData;
import com.qd.netprotocol.NdZoneConfigData;
import com.qd.smreader.ActivityMonitor;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.util.skin.SkinManager;
import com.qd.smreader.util.skin.SkinStyle;
import com.qd.smreader.view.StyleHelper;
import com.qd.smreader.view.tabbar.IconPosition;
import com.qd.smreader.view.tabbar.SplitTabBarView;
import com.qd.smreader.view.tabbar.TabBarBinder;
import com.qd.smreader.view.tabbar.TabBarItem;
import com.qd.smreader.zone.ndaction.NdActionRunner;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreader.zone.style.view.StyleViewPager;
import com.qd.smreader.zone.style.view.ViewPagerListener;
import com.qd.smreaderlt.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class BookStoreActivity extends BaseStyleActivity {
    public static CountDownLatch initLatch;

    /**
     * Shared with tabController through setDrawableCache; soft references let the GC drop images,
     * and onDestroy recycles whatever is still reachable.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;
    private DataPullover cacheManager;
    private FrameLayout rootLayout;
    TextView nameLabel;
    StyleHelper styleHelper; // 风格切换辅助
    String[] tabTitles;
    private View rightHintView;
    private PagerListener pagerListener = new PagerListenerImpl(this);
    /**
     * 当前选择的tab索引
     */
    int selectedIndex = 0;

    /**
     * Filled by setupTabs in the same order as tabTitles and the tab items, so index j refers to
     * the same tab in all three.
     */
    AbstractNdFrameData.FrameTabEntity[] tabEntities;
    StyleRequest tabSelectListener = new TabSelectHandler(this);

    /**
     * 表现层适配器
     */
    StyleAdapter tabController;

    /** ViewPager监听器 **/
    private ViewPagerListener viewPagerListener = new ViewPagerListenerImpl(this);
    /**
     * Read by setupTabs; when it is null or has no frames, the adapter receives a null tab array.
     */
    NdZoneConfigData zoneConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disableFlingExit();
        // 如果本Activity被放在ActivityGroup中，直接调用View.inflate()
        if (isInShuChengActivityGroup()) {
            // Inflated without attaching or calling setContentView, so the activity window has no
            // content tree; this is why findViewById below searches rootLayout.
            rootLayout = (FrameLayout) View.inflate(this, R.layout.layout_book_store, null);
        } else {
            setContentView(R.layout.layout_book_store);
            rootLayout = (FrameLayout) findViewById(R.id.root_view_id);
        }
        cacheManager = new DataPullover();
        drawableCache = new HashMap<String, SoftReference<Drawable>>();
        styleHelper = new StyleHelper(this);

        // rootLayout can be null only on the setContentView path if root_view_id is missing; then
        // no tabController is built and every guarded call below does nothing.
        if (rootLayout != null) {
            // This lookup goes through the overridden findViewById, so in group mode it searches
            // the inflated rootLayout.
            SplitTabBarView splitTabBarView = (SplitTabBarView) findViewById(R.id.top_table_group);
            TabBarBinder tabBarBinder = new TabBarBinder();
            tabBarBinder.bind(this, splitTabBarView);
            StyleViewPager myPager = (StyleViewPager) rootLayout.findViewById(R.id.viewPager);
            myPager.setStyleViewPagerCompat(1);
            myPager.setDampingSupport(false);

            // 设置标题栏样式
            nameLabel = (TextView) findViewById(R.id.name_label);
            nameLabel.setText(R.string.app_name);

            TextView commonBack = (TextView) findViewById(R.id.common_back);
            commonBack.setText(R.string.bookshelf);
            commonBack.setCompoundDrawablePadding(CacheStore.dipToPx(5.0f));
            commonBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.store_topbar_shelf_selector, 0, 0, 0);
            commonBack.setVisibility(View.VISIBLE);
            // The left margin is changed only when layout params already exist; otherwise the
            // button keeps its XML margins.
            RelativeLayout.LayoutParams statusBack = (RelativeLayout.LayoutParams) commonBack.getLayoutParams();
            if (statusBack != null) {
                statusBack.leftMargin = CacheStore.dipToPx(10.0f);
                commonBack.setLayoutParams(statusBack);
            }
            commonBack.setOnClickListener(new HistoryStack(this));
            // 带签到按钮
            View rightHintLayout = findViewById(R.id.right_view_hint_layout);
            rightHintLayout.setVisibility(View.VISIBLE);
            rightHintLayout.findViewById(R.id.right_view_layout).setBackgroundResource(
                    R.drawable.btn_sign_selector);
            rightHintView = rightHintLayout.findViewById(R.id.right_view_hint);
            rightHintLayout.setOnClickListener(new RightHintClickListener(this));

            // 不能左右滚动
            myPager.setLeftRightscrollEnable(false);
            // The adapter is created after the pager and tab bar are configured, and all listeners
            // are attached here, before loadConfig runs, so its callbacks find a ready controller.
            tabController = new StyleAdapter(this, tabBarBinder, myPager);
            tabController.setDrawableCache(drawableCache);
            tabController.setViewPagerListener(viewPagerListener);
            tabController.setPagerListener(pagerListener);
            tabController.setTabEventHandler(new TabEventHandler(this));

        }

        // Runs even when rootLayout is null; cacheManager and drawableCache must already exist,
        // which is why they are created before the view setup.
        StyleViewBuilder.loadConfig(cacheManager, false, new StyleBuildListener(this));
    }

    /**
     * @param id ID
     * @return view
     */
    @Override
    public View findViewById(int id) {
        // 如果本Activity被放在ActivityGroup中
        if (isInShuChengActivityGroup()) {
            // In group mode with no rootLayout, the lookup falls back to the window, which has no
            // content set.
            if (rootLayout != null) {
                return rootLayout.findViewById(id);
            }
        }
        return super.findViewById(id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see the new one; the adapter then
        // refreshes and its pager is disabled.
        setIntent(intent);
        if (tabController != null) {
            tabController.refresh();
            tabController.setPagerEnabled(false);
        }
    }

    /**
     * 检测皮肤切换
     */
    @Override
    public void onSkinChanged(boolean themeChanged) {
        notifySkinChanged();
        // Applies the skin to the whole inflated tree; the adapter then re-skins the pages it
        // owns.
        SkinManager.getInstance().apply(SkinStyle.class, rootLayout);
        if (tabController != null) {
            tabController.applySkin();
        }
    }

    /**
     * 结束
     */
    @Override
    public void finish() {
        super.finish();
    }

    // //////////////Activity生命周期响应///////////////
    /**
     * 是否退出Activity
     */
    @Override
    public boolean onFlingExitExcute() {
        // Returning false means a fling gesture never closes this screen; onCreate also calls
        // disableFlingExit.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityMonitor.resume(this);
        if (tabController != null) {
            tabController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityMonitor.pause(this);
        if (tabController != null) {
            tabController.pause();
        }
    }

    /**
     * onDestroy生命周期释放资源
     */
    @Override
    protected void onDestroy() {
        // Drawables still held by soft references are recycled, and then the map is cleared so
        // nothing refers to recycled bitmaps.
        if (drawableCache != null && !drawableCache.isEmpty()) {
            HashMap<String, SoftReference<Drawable>> toDelWr = drawableCache;
            for (Map.Entry<String, SoftReference<Drawable>> entry : toDelWr.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    Drawable drawable = entry.getValue().get();
                    BitmapUtils.recycle(drawable);
                }
            }
            toDelWr.clear();
        }
        if (cacheManager != null) {
            // Released and set to null so the pullover is not reused after destroy.
            cacheManager.release();
            cacheManager = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        // Fields are cleared before super.onDestroy; after this the public methods that guard on
        // tabController do nothing.
        zoneConfig = null;
        styleHelper = null;
        tabController = null;
        tabEntities = null;
        super.onDestroy();
    }

    /**
     * 重新加载标签页
     */
    public final void reloadTabs() {
        if (tabController != null) {
            tabController.reload();
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * 根据配置生成顶部标签（追加搜索标签），并交给表现层适配器
     */
    static void setupTabs(BookStoreActivity activity) {
        // Stays null unless a usable frame is found, and in that case setTabs below receives null.
        StyleTabItem[] tabItems = null;
        if (activity.zoneConfig != null && activity.zoneConfig.frameList != null
                && !activity.zoneConfig.frameList.isEmpty() && activity.styleHelper != null) {
            int frameCount = activity.zoneConfig.frameList.size();
            // Tabs are capped at these four icons, and icon j is used for tab j by position.
            int[] tabIcons = {R.drawable.store_tab_recommend_selector, R.drawable.store_tab_rank_selector,
                    R.drawable.store_tab_sort_selector, R.drawable.store_tab_search_selector};
            for (int i = 0; i < frameCount; i++) {
                AbstractNdFrameData.FrameEntity frame = activity.zoneConfig.frameList.get(i);
                if (frame != null && !frame.isEmpty()) {
                    // Adds the search entry to the frame's own list, so each call to setupTabs
                    // adds one more entry to the same config.
                    frame.frameTabList.add(new AbstractNdFrameData.FrameTabEntity(activity.getResources()
                            .getString(R.string.search), 4,
                            new StringBuilder(String.valueOf(hrefPrefix)).append(5003).toString()));
                    // Example: 3 config tabs plus search gives 4, and all are shown. With 4 config
                    // tabs the total of 5 is cut to 4, so the appended search entry is not shown.
                    int tabCount = frame.frameTabList.size();
                    if (tabCount > tabIcons.length) {
                        tabCount = tabIcons.length;
                    }
                    // A null entry in frameTabList leaves null slots in tabItems and tabTitles at
                    // that index.
                    tabItems = new StyleTabItem[tabCount];
                    activity.tabEntities = new AbstractNdFrameData.FrameTabEntity[tabCount];
                    activity.tabTitles = new String[tabCount];
                    for (int j = 0; j < tabCount; j++) {
                        activity.tabEntities[j] = frame.frameTabList.get(j);
                        if (activity.tabEntities[j] != null) {
                            activity.tabTitles[j] = activity.tabEntities[j].title;
                            TabBarItem tabBarItem = new TabBarItem();
                            tabBarItem.setTitle(activity.tabEntities[j].title);
                            tabBarItem.setTextColor(activity.styleHelper.getTabTextColor());
                            tabBarItem.setBackground(activity.styleHelper.getTabBackground());
                            Drawable drawable = activity.getResources().getDrawable(tabIcons[j]);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabBarItem.setDrawable(drawable, IconPosition.TOP);
                            tabItems[j] = new StyleTabItem(tabBarItem);
                            // The last shown tab gets type 1 and the others get type 0.
                            if (j == tabCount - 1) {
                                tabItems[j].setTabType(1);
                            } else {
                                tabItems[j].setTabType(0);
                            }
                            // The page style for each tab is derived from that tab's href.
                            tabItems[j].setStyleType(StyleViewBuilder.getStyleType(activity.tabEntities[j].href));
                        }
                    }
                    // Only the first non-empty frame is used; later frames are ignored.
                    break;
                }
            }
        }
        if (activity.tabController != null) {
            // The select listener is set before the tabs so that selection events raised by
            // setTabs reach TabSelectHandler.
            activity.tabController.setTabSelectListener(activity.tabSelectListener);
            activity.tabController.setTabs(tabItems);
        }
    }

    static void runNdAction(BookStoreActivity activity, String url) {
        // The action URL runs with a listener bound to this activity, which receives the result.
        NdActionRunner.execute(url, new ActionResultListener(activity));
    }

    @Override
    public final void onThemeRefresh(boolean changeSkin, boolean changeFont, boolean changeLanguage) {
        super.onThemeRefresh(changeSkin, changeFont, changeLanguage);
        if (tabController != null) {
            // Skin, font or language changes all rebuild the tab pages.
            tabController.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen only when it is not hosted by ShuCheng. It returns false in
        // both cases, so the event is not marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity parent = this.getParent();
            if (parent == null || !(parent instanceof ShuCheng)) {
                this.finish();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed and does nothing.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabController != null) {
            // Pager state is saved and restored through the adapter, and only when the adapter
            // exists.
            tabController.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (tabController != null) {
            tabController.restoreState(savedInstanceState);
        }
    }

    /**
     * 获得当前页
     * 
     * @return StyleViewPager
     */
    public View getIgnoredView() {
        // Searches rootLayout directly, so rootLayout must be non-null.
        return rootLayout.findViewById(R.id.viewPager);
    }

    /**
     * 是否能够修改布局
     */
    public final void setPagerEnabled(boolean enabled) {
        // Needs tabController, which exists only when rootLayout was found in onCreate and before
        // onDestroy.
        tabController.setPagerEnabled(enabled);
    }

    /**
     * 是否显示消息提示
     * 
     * @param show boolean
     */
    public final void setRightHintVisible(boolean show) {
        if (rightHintView != null) {
            // INVISIBLE hides the hint but keeps its layout space, so the right button does not
            // shift.
            rightHintView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
