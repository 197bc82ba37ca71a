/*
 * Pages a list of book entries into a grid for a ViewPager: each page is a vertical LinearLayout
 * of horizontal strips, columns strips of rows covers each. Covers fill in asynchronously:
 * createBookView shows a cached drawable or a default cover and enqueues a CoverLoadTask on the
 * loader thread, which caches the loaded bitmap and posts it to RecommendHandler to set on the
 * view. Clicks on real entries go through BookItemClickListener to the listener given by
 * setOnItemClickListener. getCount and instantiateItem read only what setItems stored, so with no
 * items the pager has no pages.
 */
package com.qd.smreader.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookshelf.CoverManager;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.view.BookCoverLayout;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.style.view.StyleBookCoverView;
import com.qd.smreaderlib.parser.ndb.NdbFile;
import com.qd.smreaderlib.util.file.PathUtils;
import com.qd.smreaderlt.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class RecommendPagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context                                  context;
    private ArrayList<com.qd.smreader.bookread.text.model.BookEntry> items;
    /**
     * Cached by setItems and read only by getCount; instantiateItem uses items.size() instead.
     */
    private int                                      itemCount;

    /**
     * rows is the number of covers in one horizontal strip and columns the number of strips per
     * page, so a page holds rows * columns entries.
     */
    private int                                      rows;
    private int                                      columns;
    /**
     * Created without a Looper argument, so it delivers on the Looper of the thread that
     * constructs the adapter; CoverLoadTask posts finished covers here.
     */
    Handler                                          handler = new RecommendHandler(this);
    /**
     * Keyed by chooseCacheKey; soft references let the garbage collector reclaim cached drawables
     * under memory pressure.
     */
    HashMap<String, SoftReference<Drawable>>          coverCache;
    /**
     * Loaded lazily once by createBookView and reused as the placeholder for every cover still
     * loading.
     */
    private Bitmap                                   defaultCover;
    /**
     * Target cover size in pixels from dimension resources, passed to CoverManager by both the
     * default-cover and per-book loads.
     */
    int                                              coverWidth;
    int                                              coverHeight;

    CoverLoaderThread                                loaderThread;
    AdapterView.OnItemClickListener                 onItemClickListener;

    public RecommendPagerAdapter(Context context){
        this.context = context;
        coverWidth = (int)context.getResources().getDimension(R.dimen.recommend_default_width);
        coverHeight = (int)context.getResources().getDimension(R.dimen.recommend_default_height);
        coverCache = new HashMap<String, SoftReference<Drawable>>();
        // The loader thread starts with the adapter; EndRecommendManager.reset stops it when it drops
        // the adapter.
        loaderThread = new CoverLoaderThread(this);
        loaderThread.start();

        final com.qd.smreader.common.ImageSize is = com.qd.smreader.common.ImageSize.getInstance();
        /*横屏时只显示一行，每行最多7本*/
        if (is.landscape) {
            columns = 1;
            // Cover width plus the layout margin on both sides; the shift by one doubles the
            // margin.
            final int pageHeight = com.qd.smreader.common.view.BookCoverStyles.getSize(com.qd.smreader.common.view.BookCoverStyles.DEFAULT).width
                    + (BookCoverLayout.margin << 1);
            // Covers per strip: screen width over that size, capped at 7 and at least 1; e.g.
            // width 1000 over 130 gives 7, and width 100 gives 0, which is raised to 1.
            rows = Math.max(1, Math.min(is.width / pageHeight, 7));
        } else {
            // Portrait layout: two strips of four, eight entries per page.
            columns = 2;
            rows = 4;
        }
    }

    public void setItems(ArrayList<com.qd.smreader.bookread.text.model.BookEntry> items) {
        this.items = items;
        // A null list counts as no items.
        this.itemCount = (items != null) ? items.size() : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        final int pageSize = rows * columns;
        // Ceiling division: 17 entries at 8 per page give (17 + 7) / 8 = 3 pages; pageSize is at
        // least 1 because rows and columns are.
        return (itemCount + pageSize - 1) / pageSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so
        // items from a later setItems show up.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem may return null for empty or out-of-range pages, and such keys are
        // ignored here.
        if ((object == null) || !(object instanceof View)) {
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout rowContainer = null;
        if (items == null || items.isEmpty()) {
            return rowContainer;
        }

        final int itemCount = items.size();
        // Index of this page's first entry.
        final int start = rows * columns * position;
        if (start >= itemCount) {
            return rowContainer;
        }

        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        int topPadding = com.qd.smreader.util.CacheStore.dipToPx(8.0F);
        int bottomPadding = com.qd.smreader.util.CacheStore.dipToPx(5.0F);
        rowContainer.setPadding(0, topPadding, 0, bottomPadding);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on each gap lets the gaps share leftover width equally, spacing the covers
        // evenly across the strip.
        rowParams.weight = 1;
        LinearLayout.LayoutParams rowPadding = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowPadding.height = com.qd.smreader.util.CacheStore.dipToPx(12.0F);
        for (int i = 0; i < columns; ++i) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int sidePadding = com.qd.smreader.util.CacheStore.dipToPx(12.5F);
            row.setPadding(sidePadding, 0, sidePadding, 0);

            for (int j = 0; j < rows; ++j) {
                // Entries fill strip by strip: in portrait on page 1, start is 8, so strip 1, slot
                // 2 shows entry 8 + 1 * 4 + 2 = 14.
                int index = start + i * rows + j;
                View child = null;
                if (index < itemCount) {
                    com.qd.smreader.bookread.text.model.BookEntry item = items.get(index);
                    if (item != null) {
                        child = createBookView(index, item);
                        // The listener receives the absolute entry index, not the slot within the
                        // page.
                        child.setOnClickListener(new BookItemClickListener(this, child, index));
                    }
                }

                if (child == null) {
                    // 保持列数一致，就算没项目也添加一个占位符
                    child = createBookView(index, null);
                    // An invisible view still takes layout space, so a short last strip keeps the
                    // same spacing as a full one.
                    child.setVisibility(View.INVISIBLE);
                }
                row.addView(child, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 添加有权重的占位符
                if (j != rows - 1) {
                    // 占位符
                    LinearLayout padding = new LinearLayout(context);
                    row.addView(padding, rowParams);
                }
            }

            rowContainer.addView(row, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 添加高度为12的间隔符
            if (i != columns - 1) {
                // 占位符
                LinearLayout padding = new LinearLayout(context);
                rowContainer.addView(padding, rowPadding);
            }
        }
        // The page is attached before being returned; destroyItem detaches it again.
        container.addView(rowContainer);

        return rowContainer;
    }

    /**
     * Builds one cover view; a null entry gives a view with an empty name and no cover load. For a
     * favorite the display name comes from the Ndb book name when available, otherwise from the
     * path's last segment, which a resolved extra location can replace; for a plain file it comes
     * from the file name.
     */
    private View createBookView(int index, com.qd.smreader.bookread.text.model.BookEntry entry) {
        StyleBookCoverView ret = new StyleBookCoverView(context);
        ret.setBookNameSingleLine(true);
        ret.setDefaultBookCoverResId(R.drawable.default_cover_recommend);
        ret.setBookNameTextColor(ApplicationInit.appContext.getResources().getColor(
                SettingManager.getInstance().isDayMode() ? R.color.common_black : R.color.uniform_dark_gray));
        int spacing = com.qd.smreader.util.CacheStore.dipToPx(5.0F);
        ret.getCoverLayout().setSpacing(spacing);

        String bookName = null;
        String bookPath = null;
        if (entry != null) {
            File file = entry.file;
            if (entry.favorite != null) {
                com.qd.smreader.favorite.model.FavoriteBook fav = entry.favorite;
                String name = fav.getTitle();
                String path = fav.getPath();
                String extra = fav.getExtra();
                NdbFile ndb = new NdbFile(path);
                String fileName;
                if (ndb.isNdbFile() && (ndb.getBookName() != null)) {
                    fileName = ndb.getBookName();
                } else {
                    // Favorites with a non-empty extra, or paths ending in .txt or gif, may take
                    // their file name from CacheStore.resolveLocation(extra) when it resolves.
                    if (name != null && ((extra != null && !extra.equals("")) || path.endsWith(".txt") || path.endsWith("gif"))) {
                        int lastIndex = path.lastIndexOf("/");
                        fileName = path.substring(lastIndex + 1);
                        FavoriteDatabase favoriteDb = new FavoriteDatabase();
                        favoriteDb.open();
                        String location = CacheStore.resolveLocation(extra);
                        if (location == null) {
                            name = "";
                        } else {
                            fileName = location;
                        }
                        CacheStore.checkPath(name);
                        favoriteDb.close();
                    } else if (name != null && (path.endsWith(".ndz") || path.endsWith(".qdz"))) {
                        int lastIndex = path.lastIndexOf("/");
                        fileName = path.substring(lastIndex + 1);
                        if (name.length() >= 8) {
                            name.substring(4, name.length() - 4);
                        }
                    } else {
                        int lastIndex = path.lastIndexOf("/");
                        fileName = path.substring(lastIndex + 1);
                    }
                }
                bookName = com.qd.smreader.bookshelf.BookNames.getDisplayName(fileName);
                // Path used to load the cover: the favorite's full path, or the resolved extra
                // location plus .qdo when that resolves to a non-empty value.
                bookPath = com.qd.smreaderlib.util.file.PathUtils.toFullPath(entry.favorite.getPath());
                if (!TextUtils.isEmpty(entry.favorite.getExtra())) {
                    String location = CacheStore.resolveLocation(entry.favorite.getExtra());
                    if (!TextUtils.isEmpty(location)) {
                        bookPath = PathUtils.toAbsolute(location + ".qdo");
                    }
                }

            } else if (file != null) {
                bookName = com.qd.smreader.bookshelf.BookNames.getDisplayName(file.getName());
                bookPath = file.getAbsolutePath();
            }

            ret.setBookName(bookName, false);
            String key = chooseCacheKey(bookPath, bookName);
            // The cached drawable is used only when present and valid; otherwise the default cover
            // is shown now and a load is queued to replace it.
            if ((coverCache == null) || (coverCache.get(key) == null)
                    || BitmapUtils.isInvalidDrawable(coverCache.get(key).get())) {
                if (defaultCover == null) {
                    defaultCover = CoverManager.getInstance().loadCover(null, null, coverWidth, coverHeight);
                }
                ret.setBookCover(BitmapUtils.toDrawable(defaultCover));
                // Without a loader thread the default cover stays.
                if (loaderThread != null) {
                    CoverLoadTask task = new CoverLoadTask(this, bookPath, bookName, index, ret);
                    loaderThread.enqueue(task);
                }
            } else {
                ret.setBookCover(coverCache.get(key).get());
            }
        } else {
            ret.setBookName("", false);
        }

        return (View) ret;
    }

    static String chooseCacheKey(String bookPath, String bookName) {
        // e.g. an empty path with name Title gives the key Title; a non-empty path always wins.
        return TextUtils.isEmpty(bookPath) ? bookName : bookPath;
    }
}
