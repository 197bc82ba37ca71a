package com.qd.smreader.bookread.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qd.smreader.bookread.text.textpanel.TextPanelView;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.download.RequestMethod;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreader.setting.view.dialog.ReadSettingDialog;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.util.style.ViewStyler;
import com.qd.smreaderlib.search.TextSearcher;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlib.util.file.PathUtils;
import com.qd.smreaderlt.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The text reader. It opens "absolutePath" (a txt or html file; a zip, epub or chm whose text/HTML
 * entries are its chapters, the zip's chapter named by "chapterIndex"/"chapterName") at "location",
 * or an online book ("key_primeval_url", its text fetched from the content server), shows it page by
 * page, and writes the position and percent of a local book to the reading history.
 */
public class TextViewerActivity extends ViewerActivity implements TextPanelView.OnTapListener {
    /** The content server's action that answers an online book's text. */
    private static final String BOOK_TEXT_URL = "/Service/Api.ashx?act=5011&resid=";

    MenuPanel floatPanel;
    BookInfo bookInfo;
    String resourceId;
    Object recommendData;
    /** The book: its file, or the online book's source url. */
    String bookSource;
    /** The plain text file of the chapter shown, which the search reads. */
    String bookPath;
    PopupWindow menuWindow;
    TextPanelView textView;
    TextPanelListener textPanelListener;
    ReadSettingDialog settingDialog;
    boolean searchHighlighted;
    String searchKeyword;
    int searchState;
    EditText searchInput;
    boolean forceNewSearch;
    long searchStartOffset;
    long searchOrigin;
    TextSearcher textSearcher;
    boolean searching;
    TextReader textReader;
    Handler handler;
    /** The end-of-book panel of the book shown, made when its end is first reached. */
    EndRecommendManager endRecommend;

    final ArrayList<Chapter> chapters = new ArrayList<Chapter>();
    int chapterIndex;
    /** The archive that holds the chapters, or null for a single file. */
    private String archivePath;
    private String bookName;
    private MenuClickListener menuListener;
    private ReadMenuHelper readMenuHelper;
    private TextToSpeech speech;
    private boolean speechReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_viewer);
        textView = (TextPanelView) findViewById(R.id.text_view);
        textView.setOnTapListener(this);
        textPanelListener = new TextPanelListener(this);
        menuListener = new MenuClickListener(this);
        for (int id : new int[] {R.id.b_menu_pre_btn, R.id.b_menu_next_btn, R.id.b_menu_catalog_btn, R.id.b_menu_setting_btn,
                R.id.b_menu_day_btn, R.id.b_menu_play_btn, R.id.b_menu_comment_btn, R.id.top_back}) {
            findViewById(id).setOnClickListener(menuListener);
        }
        View more = getLayoutInflater().inflate(R.layout.text_viewer_more, null);
        more.findViewById(R.id.txt_download).setOnClickListener(menuListener);
        more.findViewById(R.id.txt_booksearch).setOnClickListener(menuListener);
        menuWindow = new PopupWindow(more, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(0xFFEEEEEE));
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow.showAsDropDown(view);
            }
        });
        searchInput = (EditText) findViewById(R.id.keyword_text);
        findViewById(R.id.search_start_button).setOnClickListener(new SearchButtonListener(this));
        readMenuHelper = new ReadMenuHelper(this);
        readMenuHelper.applyThemeIfChanged();
        readMenuHelper.setupListenPanel();
        floatPanel = new MenuPanel();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 114: a chapter's progress was asked for; its name is shown in the title bar.
                if (msg.what == 114 && msg.obj instanceof Chapter) {
                    ((TextView) findViewById(R.id.name_label)).setText(((Chapter) msg.obj).getName());
                }
            }
        };
        applyScheme();
        load(getIntent());
    }

    /** Reads the book on a background thread and shows it; a book that cannot be read closes the reader. */
    private void load(final Intent intent) {
        bookSource = intent.getStringExtra("absolutePath");
        final String url = intent.getStringExtra("key_primeval_url");
        if (bookSource == null && url != null) {
            bookSource = url;
            String action = extractActionUrl(url.toLowerCase(Locale.ROOT));
            resourceId = extractResId(action);
            bookInfo = new BookInfo(resourceId, (int) parseNumber(param(action, "restype")));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int index = isLocalBook() ? listChapters(intent) : listOnlineChapter();
                    final String text = readChapter(index);
                    final long location = intent.getLongExtra("location", 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showChapter(index, text, location);
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.error(e);
                    // An archive that cannot be read: -2 epub, -3 chm, -1 any other; 0 closes without a toast.
                    String ext = extension(archivePath);
                    viewerHandler.sendEmptyMessage(".epub".equals(ext) ? -2 : ".chm".equals(ext) ? -3 : archivePath != null ? -1 : 0);
                }
            }
        }).start();
    }

    /** Fills the chapters of the local book and answers the index of the one to open. */
    private int listChapters(Intent intent) throws IOException {
        String compressPath = intent.getStringExtra("compressFileAbsolutePath");
        String ext = extension(bookSource);
        bookName = new File(bookSource).getName().replaceFirst("\\.[^.]*$", "");
        if (compressPath == null && !".zip".equals(ext) && !".epub".equals(ext) && !".chm".equals(ext)) {
            chapters.add(new Chapter(new File(bookSource).getName(), null, 0));
            return 0;
        }
        archivePath = compressPath != null ? compressPath : bookSource;
        int wanted = intent.getIntExtra("chapterIndex", 0);
        ArrayList<String> names = intent.getStringArrayListExtra("filePathList");
        ArrayList<String> ids = intent.getStringArrayListExtra("compressEntryIdList");
        if (names != null && ids != null && names.size() == ids.size()) {
            // The shelf's list of the archive's entries (sorted by name): its text ones are the chapters.
            for (int i = 0; i < names.size(); i++) {
                if (isSupportedFile(names.get(i))) {
                    chapters.add(new Chapter(names.get(i), names.get(i), Integer.parseInt(ids.get(i))));
                }
            }
        } else {
            try (ZipFile zip = new ZipFile(archivePath)) {
                ViewerNameFilter filter = new ViewerNameFilter(this);
                int i = 0;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); i++) {
                    ZipEntry entry = e.nextElement();
                    if (!entry.isDirectory() && filter.accept(entry)) {
                        chapters.add(new Chapter(entry.getName(), entry.getName(), i));
                    }
                }
            }
        }
        // The chapter is the entry of index chapterIndex (what savePosition stores), or of name chapterName.
        String chapterName = intent.getStringExtra("chapterName");
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getEntryId() == wanted || chapters.get(i).getEntryName().equals(chapterName)) {
                return i;
            }
        }
        return 0;
    }

    /** The online book's one chapter: its text is fetched when read. */
    private int listOnlineChapter() {
        chapters.add(new Chapter(resourceId, null, 0));
        return 0;
    }

    /** Reads chapter index as plain text into the chapter's text file (bookPath), and answers the text. */
    private String readChapter(int index) throws Exception {
        Chapter chapter = chapters.get(index);
        String text;
        String name;
        if (!isLocalBook()) {
            JSONObject book = fetchOnlineBook();
            bookName = book.getString("name");
            text = book.getString("text");
            name = "online.txt";
        } else if (chapter.getEntryName() == null) {
            name = bookSource;
            if (matchesFileEnding(bookSource.toLowerCase(Locale.ROOT), new int[] {R.array.fileEndingText})) {
                bookPath = bookSource;
                return new TextReader(bookSource).getText();
            }
            text = new String(Files.readAllBytes(new File(bookSource).toPath()), StandardCharsets.UTF_8);
        } else {
            name = chapter.getEntryName();
            try (ZipFile zip = new ZipFile(archivePath)) {
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    throw new IOException(name + " not in " + archivePath);
                }
                text = new String(readAll(zip.getInputStream(entry)), StandardCharsets.UTF_8);
            }
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        if (matchesFileEnding(lowerName, new int[] {R.array.fileEndingHTML}) || lowerName.endsWith(".xhtml")) {
            text = Html.fromHtml(text).toString();
        }
        File file = new File(PathUtils.getStoragePath("/temp/reader/chapter.txt"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        bookPath = file.getPath();
        return text;
    }

    private JSONObject fetchOnlineBook() throws Exception {
        try (InputStream in = DownloadNetworkUtil.create(RequestMethod.get).openStream(UrlUtil.buildUrl(BOOK_TEXT_URL + resourceId))) {
            JSONObject book = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            if (book.optInt("resultState") != 10000) {
                throw new IOException("no text for " + resourceId);
            }
            return book;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void showChapter(int index, String text, long location) {
        chapterIndex = index;
        Chapter chapter = chapters.get(index);
        chapter.setEndOffset(text.length());
        textReader = new TextReader(bookPath);
        textPanelListener.currentChapter = chapter;
        textPanelListener.nextChapter = index + 1 < chapters.size() ? chapters.get(index + 1) : null;
        forceNewSearch = true;
        textView.setContent(text, location);
        ((TextView) findViewById(R.id.name_label)).setText(chapters.size() > 1 ? chapter.getName() : bookName);
    }

    /** Opens chapter index at location (its last page with toEnd), reading it in the background. */
    private void openChapter(final int index, final long location, final boolean toEnd) {
        textView.setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = readChapter(index);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showChapter(index, text, toEnd ? text.length() : location);
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.error(e);
                    viewerHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    @Override
    public void onTap(int area) {
        if (textView.isLoading()) {
            return;
        }
        if (floatPanel.isShown() || area == TextPanelView.TAP_MIDDLE) {
            if (floatPanel.isShown()) {
                floatPanel.hide();
            } else {
                floatPanel.show();
            }
        } else if (area == TextPanelView.TAP_RIGHT) {
            if (!textView.nextPage()) {
                gotoNextChapter(false, true, 0, true, false);
            }
        } else if (!textView.previousPage()) {
            gotoPreviousChapter(true, true, false);
        }
    }

    /** The chapter before: at its last page with toEnd; a toast at the first chapter with showToast. */
    void gotoPreviousChapter(boolean toEnd, boolean fromPaging, boolean showToast) {
        if (chapterIndex > 0) {
            openChapter(chapterIndex - 1, 0, toEnd);
        } else if (showToast) {
            Toast.makeText(this, R.string.first_chapter, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chapter after, at offset (its end with toEnd); at the end of the book a toast with showToast.
     * fromPaging and keepMenu tell where the call comes from; they change nothing here.
     */
    void gotoNextChapter(boolean toEnd, boolean fromPaging, int offset, boolean keepMenu, boolean showToast) {
        if (chapterIndex + 1 < chapters.size()) {
            openChapter(chapterIndex + 1, offset, toEnd);
        } else {
            if (showToast) {
                Toast.makeText(this, R.string.last_chapter, Toast.LENGTH_SHORT).show();
            }
            // The end of the text: the end-of-book panel (recommendations, unread books, chapter push).
            if (endRecommend == null) {
                endRecommend = new EndRecommendManager(this);
            }
            endRecommend.show(-1);
        }
    }

    /** The chapters as a list; picking one opens it. */
    void showCatalog() {
        String[] names = new String[chapters.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = chapters.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.catalog_title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openChapter(which, 0, false);
            }
        }).show();
    }

    void switchDayNight() {
        SettingManager settings = SettingManager.getInstance();
        settings.setThemeMode(settings.isDayMode() ? SettingManager.THEME_NIGHT : SettingManager.THEME_DAY);
        if (readMenuHelper.applyThemeIfChanged()) {
            readMenuHelper.setupListenPanel();
        }
        applyScheme();
    }

    /** The text's colour scheme, and the menu's colours for the theme mode. */
    void applyScheme() {
        textView.applyScheme();
        ViewStyler.getInstance().apply(findViewById(R.id.main_menu));
        ViewStyler.getInstance().apply(findViewById(R.id.topBar));
    }

    /** Shows the listen panel and speaks the page aloud. */
    void startReadAloud() {
        findViewById(R.id.LinearLayoutListener).setVisibility(View.VISIBLE);
        ((SeekBar) findViewById(R.id.listen_progress_seekBar)).setProgress(Math.round(textPanelListener.getProgress()));
        ((TextView) findViewById(R.id.TextViewPercent)).setText(String.format(Locale.ROOT, "%.2f%%", textPanelListener.getProgress()));
        if (speech == null) {
            speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    speechReady = status == TextToSpeech.SUCCESS;
                    if (speechReady) {
                        speakPage();
                    }
                }
            });
        } else if (speechReady) {
            speakPage();
        }
    }

    private void speakPage() {
        speech.speak(textView.getPageText(), TextToSpeech.QUEUE_FLUSH, null, "page");
    }

    /** Opens the comment screen for this book. */
    void showComment() {
        startActivity(new Intent().setClassName(this, "com.qd.smreader.bookread.text.CommentActivity")
                .putExtra("resId", resourceId).putExtra("absolutePath", bookSource));
    }

    /** Saves the position and leaves. */
    void exitReader() {
        savePosition();
        finish();
    }

    /** Saves the online book's text to local storage and adds it to the reading history. */
    void startDownload() {
        if (isLocalBook()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject book = fetchOnlineBook();
                    File file = new File(PathUtils.getStoragePath("/download/" + book.getString("name") + ".txt"));
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), book.getString("text").getBytes(StandardCharsets.UTF_8));
                    FavoriteBook entry = new FavoriteBook();
                    entry.setAbsolutePath(file.getPath());
                    entry.setBookName(book.getString("name"));
                    entry.setReadTime(System.currentTimeMillis());
                    entry.setBookId(resourceId);
                    saveEntry(entry);
                    ToastUtil.show(R.string.download_done);
                } catch (Exception e) {
                    ErrorLogger.error(e);
                    ToastUtil.show(R.string.download_fail);
                }
            }
        }).start();
    }

    void showBookSearch() {
        floatPanel.hide();
        findViewById(R.id.search_panel).setVisibility(View.VISIBLE);
        searchInput.requestFocus();
    }

    /** Closes the search bar; a highlight left on the page makes the next search start afresh. */
    private void hideBookSearch() {
        findViewById(R.id.search_panel).setVisibility(View.GONE);
        searchHighlighted = searchState == 1;
        CacheStore.hideKeyboard(searchInput);
    }

    void prepareSearch() {
        floatPanel.hide();
    }

    void clearSearchResult() {
        textView.clearSelection();
        textView.clearSearchHighlight();
    }

    /** Looks for the next match of searchKeyword in the background and shows its page highlighted. */
    void startSearch() {
        searchHighlighted = false;
        textView.setBusy(true);
        final String keyword = searchKeyword;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long found = textSearcher.next(keyword);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setBusy(false);
                        searching = false;
                        if (found >= 0) {
                            searchState = 1;
                            textView.highlight(found, keyword.length());
                        } else {
                            searchState = 2;
                            Toast.makeText(TextViewerActivity.this, R.string.search_none, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    void onSearchSubmitted() {
        searchInput.clearFocus();
    }

    /** Goes to per percent of the chapter shown. */
    void jumpToProgress(float per) {
        try {
            textView.goTo((long) (textReader.getLength() * per / 100));
        } catch (IOException e) {
            ErrorLogger.error(e);
        }
    }

    /** The book's percent read: the chapter's progress, counted over the chapters of an archive. */
    int getPercent() {
        float per = textPanelListener.getProgress();
        return (int) ((chapterIndex * 100f + per) / Math.max(1, chapters.size()));
    }

    /** Writes the local book's position and percent to the reading history. */
    void savePosition() {
        if (!isLocalBook() || textReader == null || textView.isLoading()) {
            return;
        }
        Chapter chapter = chapters.get(chapterIndex);
        FavoriteBook book = new FavoriteBook();
        book.setAbsolutePath(bookSource);
        book.setBookName(bookName);
        book.setReadTime(System.currentTimeMillis());
        book.setPercent(getPercent());
        book.setLocation(textView.getPageStartOffset());
        book.setActualOffset((int) textView.getPageStartOffset());
        book.setChapterName(chapter.getEntryName() != null ? chapter.getEntryName() : chapter.getName());
        book.setChapterIndex(archivePath != null ? chapter.getEntryId() : 0);
        saveEntry(book);
    }

    private static void saveEntry(FavoriteBook book) {
        FavoriteDatabase db = new FavoriteDatabase();
        try {
            if (db.open()) {
                db.saveEntry(book);
            }
        } finally {
            db.close();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        int message;
        DialogInterface.OnClickListener go;
        if (id == 460) {
            message = R.string.dialog_leave_comment;
            go = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitReader();
                }
            };
        } else if (id == 461 || id == 462) {
            message = id == 461 ? R.string.dialog_download_mobile : R.string.dialog_download_comment;
            go = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            };
        } else {
            return super.onCreateDialog(id);
        }
        return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.dialog_ok, go)
                .setNegativeButton(R.string.dialog_cancel, null).create();
    }

    @Override
    public void onBackPressed() {
        if (endRecommend != null && endRecommend.isShown()) {
            endRecommend.hide();
        } else if (findViewById(R.id.search_panel).getVisibility() == View.VISIBLE) {
            hideBookSearch();
        } else if (floatPanel.isShown()) {
            floatPanel.hide();
        } else {
            menuListener.onClick(findViewById(R.id.top_back));
        }
    }

    /**
     * The next book, opened from the end-of-book panel, reads in this reader (singleTop): the book
     * read so far keeps its place, and the panel is reset and made anew for the new book.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        savePosition();
        if (endRecommend != null) {
            endRecommend.reset();
            endRecommend = null;
        }
        setIntent(intent);
        chapters.clear();
        archivePath = null;
        bookInfo = null;
        resourceId = null;
        textView.setLoading(true);
        load(intent);
    }

    @Override
    protected void onPause() {
        savePosition();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (speech != null) {
            speech.shutdown();
        }
        if (endRecommend != null) {
            endRecommend.reset();
        }
        super.onDestroy();
    }

    boolean isLocalBook() {
        return bookInfo == null;
    }

    boolean hasExtension(String ext) {
        return bookSource != null && bookSource.toLowerCase(Locale.ROOT).endsWith(ext);
    }

    /** The url inside "ndaction:name(url)", or url itself when it is no action. */
    static String extractActionUrl(String url) {
        if (url != null && url.startsWith("ndaction:") && url.indexOf('(') > 0 && url.endsWith(")")) {
            return url.substring(url.indexOf('(') + 1, url.length() - 1);
        }
        return url;
    }

    /** The "resid" of an action url, the url itself when it is only a number, else "". */
    static String extractResId(String actionUrl) {
        String resId = param(actionUrl, "resid");
        if (resId != null) {
            return resId;
        }
        return actionUrl != null && actionUrl.matches("\\d+") ? actionUrl : "";
    }

    private static String param(String url, String name) {
        if (url == null) {
            return null;
        }
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static long parseNumber(String value) {
        return value != null && value.matches("\\d+") ? Long.parseLong(value) : 0;
    }

    private static String extension(String path) {
        return path == null || path.lastIndexOf('.') < 0 ? "" : path.substring(path.lastIndexOf('.')).toLowerCase(Locale.ROOT);
    }

    /** The online book's resource id and type. */
    static final class BookInfo {
        private final String resourceId;
        private final int resourceType;

        BookInfo(String resourceId, int resourceType) {
            this.resourceId = resourceId;
            this.resourceType = resourceType;
        }

        String getResourceId() {
            return resourceId;
        }

        int getResourceType() {
            return resourceType;
        }
    }

    /** The menu over the page: the top bar and the bottom menu. */
    final class MenuPanel {
        boolean isShown() {
            return findViewById(R.id.main_menu).getVisibility() == View.VISIBLE;
        }

        void show() {
            findViewById(R.id.topBar).setVisibility(View.VISIBLE);
            findViewById(R.id.main_menu).setVisibility(View.VISIBLE);
            textView.setMenuShow(true);
        }

        void hide() {
            findViewById(R.id.topBar).setVisibility(View.GONE);
            findViewById(R.id.main_menu).setVisibility(View.GONE);
            textView.setMenuShow(false);
        }
    }
}
