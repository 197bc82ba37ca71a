/*
 * Drives TextViewerActivity under Robolectric with intents shaped like the bookshelf's. The books
 * are txt, zip, epub and other files written under the storage path, and the tests check paging,
 * chapter moves, the catalog, settings, day and night, read-aloud, comments, download, search,
 * damaged archives and the file filters. The helpers build the text, files, archives and intents,
 * and open() builds the activity and waits until loading stops. tap() and click() dispatch input
 * and then idle the main looper, so posted work runs before the asserts. historyRow() reads
 * FavoriteDatabase back to check what closing the reader stored.
 */
package com.qd.smreader.bookread.text;

import static com.qd.smreader.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qd.smreader.Analytics;
import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookread.text.textpanel.TextPanelView;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreader.zone.comment.CommentState;
import com.qd.smreaderlib.util.file.PathUtils;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StoreServer;

/** The text reader's jobs, started with the intents the shelf builds, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextReaderTest {
    /**
     * Assigned only by the download test; every other test leaves it null, hence the null check on
     * teardown.
     */
    private StoreServer server;

    @After
    public void tearDown() {
        // CommentState is static and outlives the test. The comment test leaves it set to editing,
        // and a later test's Back would then ask first instead of finishing.
        CommentState.setEditing(false);
        if (server != null) {
            server.stop();
        }
    }

    /** Lines of ten numbered words. */
    private static String numbered(int words) {
        // Each word is "w" plus its index. A space follows it, except after every tenth word (i %
        // 10 == 9), which ends its line. Word lengths grow with the digit count, so numbered(1000)
        // is 30 + 90·4 + 900·5 = 4890 characters.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < words; i++) {
            text.append("w").append(i).append(i % 10 == 9 ? '\n' : ' ');
        }
        return text.toString();
    }

    private static File file(String name, String text) throws Exception {
        // Parent folders are made because the books folder may not exist yet. Files.write replaces
        // an older file of the same name.
        File file = new File(PathUtils.getStoragePath("/books/" + name));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** What BookshelfPanel puts in the intent for a txt, html, chm or epub book of the history. */
    private static Intent shelfIntent(File book, long location, int chapterIndex) {
        // The location goes in twice, as the long "location" and as the int "actualOffset".
        // sectOffset is always 0.
        return new Intent(ApplicationInit.appContext, TextViewerActivity.class).putExtra("absolutePath", book.getPath())
                .putExtra("location", location).putExtra("sectOffset", 0).putExtra("actualOffset", (int) location)
                .putExtra("chapterIndex", chapterIndex);
    }

    /** An archive of the entries {name, text}, in that order. */
    private static File archive(String name, String[][] entries) throws Exception {
        // file() supplies the path and its folder. The stream then rewrites the file, so entry
        // indexes follow the array order.
        File file = file(name, "");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** A zip of a.txt, b.html, c.txt and a picture, and the shelf's intent for its entry chapterIndex. */
    private static Intent zipIntent(int chapterIndex, String chapterName) throws Exception {
        // Entry order c.txt 0, a.txt 1, pic.png 2, b.html 3. compressEntryIdList maps each sorted
        // list name to its entry: a.txt→1, b.html→3, c.txt→0, pic.png→2. So zipIntent(3, "b.html")
        // opens b.html, and filePosition 1 is b.html's place in the list.
        File zip = archive("stories.zip", new String[][] {{"c.txt", "Third tale"}, {"a.txt", "First tale"}, {"pic.png", "x"},
                {"b.html", "<html><body><p>Second <b>tale</b></p></body></html>"}});
        Intent intent = shelfIntent(zip, 0, chapterIndex).putExtra("chapterName", chapterName).putExtra("from", "RARBrowser")
                .putStringArrayListExtra("filePathList", new ArrayList<>(Arrays.asList("a.txt", "b.html", "c.txt", "pic.png")))
                .putStringArrayListExtra("fileList", new ArrayList<>(Arrays.asList("a.txt", "b.html", "c.txt", "pic.png")))
                .putStringArrayListExtra("compressEntryIdList", new ArrayList<>(Arrays.asList("1", "3", "0", "2")))
                .putExtra("filePosition", 1).putExtra("compressFileAbsolutePath", zip.getPath());
        return intent;
    }

    private static TextViewerActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume. The wait also ends on finishing, because a book
        // that fails to load closes the reader instead.
        TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        waitFor("book shown", () -> !activity.textView.isLoading() || activity.isFinishing());
        return activity;
    }

    private static void click(TextViewerActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, such as dialogs, toasts and page loads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(TextViewerActivity activity) {
        return ((TextView) activity.findViewById(R.id.name_label)).getText().toString();
    }

    private static void tap(View view, float x) {
        // Down and up share one time and y = 100, so only x matters. The tests tap near the right
        // edge to turn on and near the left edge to turn back.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history row of path: {percent, location, chapter name, chapter index}. */
    private static Object[] historyRow(String path) {
        // Cursor columns used: 0 path, 3 percent, 5 location, 8 chapter name, 9 chapter index. The
        // finally block closes the cursor and database even on the early return.
        FavoriteDatabase db = new FavoriteDatabase();
        db.open();
        Cursor c = db.query(false);
        try {
            while (c.moveToNext()) {
                if (c.getString(0).equals(path)) {
                    return new Object[] {c.getInt(3), c.getLong(5), c.getString(8), c.getInt(9)};
                }
            }
            return null;
        } finally {
            FavoriteDatabase.closeCursor(c);
            db.close();
        }
    }

    /**
     * With 4890 characters the book spans several pages. Opening at 700 must show the page holding
     * offset 700, and that page's text is exactly that slice of the file.
     */
    @Test
    public void txtOpensAtItsLocationReadsOnAndTheHistoryKeepsPositionAndPercent() throws Exception {
        String text = numbered(1000);
        File book = file("novel.txt", text);
        TextViewerActivity reader = open(shelfIntent(book, 700, 0));
        long start = reader.textView.getPageStartOffset();
        long end = reader.textView.getReadOffset();
        assertTrue(start <= 700 && 700 < end);
        assertEquals(text.substring((int) start, (int) end), reader.textView.getText().toString());
        // The title drops the file extension.
        assertEquals("novel", title(reader));

        tap(reader.textView, reader.textView.getWidth() - 5);                  // the right side turns on
        assertEquals(end, reader.textView.getPageStartOffset());
        float progress = reader.textPanelListener.getProgress();
        // Progress is the read offset as a percent of the length, rounded to two decimals. If the
        // read offset were 1234 of 4890, then 1234·10000/4890 = 2523.5, which rounds to 2524 and
        // gives 25.24.
        assertEquals(Math.round(reader.textView.getReadOffset() * 10000f / text.length()) / 100f, progress, 0f);

        // Leaving stores the percent cut to an int, the start of the page then shown, the full
        // file name and chapter 0.
        click(reader, R.id.top_back);
        assertTrue(reader.isFinishing());
        Object[] row = historyRow(book.getPath());
        assertEquals(Arrays.asList((int) progress, end, "novel.txt", 0), Arrays.asList(row));

        // Reopening at the stored location shows the second page. Turning back lands on the first
        // page's start, so backward paging finds the same boundary.
        TextViewerActivity again = open(shelfIntent(book, (Long) row[1], 0));     // as the shelf reopens it
        assertEquals(end, again.textView.getPageStartOffset());
        tap(again.textView, 5);                                                   // the left side turns back
        assertEquals(start, again.textView.getPageStartOffset());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageEndsAtTheLastLineThatFitsAndTheNextPageStartsThere() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // The text has 40 long paragraphs that wrap, then 120 short lines.
            text.append("他说：“我们走吧。”她没有回答，只是看着窗外的雨。");               // a paragraph that wraps
        }
        for (int i = 0; i < 60; i++) {
            text.append("\n“走。”\n“不。”");                                         // short dialogue lines
        }
        TextViewerActivity reader = open(shelfIntent(file("dialogue.txt", text.toString()), 0, 0));
        TextPanelView page = reader.textView;
        click(reader, R.id.b_menu_setting_btn);
        long end = page.getReadOffset();
        // The size change lays the pages out again, so the same page now ends earlier.
        reader.settingDialog.findViewById(R.id.setting_size_up).performClick();   // larger text: the pages are laid out again
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getReadOffset() < end);
        // This is the height left for text inside the compound padding.
        int height = page.getHeight() - page.getCompoundPaddingTop() - page.getCompoundPaddingBottom();
        StringBuilder shown = new StringBuilder();
        while (true) {
            // Each page starts where the text shown so far ends, so no character is skipped or
            // repeated between pages.
            assertEquals(shown.length(), page.getPageStartOffset());
            Layout lines = page.getLayout();
            assertTrue(lines.getLineBottom(lines.getLineForOffset(page.length() - 1)) <= height);  // the last line shows whole
            shown.append(page.getText());
            // The loop stops at the page that reads to the end. Joined, the pages must equal the
            // book.
            if (page.getReadOffset() == text.length()) {
                break;
            }
            tap(page, page.getWidth() - 5);
        }
        assertEquals(text.toString(), shown.toString());
    }

    @Test
    public void zipChaptersGoBackAndOnWithAToastAtEitherEnd() throws Exception {
        // Entry 3 is b.html. The html is shown as its text without tags, and trim() drops
        // whitespace around it.
        TextViewerActivity reader = open(zipIntent(3, "b.html"));
        assertEquals("b.html", title(reader));
        assertEquals("Second tale", reader.textView.getText().toString().trim());

        // Next follows the list order a, b, c. After c.txt it gives the last-chapter toast, even
        // though pic.png follows in the list, so the picture is no chapter.
        click(reader, R.id.b_menu_next_btn);
        waitFor("c.txt", () -> "Third tale".equals(reader.textView.getText().toString()));
        click(reader, R.id.b_menu_next_btn);
        assertEquals(reader.getString(R.string.last_chapter), ShadowToast.getTextOfLatestToast());

        // Previous walks back through b.html to a.txt, and one more press at the start toasts
        // first_chapter.
        click(reader, R.id.b_menu_pre_btn);
        waitFor("b.html", () -> "b.html".equals(title(reader)));
        click(reader, R.id.b_menu_pre_btn);
        waitFor("a.txt", () -> "First tale".equals(reader.textView.getText().toString()));
        click(reader, R.id.b_menu_pre_btn);
        assertEquals(reader.getString(R.string.first_chapter), ShadowToast.getTextOfLatestToast());
        assertTrue(Analytics.getEvents().contains("20009 文本阅读_下一篇"));

        reader.exitReader();
        // The stored chapter is the last one shown, a.txt, with its entry index 1 rather than its
        // list position 0.
        Object[] row = historyRow(PathUtils.getStoragePath("/books/stories.zip"));
        assertEquals(Arrays.asList("a.txt", 1), Arrays.asList(row[2], row[3]));
    }

    @Test
    public void epubCatalogListsTheChaptersAndOpensThePickedOne() throws Exception {
        // Entries: mimetype 0, one.xhtml 1, style.css 2, two.xhtml 3, three.html 4. The chapter
        // index therefore counts every entry, not just the pages.
        File epub = archive("tales.epub", new String[][] {{"mimetype", "application/epub+zip"}, {"OPS/one.xhtml", "<p>One</p>"},
                {"OPS/style.css", "p {}"}, {"OPS/two.xhtml", "<p>Two</p>"}, {"OPS/three.html", "<p>Three</p>"}});
        TextViewerActivity reader = open(shelfIntent(epub, 0, 3));               // entry 3 is two.xhtml
        assertEquals("Two", reader.textView.getText().toString().trim());

        click(reader, R.id.b_menu_catalog_btn);
        AlertDialog catalog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the three xhtml and html entries are listed; mimetype and the stylesheet are left
        // out.
        assertEquals(3, catalog.getListView().getAdapter().getCount());
        assertEquals("OPS/three.html", catalog.getListView().getAdapter().getItem(2));
        shadowOf(catalog).clickOnItem(2);
        waitFor("three.html", () -> "Three".equals(reader.textView.getText().toString().trim()));
        reader.exitReader();
        // Picking three.html stores its name and its entry index 4.
        assertEquals(Arrays.asList("OPS/three.html", 4), Arrays.asList(historyRow(epub.getPath())[2], historyRow(epub.getPath())[3]));
    }

    @Test
    public void settingsChangeSizeTypefaceSchemeProgressAndReset() throws Exception {
        String text = numbered(2000);
        TextViewerActivity reader = open(shelfIntent(file("settings.txt", text), 0, 0));
        click(reader, R.id.b_menu_setting_btn);
        assertTrue(reader.settingDialog.isShowing());
        // The dialog spans the whole window width, and the reset button and the progress text are
        // laid out with a height, so they show.
        assertEquals(reader.getWindow().getDecorView().getWidth(), reader.settingDialog.getWindow().getDecorView().getWidth());
        assertTrue(reader.settingDialog.findViewById(R.id.setting_reset).getHeight() > 0);
        assertTrue(reader.settingDialog.findViewById(R.id.setting_progress_text).getHeight() > 0);
        float size = reader.textView.getTextSize();

        reader.settingDialog.findViewById(R.id.setting_size_up).performClick();
        assertTrue(reader.textView.getTextSize() > size);
        reader.settingDialog.findViewById(R.id.setting_font).performClick();
        assertEquals(Typeface.SERIF, reader.textView.getTypeface());
        int day = ((ColorDrawable) reader.textView.getBackground()).getColor();
        reader.settingDialog.findViewById(R.id.setting_scheme).performClick();
        assertFalse(day == ((ColorDrawable) reader.textView.getBackground()).getColor());

        SeekBar progress = (SeekBar) reader.settingDialog.findViewById(R.id.setting_progress);
        // The bar counts hundredths of a percent. setProgress() by itself starts no tracking
        // callback, so the stop is called by hand to jump.
        progress.setProgress(5000);                                              // 50.00 %
        reader.settingDialog.onStopTrackingTouch(progress);
        // After the jump, the shown page holds the book's middle offset.
        assertTrue(reader.textView.getPageStartOffset() <= text.length() / 2 && text.length() / 2 < reader.textView.getReadOffset());

        // Reset brings back the size, the default typeface and the day colour, and it also stores
        // the default size in SettingManager.
        reader.settingDialog.findViewById(R.id.setting_reset).performClick();
        assertEquals(size, reader.textView.getTextSize(), 0f);
        assertEquals(Typeface.DEFAULT, reader.textView.getTypeface());
        assertEquals(day, ((ColorDrawable) reader.textView.getBackground()).getColor());
        assertEquals(SettingManager.DEFAULT_TEXT_SIZE, SettingManager.getInstance().getTextSize());
    }

    @Test
    public void dayNightSwitchesTheThemeModeAndThePageColours() throws Exception {
        TextViewerActivity reader = open(shelfIntent(file("night.txt", "A night tale"), 0, 0));
        int day = ((ColorDrawable) reader.textView.getBackground()).getColor();
        // The button flips SettingManager's day mode and paints the page with the fixed night
        // colour. A second press brings back the earlier day colour.
        click(reader, R.id.b_menu_day_btn);
        assertFalse(SettingManager.getInstance().isDayMode());
        assertEquals(0xFF121212, ((ColorDrawable) reader.textView.getBackground()).getColor());
        click(reader, R.id.b_menu_day_btn);
        assertTrue(SettingManager.getInstance().isDayMode());
        assertEquals(day, ((ColorDrawable) reader.textView.getBackground()).getColor());
    }

    @Test
    public void readAloudSpeaksThePage() throws Exception {
        TextViewerActivity reader = open(shelfIntent(file("aloud.txt", "Read me aloud, please."), 0, 0));
        click(reader, R.id.b_menu_play_btn);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never starts on its own, so success is reported by hand. Speaking
        // begins only after that.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);      // the engine is ready
        assertEquals("Read me aloud, please.", shadowOf(speech).getLastSpokenText());
        // While it speaks, the listening panel is shown.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.LinearLayoutListener).getVisibility());
    }

    @Test
    public void exitAsksFirstWhileACommentIsWrittenAndCommentOpensTheCommentScreen() throws Exception {
        File book = file("comment.txt", "A tale to comment on");
        TextViewerActivity reader = open(shelfIntent(book, 0, 0));
        // Comment starts CommentActivity. It is checked by class name.
        click(reader, R.id.b_menu_comment_btn);
        assertEquals("com.qd.smreader.bookread.text.CommentActivity",
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // While a comment is being written, Back does not finish the reader. It asks with
        // dialog_leave_comment, and only the positive button leaves.
        CommentState.setEditing(true);
        reader.onBackPressed();                                                  // Back as top_back
        assertFalse(reader.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.dialog_leave_comment), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        // The whole tale fits on one page, so its read offset is the end and the stored percent is
        // 100.
        assertEquals(100, historyRow(book.getPath())[0]);
    }

    @Test
    public void downloadSavesTheOnlineBookAfterAskingOnAMobileNetwork() throws Exception {
        server = new StoreServer(0);
        ApplicationInit.baseUrl = server.baseUrl();
        ConnectivityManager manager = (ConnectivityManager) ApplicationInit.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network makes the download ask before it saves.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(ApplicationInit.appContext, TextViewerActivity.class)
                .putExtra("key_primeval_url", "ndaction:readbook(/Service/Api.ashx?act=5011&resid=3&restype=5)");
        TextViewerActivity reader = open(intent);
        assertTrue(reader.textView.getText().toString().startsWith("Salt and Stone\nby Ana Lima"));
        assertFalse(reader.isLocalBook());

        reader.menuWindow.getContentView().findViewById(R.id.txt_download).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.dialog_download_mobile), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The book is saved under the download folder, named by its title.
        File saved = new File(PathUtils.getStoragePath("/download/Salt and Stone.txt"));
        waitFor("saved", () -> reader.getString(R.string.download_done).equals(ShadowToast.getTextOfLatestToast()));
        // The file holds the loaded content. It also gets a history row at 0 percent, and act 5011
        // reached the server twice, across the opening and the download.
        assertEquals(reader.textView.getContent(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(0, historyRow(saved.getPath())[0]);
        assertEquals(2, server.requests(5011));
    }

    @Test
    public void searchRefusesBadKeywordsAndGoesToEachNextMatch() throws Exception {
        // numbered(300) is 1390 characters, so the first "apple" is at 1390, the second at 1390 +
        // 6 + 1390 = 2786, and "苹果" at 2792.
        String text = numbered(300) + "apple " + numbered(300) + "apple 苹果 " + numbered(10);
        TextViewerActivity reader = open(shelfIntent(file("search.txt", text), 0, 0));
        // The right button shows the menu. Its search item closes the menu and shows the search
        // panel.
        click(reader, R.id.btn_right);                                           // the menu with search
        assertTrue(reader.menuWindow.isShowing());
        reader.menuWindow.getContentView().findViewById(R.id.txt_booksearch).performClick();
        assertFalse(reader.menuWindow.isShowing());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.search_panel).getVisibility());

        for (String[] bad : new String[][] {{"app le", "keywordError"}, {"applesauce1", "keywordLone"}, {"a-b", "keywordError"}}) {
            // The toasts are reset so an earlier toast cannot pass the assert. Each refused
            // keyword gets its own message and leaves textSearcher null, so no search starts.
            ShadowToast.reset();
            reader.searchInput.setText(bad[0]);
            click(reader, R.id.search_start_button);
            int message = bad[1].equals("keywordError") ? R.string.keywordError : R.string.keywordLone;
            assertEquals(reader.getString(message), ShadowToast.getTextOfLatestToast());
            assertNull(reader.textSearcher);
        }
        // An empty keyword starts nothing, and no message is checked for it.
        reader.searchInput.setText("");
        click(reader, R.id.search_start_button);
        assertNull(reader.textSearcher);

        int first = text.indexOf("apple");
        int second = text.indexOf("apple", first + 1);
        reader.searchInput.setText("apple");
        click(reader, R.id.search_start_button);
        waitFor("first match", () -> highlighted(reader) == first);
        // Pressing start again with the same keyword goes on from the current match instead of
        // starting over.
        click(reader, R.id.search_start_button);                                 // the same keyword goes on
        waitFor("second match", () -> highlighted(reader) == second);
        // A new keyword searches again and finds the Chinese word too.
        reader.searchInput.setText("苹果");
        click(reader, R.id.search_start_button);
        waitFor("chinese keyword", () -> highlighted(reader) == text.indexOf("苹果"));
    }

    /** The book offset of the highlighted match on the page, or -1. */
    private static long highlighted(TextViewerActivity reader) {
        CharSequence page = reader.textView.getText();
        if (page instanceof Spanned) {
            BackgroundColorSpan[] spans = ((Spanned) page).getSpans(0, page.length(), BackgroundColorSpan.class);
            // Only a single highlight counts. Its start on the page plus the page's start gives
            // the book offset. With none or several, -1 keeps waitFor polling.
            if (spans.length == 1) {
                return reader.textView.getPageStartOffset() + ((Spanned) page).getSpanStart(spans[0]);
            }
        }
        return -1;
    }

    @Test
    public void damagedArchivesShowTheirErrorAndClose() throws Exception {
        // Each file holds plain text, so each parser fails.
        String[][] cases = {{"broken.zip", "unzip_fail"}, {"broken.epub", "epub_parser_fail"}, {"broken.chm", "chm_parser_fail"}};
        int[] messages = {R.string.unzip_fail, R.string.epub_parser_fail, R.string.chm_parser_fail};
        for (int i = 0; i < cases.length; i++) {
            File book = file(cases[i][0], "not an archive");
            Intent intent = shelfIntent(book, 0, 0);
            if (i == 0) {
                // The zip case needs the archive extras of zipIntent, with both paths pointed at
                // the broken file.
                intent = zipIntent(1, "a.txt").putExtra("absolutePath", book.getPath())
                        .putExtra("compressFileAbsolutePath", book.getPath());
            }
            TextViewerActivity reader = open(intent);
            // open() returns on finishing, so each reader must close itself and toast its own
            // error.
            assertTrue(cases[i][0], reader.isFinishing());
            assertEquals(reader.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fileFiltersTakeTextAndHtmlOnly() throws Exception {
        TextViewerActivity reader = open(shelfIntent(file("filters.txt", "x"), 0, 0));
        File dir = new File(PathUtils.getStoragePath("/filters"));
        // The folder named like a text file must be refused, so the filter tests more than the
        // name.
        new File(dir, "folder.txt").mkdirs();
        for (String name : new String[] {"a.TXT", "b.htm", "c.html", "d.png", "e.epub"}) {
            Files.write(new File(dir, name).toPath(), new byte[] {1});
        }
        // listFiles() gives no fixed order, so the names are sorted before the compare.
        File[] texts = dir.listFiles(new TextFileFilter(reader));
        Arrays.sort(texts);
        assertEquals(Arrays.asList("a.TXT", "b.htm", "c.html"),
                Arrays.asList(texts[0].getName(), texts[1].getName(), texts[2].getName()));
        assertEquals(3, texts.length);
        ViewerNameFilter names = new ViewerNameFilter(reader);
        // Entry names match case-insensitively, with any folder prefix, and xhtml counts as a
        // page. A bare "txt" without a dot is refused.
        assertTrue(names.accept(new ZipEntry("OPS/ch1.XHTML")));
        assertTrue(names.accept(new ZipEntry("dir/B.Txt")));
        assertFalse(names.accept(new ZipEntry("cover.jpg")));
        assertFalse(names.accept(new ZipEntry("txt")));
    }
}
