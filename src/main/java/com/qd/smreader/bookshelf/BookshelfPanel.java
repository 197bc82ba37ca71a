/*
 * Builds the top part of the bookshelf screen: a strip of up to four book slots that mixes recent
 * reading history with recommendations, a broadcast form beside a shelf control button, and a sort
 * popup opened from that button. History rows are read from FavoriteDatabase into selectedItems
 * and turned into StyleForm100 entries in formItems. refreshPanel merges those with
 * recommendItems, and refreshReadProgress draws the result into fixed slots. createView must run
 * before anything that touches views, because bindViews looks them up and starts the first
 * loadBookshelf. Database changes arrive through onDataChanged, and openBook picks a reader
 * activity for a history entry by its type and file extension.
 */
package com.qd.smreader.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdDataConst;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.AppState;
import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookread.ndb.ComicActivity;
import com.qd.smreader.bookread.ndb.MagazineDispatchActivity;
import com.qd.smreader.bookread.ndz.NdzReader;
import com.qd.smreader.bookread.pdf.view.PdfViewActivity;
import com.qd.smreader.bookread.text.TextViewerActivity;
import com.qd.smreader.bookread.umd.UMDContents;
import com.qd.smreader.bookread.vipimage.VipImage;
import com.qd.smreader.browser.compressfile.CompressFile;
import com.qd.smreader.browser.compressfile.CompressFileFactory;
import com.qd.smreader.browser.compressfile.ZipExtractor;
import com.qd.smreader.browser.iconifiedText.IconifiedText;
import com.qd.smreader.browser.sort.FileNameComparator;
import com.qd.smreader.browser.sort.NameComparator;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.util.RarUtils;
import com.qd.smreader.zone.ndaction.OnlineBookOpener;
import com.qd.smreader.zone.novelzone.NovelZoneState;
import com.qd.smreader.zone.personal.adapter.ViewHolder;
import com.qd.smreader.zone.style.StyleDrawableObserver;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreader.zone.style.view.FormView;
import com.qd.smreader.zone.style.view.StyleClickListener;
import com.qd.smreader.zone.style.view.form.StyleLinearScrollingFormView;
import com.qd.smreader.zone.style.view.form.StyleTopTxtFormView;
import com.qd.smreaderlib.parser.ndb.NdbFile;
import com.qd.smreaderlib.parser.ndb.NdbReader;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlib.util.file.PathUtils;
import com.qd.smreaderlt.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Registers itself with FavoriteDatabase in the constructor, so it receives onDataChanged for
 * every later change to the history table for as long as that registration lasts.
 */
public final class BookshelfPanel implements com.qd.smreader.favorite.FavoriteObserver {
    /**
     * Host activity, used for inflating layouts, reading resources and as the context of every
     * Intent that openBook starts.
     */
    Activity activity;
    private ViewGroup.LayoutParams panelLayoutParams;
    private ViewGroup container;
    ViewGroup broadcastPanel;
    AvatarPullover drawablePullover;
    StyleViewBuilder styleViewBuilder;
    /**
     * One StyleForm100 per history book, in the same order as selectedItems; setUpdateTimes casts
     * every entry to StyleForm100, so nothing else may be put in this list.
     */
    private ArrayList<FormEntity.StyleForm> formItems;
    /**
     * Package-visible so other classes in the package can fill it; this class only creates it
     * empty and reads it in refreshPanel, where StyleForm2 entries whose resID matches a shelf
     * book are dropped.
     */
    ArrayList<FormEntity.StyleForm> recommendItems;
    /**
     * Width and height of the cover_loading drawable, used as the target size when CoverManager
     * decodes a shelf cover.
     */
    private ImageSize coverOptions;
    /**
     * Arguments passed to formView.bind for the broadcast form: list index 0 and damping enabled.
     */
    Bundle formArgs;
    /**
     * Last history list that was loaded; loadBookshelf compares a fresh query against it element
     * by element to decide whether anything must be rebuilt.
     */
    private ArrayList<FavoriteBook> selectedItems = null;
    private FavoriteDatabase favoriteDb = new FavoriteDatabase();
    private FavoriteBook currentItem = null;
    /**
     * Map from book id to an update time in seconds; it is kept so that forms rebuilt later by
     * loadBookshelf get the same formatted updateTime.
     */
    private HashMap<String, Long> updateTimes;
    /**
     * Single entity reused on every refresh: refreshPanel clears and refills its dataItemList
     * instead of creating a new one, so the READ_PROGRESS style and CENTER alignment are set only
     * once in the constructor.
     */
    private FormEntity formEntity = new FormEntity();
    View rootView;
    DataPullover dataPullover;
    /**
     * Inflated lazily on the first refreshReadProgress and added to container only once; later
     * refreshes reuse it.
     */
    private View readProgressView;
    /**
     * Created at most once by showBroadcastForm, and only for the TOP_TXT or LINEAR_SCROLLING
     * styles.
     */
    FormView formView;
    StyleDrawableObserver styleDrawableObserver;
    View shelfControl;
    /**
     * Parallel to sortTexts: index 0 is read time, 1 is added-to-shelf time, 2 is name. This order
     * differs from the sort type numbers used in toggleSortPopup, where 0 is name and 2 is read
     * time.
     */
    private Button[] sortButtons = new Button[3];
    private TextView[] sortTexts = new TextView[3];
    View sortPopupView;
    Button sortByReadTimeBtn;
    TextView sortByReadTimeTv;
    private LinearLayout sortByReadTimeLayout;
    Button sortByAddShelfTimeBtn;
    TextView sortByAddShelfTimeTv;
    private LinearLayout sortByAddShelfTimeLayout;
    Button sortByNameBtn;
    TextView sortByNameTv;
    private LinearLayout sortByNameLayout;
    private LinearLayout exitAppLayout;
    BookshelfListener shelfListener;
    PopupWindow sortPopup;
    /**
     * Receives message 1 from onDataChanged, so a database change is handed to ShelfHandler
     * instead of being handled inside the observer callback.
     */
    private Handler handler = new ShelfHandler(this);
    /**
     * One listener shared by the shelf control and every row of the sort popup; it tells them
     * apart by the clicked view.
     */
    private View.OnClickListener clickListener = new ShelfClickListener(this);
    StyleClickListener styleClickListener = new ShelfStyleClickListener(this);

    /**
     * Only builds models here; no view exists until createView runs.
     */
    public BookshelfPanel(final Activity activity) {
        this.activity = activity;
        drawablePullover = new AvatarPullover();
        styleViewBuilder = new StyleViewBuilder();
        formItems = new ArrayList<>();
        recommendItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // The placeholder drawable's size becomes the decode size for covers, so real covers fill
        // the same space as the placeholder.
        coverOptions = BitmapUtils.getImageSize(R.drawable.cover_loading);
        formArgs = new Bundle();
        formArgs.putInt("item_list_index", 0);
        formArgs.putBoolean("view_page_support_damping", true);
        formEntity.dataItemList = new ArrayList<>();
        formEntity.style = NdDataConst.FormStyle.READ_PROGRESS;
        formEntity.alignType = NdDataConst.AlignType.CENTER;
        // Registration happens last, after every field the observer path might use has been set
        // up.
        FavoriteDatabase.registerObserver(this);
    }

    /**
     * With needReload false the history is not re-read, isDifferent stays false and no refresh
     * happens; only the remote request runs, and only when reqLastedTimes is true.
     */
    public final void loadBookshelf(boolean needReload, final boolean reqLastedTimes) {
        boolean isDifferent = false;
        if (needReload) {
            final ArrayList<FavoriteBook> freshBookList = loadFavorites();
            final ArrayList<FavoriteBook> oldBookList = selectedItems;

            // Lists of equal length are compared position by position with isSameAs, so the same
            // books in a new order also count as a change.
            if (freshBookList.size() == oldBookList.size()) {
                boolean areSameList = true;
                for (int i = 0; i < freshBookList.size(); i++) {
                    if (!freshBookList.get(i).isSameAs(oldBookList.get(i))) {
                        areSameList = false;
                        break;
                    }
                }
                isDifferent = !areSameList;
            } else {
                isDifferent = true;
            }

            // Only a changed history rebuilds selectedItems and formItems; an unchanged one keeps
            // the existing forms and their update times.
            if (isDifferent) {
                // Copies rather than replaces the list, so selectedItems keeps the same ArrayList
                // object across reloads.
                selectedItems.clear();
                for (int i = 0; i < freshBookList.size(); i++) {
                    selectedItems.add(freshBookList.get(i));
                }

                FormEntity.StyleForm100 form;
                formItems.clear();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        currentItem = selectedItems.get(i);
                        form = new FormEntity.StyleForm100();
                        form.id = currentItem.getBookId();
                        // A local book has no net URL, so its title is the file name without its
                        // last extension: "/books/abc.txt" becomes "abc", and "/books/README"
                        // stays "README" because it has no dot.
                        if (TextUtils.isEmpty(currentItem.getNetUrl())) {
                            String bookName = currentItem.getAbsolutePath().substring(currentItem.getAbsolutePath().lastIndexOf("/") + 1);
                            if (bookName.lastIndexOf('.') >= 0) {
                                bookName = bookName.substring(0, bookName.lastIndexOf('.'));
                            }
                            form.title = bookName;
                        } else {
                            // An online book's title comes from its net URL through
                            // CacheStore.parseBookName instead of from the path.
                            form.title = CacheStore.parseBookName(currentItem.getNetUrl());
                        }
                        form.bookName = form.title;
                        form.bookPath = currentItem.getAbsolutePath();
                        form.percent = currentItem.getPercent();
                        // Left empty on purpose; refreshReadProgress loads covers through
                        // CoverManager from the book id or path, not from this field.
                        form.coverImgPath = "";
                        form.readTime = currentItem.getReadTime();
                        form.bookId = currentItem.getBookId();
                        // The full FavoriteBook is kept on the form, so a click on its slot can
                        // reopen it with its saved position.
                        form.historyData = currentItem;
                        // 设置更新时间
                        if (updateTimes != null && updateTimes.size() > 0) {
                            // Only books whose id is a key in the map get a time; for a non-empty
                            // map a missing key leaves updateTime at whatever a new StyleForm100
                            // holds.
                            if (updateTimes.containsKey(form.id)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                final long unixTime = updateTimes.get(form.id);
                                // 将秒级时间戳格式化为日期字符串
                                ((FormEntity.StyleForm100) form).updateTime = sdf.format(new java.sql.Date(unixTime * 1000L));
                            }
                        } else {
                            ((FormEntity.StyleForm100) form).updateTime = "";
                        }
                        formItems.add(form);
                    }
                }
            }
        }
        // When reqLastedTimes is true, refreshPanel is not called here even if the history
        // changed.
        if (isDifferent && !reqLastedTimes) {
            refreshPanel();
        }
        if (reqLastedTimes) {
            // The request path is fixed; the base part comes from ApplicationInit.baseUrl.
            final String url = ApplicationInit.baseUrl + "/Service/Api.ashx?act=1021";
            // Cache file that pullCache reads, and that CacheLoadedCallback receives together with
            // the URL.
            final String filePath = PathUtils.getStoragePath("/download/bookshelf_toppanel/data.dat");
            DataPullover dataPullover = new DataPullover();
            // A new DataPullover is created for each call and handed to the callback, separate
            // from the panel's dataPullover field.
            dataPullover.pullCache(RequestAction.ACT, 1021, NdStyleFormData.class, null, filePath, true, new CacheLoadedCallback(this, dataPullover, filePath, url));
        }
    }

    /**
     * 判断路径是否以任一后缀结尾
     */
    private static boolean endsWithAny (String path,  String[] suffix){
        // A null path never matches and gives false, and an empty suffix array also gives false.
        boolean result = false;
        for (String ext : suffix){
            if (path != null && path.endsWith(ext)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Must be called before refreshPanel or showBroadcastForm can show anything, since container
     * and broadcastPanel are only set by bindViews.
     */
    public final View createView() {
        rootView = View.inflate(activity, R.layout.activity_bookshelf, null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Package-level entry into the private bindViews for code that already has a view to bind.
     */
    static void bindPanelViews(BookshelfPanel panel, View view) {
        panel.bindViews(view);
    }

    /**
     * Looks up the views, prepares the popup, then loads the shelf; the popup must exist before
     * the first load because later code may open it.
     */
    private void bindViews(View rootView) {
        container = (LinearLayout)rootView.findViewById(R.id.container);
        broadcastPanel = (ViewGroup)rootView.findViewById(R.id.panel_broadcast);
        // Built here but only stored; the slots are added to container by refreshReadProgress, not
        // with these params.
        panelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shelfControl = rootView.findViewById(R.id.shelf_control);
        shelfControl.setOnClickListener(clickListener);
        initSortPopup();
        // Offline mode still reloads the history but skips the remote request for update times and
        // panel data.
        if (!AppState.getInstance().isOfflineMode()) {
            loadBookshelf(true, true);
        } else {
            loadBookshelf(true, false);
        }
    }

    /**
     * Builds the sort popup once and fills the parallel arrays used by highlightSortOption; called
     * from bindViews each time views are bound.
     */
    final void initSortPopup() {
        sortPopupView = View.inflate(activity, R.layout.bookshelf_sort_pop, null);
        sortByReadTimeLayout = (LinearLayout)sortPopupView.findViewById(R.id.sortbyreadtime_layout);
        sortByAddShelfTimeLayout = (LinearLayout)sortPopupView.findViewById(R.id.sortbyaddshelftime_layout);
        sortByNameLayout = (LinearLayout)sortPopupView.findViewById(R.id.sortbyname_layout);
        exitAppLayout = (LinearLayout) sortPopupView.findViewById(R.id.exitApp_layout);
        sortByReadTimeLayout.setOnClickListener(clickListener);
        sortByAddShelfTimeLayout.setOnClickListener(clickListener);
        sortByNameLayout.setOnClickListener(clickListener);
        final String model = Build.MODEL;
        // The exit-app row is shown only on the device models listed here; on every other model it
        // is hidden and has no click listener.
        if (model.equals("meizu_m9")
                || model.equals("M032")
                || model.equals("M040")
                || model.equals("M351")
                || model.equals("mx3")) {
            exitAppLayout.setVisibility(View.VISIBLE);
            exitAppLayout.setOnClickListener(clickListener);
        } else {
            exitAppLayout.setVisibility(View.GONE);
        }
        sortByReadTimeBtn = (Button)sortPopupView.findViewById(R.id.sortbyreadtime_btn);
        sortByAddShelfTimeBtn = (Button)sortPopupView.findViewById(R.id.sortbyaddshelftime_btn);
        sortByNameBtn = (Button)sortPopupView.findViewById(R.id.sortbyname_btn);
        sortByReadTimeTv = (TextView)sortPopupView.findViewById(R.id.sortbyreadtime_tv);
        sortByAddShelfTimeTv = (TextView)sortPopupView.findViewById(R.id.sortbyaddshelftime_tv);
        sortByNameTv = (TextView)sortPopupView.findViewById(R.id.sortbyname_tv);
        TextView exitAppPkgTv = (TextView)sortPopupView.findViewById(R.id.exitApp_tv);
        // The exit text is a format string with the app name inserted as its argument.
        exitAppPkgTv.setText(activity.getString(R.string.exitApp,
                activity.getString(R.string.app_name)));

        sortPopup = new PopupWindow(activity);
        sortPopup.setContentView(sortPopupView);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the popup can be dismissed by touching outside it;
        // together with setFocusable this lets it take key and touch focus.
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.setAnimationStyle(R.style.PopWinowAnimation);
        sortPopup.setFocusable(true);
        sortPopup.update();
        sortPopupView.setFocusableInTouchMode(true);
        // The dismiss listener is where the shelf control's selected background, set when the
        // popup opens, can be undone.
        sortPopup.setOnDismissListener(new SortPopupDismissListener(this));

        // Index order here must match between sortButtons and sortTexts, because
        // highlightSortOption walks both by the same index.
        sortButtons[0] = sortByReadTimeBtn;
        sortButtons[1] = sortByAddShelfTimeBtn;
        sortButtons[2] = sortByNameBtn;
        sortTexts[0] = sortByReadTimeTv;
        sortTexts[1] = sortByAddShelfTimeTv;
        sortTexts[2] = sortByNameTv;
    }

    /**
     * 显示或关闭排序弹窗，显示前高亮当前的排序方式
     */
    static void toggleSortPopup(BookshelfPanel panel) {
        // Does nothing before initSortPopup has run.
        if (panel.sortPopup != null) {
            if (!panel.sortPopup.isShowing()) {
                // Sort type 0 highlights name, 1 added-to-shelf time and 2 read time; any other
                // value leaves the highlights as they were.
                switch (SettingManager.getInstance().getSortType()) {
                    case 0:
                        panel.highlightSortOption(panel.sortByNameBtn, panel.sortByNameTv);
                        break;
                    case 1:
                        panel.highlightSortOption(panel.sortByAddShelfTimeBtn, panel.sortByAddShelfTimeTv);
                        break;
                    case 2:
                        panel.highlightSortOption(panel.sortByReadTimeBtn, panel.sortByReadTimeTv);
                        break;
                    default:
                        break;
                }
                int[] location = new int[2];
                panel.shelfControl.getLocationOnScreen(location);
                int y = location[1];
                // Anchored top-right with a horizontal margin of 2.5dp rounded to pixels: at
                // density 2.0 that is 2.5 × 2.0 + 0.5 = 5.5, cast to 5. The top edge is just under
                // the control, so a control at y 100 with height 48 puts the popup at y 148.
                panel.sortPopup.showAtLocation(panel.shelfControl, Gravity.TOP | Gravity.RIGHT,
                        (int) (2.5 * panel.activity.getResources().getDisplayMetrics().density + 0.5),
                        y + panel.shelfControl.getHeight());
                // Marks the control as selected while the popup is open.
                panel.shelfControl.setBackgroundResource(R.drawable.shelf_control_sel);
            } else {
                panel.sortPopup.dismiss();
            }
        }
    }

    private void highlightSortOption(Button target, TextView textView) {
        // Non-target rows are compared by reference and reset to the default icon and white text;
        // the target is then styled after the loop, so it ends up highlighted even if it was
        // reset.
        for (int i = 0; i < sortButtons.length; i++) {
            if (target != sortButtons[i]) {
                sortButtons[i].setBackgroundResource(R.drawable.bookshelf_pop_icon_default);
            }
            if (textView != sortTexts[i]) {
                sortTexts[i].setTextColor(Color.WHITE);
            }
        }
        target.setBackgroundResource(R.drawable.bookshelf_pop_icon_press);
        textView.setTextColor(activity.getResources().getColor(R.color.common_green_selected));
    }

    /**
     * Builds the at most four items shown in the slots from formItems and recommendItems, then
     * shows or hides the container and redraws the slots.
     */
    final void refreshPanel() {

        final int formSize = formItems == null ? 0 : formItems.size();
        ArrayList<FormEntity.StyleForm> newRecommendItems = new ArrayList<>();
        boolean isDup = false;
        // A recommendation is dropped when its non-empty resID equals the bookId of any shelf
        // form; null entries and non-StyleForm2 entries are always kept.
        if (recommendItems != null && formItems != null) {
            for (int i = 0; i < recommendItems.size(); i++) {
                FormEntity.StyleForm form = recommendItems.get(i);
                isDup = false;
                if (form != null && form instanceof FormEntity.StyleForm2) {
                    for (int j = 0; j < formItems.size(); j++) {
                        FormEntity.StyleForm item = formItems.get(j);
                        if (!TextUtils.isEmpty(((FormEntity.StyleForm2)form).resID)
                                && item != null
                                && item instanceof FormEntity.StyleForm100) {
                            if (((FormEntity.StyleForm2)form).resID.equals(((FormEntity.StyleForm100)item).bookId)) {
                                isDup = true;
                                break;
                            }
                        }
                    }
                }

                if (!isDup) {
                    newRecommendItems.add(form);
                }
            }
        }
        final int recommendSize = newRecommendItems.size();
        // 阅读记录与推荐合计最多显示4本
        formEntity.dataItemList.clear();
        // With fewer than two history books, all of them are shown and recommendations fill the
        // rest: 1 history and 5 recommendations give 1 + 3.
        if (formSize < 2) {
            for (int i = 0; i < formSize; i++) {
                formEntity.dataItemList.add(formItems.get(i));
            }
            for (int i = 0; i < (4 - formSize) && i < recommendSize; i++) {
                formEntity.dataItemList.add(newRecommendItems.get(i));
            }
        } else {
            // With two or more history books and at least two recommendations, exactly two of each
            // are shown: 5 history and 3 recommendations give 2 + 2.
            if (recommendSize >= 2) {
                for (int i = 0; i < 2; i++) {
                    formEntity.dataItemList.add(formItems.get(i));
                }
                for (int i = 0; i < 2; i++) {
                    formEntity.dataItemList.add(newRecommendItems.get(i));
                }
            } else {
                // With fewer than two recommendations, history fills the remaining slots first: 5
                // history and 1 recommendation give 3 + 1, and with none there are 4 history
                // items.
                for (int i = 0; i < (4 - recommendSize) && i < formSize; i++) {
                    formEntity.dataItemList.add(formItems.get(i));
                }
                for (int i = 0; i < recommendSize; i++) {
                    formEntity.dataItemList.add(newRecommendItems.get(i));
                }
            }
        }
        // An empty result hides the whole container, for example with no history and no
        // recommendations.
        if (formEntity == null || formEntity.dataItemList == null || formEntity.dataItemList.size() <= 0) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
        // Called even when the list is empty; refreshReadProgress then inflates the view once and
        // returns without touching the slots.
        refreshReadProgress(formEntity);
    }

    /**
     * 创建并填充顶部广播栏的表单视图
     */
    static void showBroadcastForm(BookshelfPanel panel, FormEntity entity) {
        // The form view is created and attached only on the first call with a supported style;
        // later calls just re-bind it with new data.
        if (panel.formView == null) {
            if (entity.style == NdDataConst.FormStyle.TOP_TXT) {
                panel.formView = new StyleTopTxtFormView(panel.activity);
            } else if (entity.style == NdDataConst.FormStyle.LINEAR_SCROLLING) {
                panel.formView = new StyleLinearScrollingFormView(panel.activity);
            }
            if (panel.formView != null && panel.broadcastPanel != null) {
                // Laid out to the left of the shelf control and centred vertically, so the
                // broadcast text never overlaps the control.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, R.id.shelf_control);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                panel.broadcastPanel.addView(panel.formView, params);
                panel.formView.setStyleViewBuilder(panel.styleViewBuilder);
                // The form view gets the panel's dataPullover, drawablePullover and observers as
                // they are at creation time; fields assigned later are not passed on.
                panel.formView.setDataPullover(panel.dataPullover);
                panel.formView.setDrawablePullover(panel.drawablePullover);
                panel.formView.setStyleDrawableObserver(panel.styleDrawableObserver);
                panel.formView.setOnStyleClickListener(panel.styleClickListener);
            }
        }
        // If the style was unsupported no view exists and the entity is not shown.
        if (panel.formView != null) {
            panel.formView.bind(entity, panel.formArgs);
        }
    }

    /**
     * 刷新阅读进度视图
     */
    private synchronized void refreshReadProgress(FormEntity formEntity) {
        try {
            if (readProgressView == null) {
                readProgressView = View.inflate(activity, R.layout.panel_read_progress, null);
                // If container is not bound yet, the view is inflated but never attached, and it
                // will not be added later because it is no longer null.
                if (container != null) {
                    container.addView(readProgressView);
                }
            }
            if (readProgressView == null || formEntity == null || formEntity.dataItemList == null || formEntity.dataItemList.isEmpty()) {
                return;
            }
            // All four slots are hidden first, so a shorter list leaves no stale slots visible
            // from an earlier refresh.
            readProgressView.findViewById(R.id.read0_layout).setVisibility(View.GONE);
            readProgressView.findViewById(R.id.read1_layout).setVisibility(View.GONE);
            readProgressView.findViewById(R.id.read2_layout).setVisibility(View.GONE);
            readProgressView.findViewById(R.id.read3_layout).setVisibility(View.GONE);
            int formSize = formEntity.dataItemList.size();
            // Item index i picks slot i; refreshPanel caps the list at four, and any index past 3
            // would find no slot.
            for (int i = 0; i < formSize; i++) {
                FormEntity.StyleForm styleForm = formEntity.dataItemList.get(i);
                if (styleForm == null) {
                    continue;
                }
                // A recommendation slot opens its href on click, loads its cover image from the
                // network into the slot and shows the recommend badge.
                if (styleForm instanceof FormEntity.StyleForm2) {
                    FormEntity.StyleForm2 styleForm2 = (FormEntity.StyleForm2)styleForm;
                    if (readProgressView != null) {
                        ImageView iconView = null;
                        ImageView coverView = null;
                        View parentView = null;
                        switch (i) {
                            case 0:
                                parentView = readProgressView.findViewById(R.id.read0_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover0);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint0);
                                break;
                            case 1:
                                parentView = readProgressView.findViewById(R.id.read1_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover1);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint1);
                                break;
                            case 2:
                                parentView = readProgressView.findViewById(R.id.read2_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover2);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint2);
                                break;
                            case 3:
                                parentView = readProgressView.findViewById(R.id.read3_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover3);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint3);
                                break;
                            default:
                                break;
                        }
                        if (parentView != null) {
                            parentView.setOnClickListener(new ReadItemClickListener(this, styleForm2.href, null));
                            parentView.setVisibility(View.VISIBLE);
                        }
                        if (coverView != null) {
                            coverView.setImageResource(R.drawable.cover_loading);
                            if (drawablePullover != null) {
                                // The placeholder is set first so the slot shows cover_loading
                                // until pullDrawable delivers the remote image.
                                drawablePullover.pullDrawable(null, new ViewHolder(coverView, false, styleForm2.img), R.drawable.cover_loading, false);
                            }
                        }
                        if (iconView != null) {
                            iconView.setImageResource(R.drawable.read_hint_recommend);
                            iconView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (styleForm instanceof FormEntity.StyleForm100) {
                    FormEntity.StyleForm100 styleForm100 = (FormEntity.StyleForm100)styleForm;
                    if (readProgressView != null && styleForm100 != null) {
                        ImageView iconView = null;
                        ImageView coverView = null;
                        View parentView = null;
                        switch (i) {
                            case 0:
                                parentView = readProgressView.findViewById(R.id.read0_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover0);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint0);
                                break;
                            case 1:
                                parentView = readProgressView.findViewById(R.id.read1_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover1);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint1);
                                break;
                            case 2:
                                parentView = readProgressView.findViewById(R.id.read2_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover2);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint2);
                                break;
                            case 3:
                                parentView = readProgressView.findViewById(R.id.read3_layout);
                                coverView = (ImageView) parentView.findViewById(R.id.read_cover3);
                                iconView = (ImageView) parentView.findViewById(R.id.read_hint3);
                                break;
                            default:
                                break;
                        }
                        if (parentView != null) {
                            // A history slot reopens the stored FavoriteBook on click rather than
                            // following a link.
                            parentView.setOnClickListener(new ReadItemClickListener(this, null, styleForm100.historyData));
                            parentView.setVisibility(View.VISIBLE);
                        }
                        if (coverView != null) {
                            coverView.setImageResource(R.drawable.cover_loading);
                            Bitmap coverBitmap = null;
                            // An online book with an id takes its cover from the cover path for
                            // that id; any other book uses its resolved local file path. The
                            // bitmap is decoded synchronously on this thread at the placeholder's
                            // size.
                            if (!TextUtils.isEmpty(styleForm100.id)
                                    && !TextUtils.isEmpty(styleForm100.historyData.getNetUrl())) {
                                coverBitmap = CoverManager.getInstance().loadCover(ShelfBookUtils.getCoverPath(styleForm100.bookId), styleForm100.bookName, coverOptions.width, coverOptions.height);
                            } else {
                                coverBitmap = CoverManager.getInstance().loadCover(PathUtils.resolvePath(styleForm100.bookPath), styleForm100.bookName, coverOptions.width, coverOptions.height);
                            }
                            coverView.setImageBitmap(coverBitmap);
                            coverView.requestLayout();
                        }
                        if (iconView != null) {
                            // Only the first slot gets the last-read badge, since it holds the
                            // most recent book; other history slots hide the badge.
                            if (i == 0) {
                                iconView.setImageResource(R.drawable.read_hint_last);
                                iconView.setVisibility(View.VISIBLE);
                            } else {
                                iconView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * 查询全部是图书的历史数据
     */
    private ArrayList<FavoriteBook> loadFavorites() {
        ArrayList<FavoriteBook> bookList = new ArrayList<>();
        Cursor c = null;
        try {
            // If the database cannot be opened an empty list is returned, which loadBookshelf
            // treats like a shelf with no books.
            if (favoriteDb.open()) {
                c = favoriteDb.query(false);
                int count = c.getCount();
                c.moveToLast();
                FavoriteBook book = null;
                for (int i = 0; i < count; i++) {
                    book = new FavoriteBook();
                    // The stored path is resolved for display; when resolving gives null the raw
                    // stored value is kept instead.
                    String showPath = PathUtils.resolvePath(c.getString(0));
                    if (showPath == null) {
                        showPath = c.getString(0);
                    }
                    book.setAbsolutePath(showPath);
                    // Columns are read by fixed index, so these positions must match the columns
                    // that FavoriteDatabase.query returns.
                    book.setActualOffset(c.getInt(7));
                    book.setLocation(c.getLong(5));
                    book.setReadTime(c.getLong(2));
                    book.setBookName(c.getString(1));
                    book.setPercent(c.getInt(3));
                    book.setBookType(c.getInt(15));
                    book.setChapterName(c.getString(8));
                    book.setChapterIndex(c.getInt(9));
                    book.setBookId(c.getString(13));
                    book.setExtraInfo(c.getString(14));
                    book.setSectOffset(c.getInt(4));
                    book.setNetUrl(c.getString(11));
                    bookList.add(book);
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (favoriteDb != null) {
                FavoriteDatabase.closeCursor(c);
                favoriteDb.close();
            }
        }
        return bookList;
    }

    /**
     * 从网络拉取书架顶部面板数据
     */
    static void pullShelfData(BookshelfPanel panel, DataPullover dataPullover, String url, String filePath) {
        // Fetches the same request that loadBookshelf first reads from cache, writing to the same
        // file, and hands the result to ShelfDataCallback.
        dataPullover.pullData(RequestAction.ACT, 1021, UrlUtil.buildUrl(url), NdStyleFormData.class, null, filePath,
                new ShelfDataCallback(panel), true);
    }

    /**
     * 按文件类型打开阅读历史中的图书
     */
    public static void openBook(BookshelfPanel panel, FavoriteBook book) {
        String bookId = book.getBookId();
        // A book with an id is recorded with that id; a local book is recorded by its path alone.
        if (!TextUtils.isEmpty(bookId)) {
            ShelfBookUtils.markOpened(book.getAbsolutePath(), bookId);
        } else {
            ShelfBookUtils.markLocalOpened(book.getAbsolutePath());
        }
        NdbFile ndbFile = new NdbFile(book.getAbsolutePath());
        if (ndbFile.isMagazine() && !ndbFile.isPartial() && ndbFile.getInfo() != null) {
            Intent intent = new Intent(panel.activity, MagazineDispatchActivity.class);
            intent.putExtra("absolutePath", ndbFile.toString());
            panel.activity.startActivity(intent);
        } else if (book.getNetUrl() != null && !book.getNetUrl().equals("")) {
            OnlineBookOpener.getInstance(panel.activity).open(book);
            if (panel.shelfListener != null) {
                panel.shelfListener.onBookOpened(book);
            }
        } else if (!new File(book.getAbsolutePath()).exists()) {
            ToastUtil.show(R.string.common_message_fileNotExist);
        } else {
            String path = book.getAbsolutePath();
            // The extension is everything from the last dot, lowercased: "/a/B.TXT" gives ".txt".
            // A path with no dot gives the whole path, which matches none of the branches below.
            String ext = path.substring(Math.max(0, path.lastIndexOf('.'))).toLowerCase();
            // Image files are tested before any extension branch and return early, so the image
            // viewer also gets the sorted list of sibling images as fileList.
            if (CacheStore.matchesFileEnding(path, R.array.fileEndingImage)) {
                Intent intent = new Intent(panel.activity, VipImage.class);
                Bundle bundle = new Bundle();
                bundle.putString("absolutePath", book.getAbsolutePath());
                bundle.putString("from", "directory");
                File[] files = new File(book.getAbsolutePath()).getParentFile().listFiles(new ImageFileFilter(panel));
                Arrays.sort(files, new FileNameComparator());
                ArrayList<String> fileList = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    fileList.add(files[i].getAbsolutePath());
                }
                bundle.putStringArrayList("fileList", fileList);
                intent.putExtras(bundle);
                panel.activity.startActivity(intent);
                return;
            }
            Bundle bundle = new Bundle();
            if (ext.equals(".txt")) {
                Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                bundle.putString("absolutePath", book.getAbsolutePath());
                bundle.putLong("location", book.getLocation());
                bundle.putInt("sectOffset", book.getSectOffset());
                bundle.putInt("actualOffset", book.getActualOffset());
                intent.putExtras(bundle);
                NovelZoneState.reset();
                panel.activity.startActivity(intent);
            } else if (ext.equals(".zip")) {
                CompressFile compressFile = CompressFileFactory.open(path);
                // Only entries whose names end in an image, text or HTML ending are listed; each
                // keeps its position in entryNames as its entry id, so the id still points at the
                // archive's own order after sorting by name.
                ArrayList entries = new ArrayList<>();
                ArrayList<String> filePathList = new ArrayList<>();
                ArrayList<String> entryIdList = new ArrayList<>();
                ArrayList fileList = compressFile.getFileList();
                ArrayList<String> entryNames = compressFile.getEntryNames();
                if (fileList != null && entryNames != null) {
                    Collections.sort(fileList, new NameComparator(panel.activity));
                    for (int i = 0; i < entryNames.size(); i++) {
                        String entryName = entryNames.get(i);
                        Drawable drawable = null;
                        if (CacheStore.matchesFileEnding(entryName, R.array.fileEndingImage)) {
                            drawable = panel.activity.getResources().getDrawable(R.drawable.image);
                        } else if (CacheStore.matchesFileEnding(entryName, R.array.fileEndingText)) {
                            drawable = panel.activity.getResources().getDrawable(R.drawable.text);
                        } else if (CacheStore.matchesFileEnding(entryName, R.array.fileEndingHTML)) {
                            drawable = panel.activity.getResources().getDrawable(R.drawable.html);
                        }
                        if (drawable != null) {
                            IconifiedText entry = new IconifiedText(drawable, entryName, entryName);
                            entry.setEntryId(i);
                            entries.add(entry);
                        }
                    }
                    Collections.sort(entries, new NameComparator(panel.activity));
                    // position is the index, in the name-sorted list, of the entry whose id equals
                    // the saved chapterIndex, or -1 when none matches; readers use it to find the
                    // current entry.
                    int position = -1;
                    for (int i = 0; i < entries.size(); i++) {
                        filePathList.add(((IconifiedText) entries.get(i)).getPath());
                        int entryId = ((IconifiedText) entries.get(i)).getEntryId();
                        entryIdList.add(Integer.toString(entryId));
                        if (entryId == book.getChapterIndex()) {
                            position = i;
                        }
                    }
                    // An image chapter is first extracted to temporary storage and opened from
                    // there. Its name is then written back to the database as the latest read
                    // entry. A failed extraction shows unzip_fail and opens nothing.
                    if (endsWithAny(book.getChapterName(), panel.activity.getResources().getStringArray(R.array.fileEndingImage))) {
                        ZipExtractor extractor = new ZipExtractor(book.getAbsolutePath());
                        try {
                            book.getChapterName();
                            extractor.extract(book.getChapterName(), book.getChapterIndex());
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.show(R.string.unzip_fail);
                            return;
                        }
                        String imagePath = PathUtils.getStoragePath("/temp/" + book.getChapterName());
                        Intent intent = new Intent(panel.activity, VipImage.class);
                        Bundle imageBundle = new Bundle();
                        imageBundle.putString("absolutePath", imagePath);
                        imageBundle.putInt("chapterIndex", book.getChapterIndex());
                        imageBundle.putString("chapterName", book.getChapterName());
                        imageBundle.putString("from", "RARBrowser");
                        imageBundle.putBoolean("isFromHistory", true);
                        imageBundle.putStringArrayList("filePathList", filePathList);
                        imageBundle.putStringArrayList("fileList", fileList);
                        imageBundle.putStringArrayList("compressEntryIdList", entryIdList);
                        imageBundle.putInt("filePosition", position);
                        imageBundle.putString("compressFileAbsolutePath", path);
                        intent.putExtras(imageBundle);
                        panel.activity.startActivity(intent);
                        FavoriteDatabase db = null;
                        try {
                            db = new FavoriteDatabase();
                            db.open();
                            db.updateEntry(book.getAbsolutePath(), book.getChapterName());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } finally {
                            if (db != null && db.isOpen()) {
                                db.close();
                            }
                        }
                        return;
                    }
                    // A text chapter reopens in the text viewer with its saved location and
                    // offsets, plus the entry lists and position so neighbouring entries can be
                    // reached.
                    if (endsWithAny(book.getChapterName(), panel.activity.getResources().getStringArray(R.array.fileEndingText))) {
                        Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                        bundle.putString("chapterName", book.getChapterName());
                        bundle.putString("absolutePath", book.getAbsolutePath());
                        bundle.putLong("location", book.getLocation());
                        bundle.putInt("sectOffset", book.getSectOffset());
                        bundle.putInt("actualOffset", book.getActualOffset());
                        bundle.putInt("chapterIndex", book.getChapterIndex());
                        bundle.putString("from", "RARBrowser");
                        bundle.putStringArrayList("filePathList", filePathList);
                        bundle.putStringArrayList("fileList", fileList);
                        bundle.putStringArrayList("compressEntryIdList", entryIdList);
                        bundle.putInt("filePosition", position);
                        bundle.putString("compressFileAbsolutePath", path);
                        intent.putExtras(bundle);
                        panel.activity.startActivity(intent);
                        return;
                    }
                    // An HTML chapter goes to the same text viewer with the same bundle; a chapter
                    // name with none of these endings opens nothing.
                    if (endsWithAny(book.getChapterName(), panel.activity.getResources().getStringArray(R.array.fileEndingHTML))) {
                        Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                        bundle.putString("chapterName", book.getChapterName());
                        bundle.putString("absolutePath", book.getAbsolutePath());
                        bundle.putLong("location", book.getLocation());
                        bundle.putInt("sectOffset", book.getSectOffset());
                        bundle.putInt("actualOffset", book.getActualOffset());
                        bundle.putInt("chapterIndex", book.getChapterIndex());
                        bundle.putString("from", "RARBrowser");
                        bundle.putStringArrayList("filePathList", filePathList);
                        bundle.putStringArrayList("fileList", fileList);
                        bundle.putStringArrayList("compressEntryIdList", entryIdList);
                        bundle.putInt("filePosition", position);
                        bundle.putString("compressFileAbsolutePath", path);
                        intent.putExtras(bundle);
                        panel.activity.startActivity(intent);
                    }
                    return;
                }
            } else if (ext.equals(".rar")) {
                // RAR archives are handed to RarUtils with the saved chapter name, and
                // RarEntryCallback continues the opening for this book.
                RarUtils.openEntry(panel.activity, book.getAbsolutePath(), book.getChapterName(), new RarEntryCallback(panel, book));
            } else if (ext.equals(".ndz") || ext.equals(".qdz")) {
                bundle.putString("absolutePath", book.getAbsolutePath());
                bundle.putString("chapterName", book.getChapterName());
                bundle.putLong("location", book.getLocation());
                bundle.putInt("sectOffset", book.getSectOffset());
                bundle.putInt("actualOffset", book.getActualOffset());
                NdzReader.open(panel.activity, bundle);
            } else if (ext.equals(".html") || ext.equals(".htm")) {
                Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                bundle.putString("absolutePath", book.getAbsolutePath());
                bundle.putLong("location", book.getLocation());
                bundle.putInt("sectOffset", book.getSectOffset());
                bundle.putInt("actualOffset", book.getActualOffset());
                intent.putExtras(bundle);
                panel.activity.startActivity(intent);
            } else if (ext.equals(".chm")) {
                Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                bundle.putString("absolutePath", book.getAbsolutePath());
                bundle.putLong("location", book.getLocation());
                bundle.putInt("sectOffset", book.getSectOffset());
                bundle.putInt("actualOffset", book.getActualOffset());
                bundle.putInt("chapterIndex", book.getChapterIndex());
                intent.putExtras(bundle);
                panel.activity.startActivity(intent);
            } else if (ext.equals(".ndb") || ext.equals(".qdb")) {
                // A file that cannot be read or is not valid shows can_not_open_ndb instead of
                // opening a reader.
                NdbReader reader = NdbReader.open(book.getAbsolutePath());
                if (reader != null && reader.isValid()) {
                    int type = reader.getType();
                    // Types 2 and 3 go to the magazine dispatcher; every other type is read as
                    // text with its saved position.
                    if (type != 3 && type != 2) {
                        Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                        intent.putExtra("absolutePath", book.getAbsolutePath());
                        intent.putExtra("location", book.getLocation());
                        intent.putExtra("actualOffset", book.getActualOffset());
                        intent.putExtra("sectOffset", book.getSectOffset());
                        panel.activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(panel.activity, MagazineDispatchActivity.class);
                        intent.putExtra("absolutePath", book.getAbsolutePath());
                        panel.activity.startActivity(intent);
                    }
                } else {
                    ToastUtil.show(R.string.can_not_open_ndb);
                }
            } else if (ext.endsWith(".umd")) {
                Intent intent = new Intent(panel.activity, UMDContents.class);
                intent.putExtra("absolutePath", book.getAbsolutePath());
                intent.putExtra("from", "FileBrowser");
                panel.activity.startActivity(intent);
            } else if (ext.endsWith(".cbr") || ext.endsWith(".cbz")) {
                Intent intent = new Intent(panel.activity, ComicActivity.class);
                intent.setData(Uri.fromFile(new File(book.getAbsolutePath())));
                panel.activity.startActivity(intent);
            } else if (ext.endsWith(".epub")) {
                Intent intent = new Intent(panel.activity, TextViewerActivity.class);
                bundle.putString("absolutePath", book.getAbsolutePath());
                bundle.putLong("location", book.getLocation());
                bundle.putInt("sectOffset", book.getSectOffset());
                bundle.putInt("actualOffset", book.getActualOffset());
                bundle.putInt("chapterIndex", book.getChapterIndex());
                intent.putExtras(bundle);
                panel.activity.startActivity(intent);
            } else if (ext.endsWith(".pdf")) {
                // PDFs reopen at the saved chapter index as the page position passed to startRead.
                PdfViewActivity.startRead(panel.activity, path, book.getChapterIndex());
            }
        }
    }

    /**
     * 观察者接口实现，阅读历史数据改变的回调
     */
    @Override
    public final void onDataChanged() {
        // Only posts message 1; reloading the shelf is left to the handler, so this callback
        // returns at once whatever thread it runs on.
        handler.sendEmptyMessage(1);
    }

    /**
     * 设置“书架”控制栏的显隐状态，参数为 true 时隐藏
     */
    public final void setShelfControlVisible(boolean visible) {
        // Safe to call before createView; it simply does nothing until shelfControl is bound.
        if (shelfControl != null) {
            shelfControl.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public final void setUpdateTimes(final HashMap<String, Long> updateTimes) {
        // The map is stored as well, so forms rebuilt by a later loadBookshelf get the same times.
        this.updateTimes = updateTimes;
        for (int i = 0; i < formItems.size(); i++) {
            final FormEntity.StyleForm100 form100 = (FormEntity.StyleForm100)formItems.get(i);
            // A null or empty map clears every form's updateTime; a non-empty map only sets times
            // for ids it contains and leaves the others as they were.
            if (updateTimes != null && updateTimes.size() > 0) {
                if (updateTimes.containsKey(form100.id)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final long unixTime = updateTimes.get(form100.id);
                    // 将秒级时间戳格式化为日期字符串
                    form100.updateTime = sdf.format(new java.sql.Date(unixTime * 1000L));
                }
            } else {
                form100.updateTime = "";
            }
        }
        // Redraws immediately so the new times reach the slots without waiting for another reload.
        refreshPanel();
    }

    /**
     * The listener is told when an online book is opened through openBook.
     */
    public final void setShelfListener(BookshelfListener listener) {
        shelfListener = listener;
    }
}
