/*
 * Exercises the launcher's four-slot reading panel and `BookshelfPanel.openBook` under
 * Robolectric, with a local `StoreServer` answering recommendation and book-page requests. Each
 * test writes history rows to `FavoriteDatabase` through `save` and launches `ShuCheng`. It then
 * reads the panel back through `slots`, which encodes every slot as H, R or -, so a whole layout
 * compares as one string such as "HRRR". `startServer` points the static `ApplicationInit.baseUrl`
 * at a fresh server before each test, and `stopServer` shuts it afterwards; tests that switch to
 * an unreachable loopback port make the store offline. The `openBook` tests host the panel on a
 * plain `Activity` and inspect the next started intent instead of running the readers.
 */
package com.qd.smreader.bookshelf;

import static com.qd.smreader.Screens.waitFor;
import static com.qd.smreader.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookread.ndb.ComicActivity;
import com.qd.smreader.bookread.ndz.NdzReader;
import com.qd.smreader.bookread.pdf.view.PdfViewActivity;
import com.qd.smreader.bookread.text.TextViewerActivity;
import com.qd.smreader.bookread.umd.UMDContents;
import com.qd.smreader.bookread.vipimage.VipImage;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreaderlib.util.file.PathUtils;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StoreServer;

/** The bookshelf panel as the launcher shows it above the store, against StoreServer. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfPanelTest {
    /**
     * The three arrays are indexed in parallel by slot number 0 to 3: `SLOTS` holds each slot's
     * layout, `HINTS` its badge image and `COVERS` its cover image. `slots` and `coverPixel`
     * depend on that alignment.
     */
    private static final int[] SLOTS = {R.id.read0_layout, R.id.read1_layout, R.id.read2_layout, R.id.read3_layout};
    private static final int[] HINTS = {R.id.read_hint0, R.id.read_hint1, R.id.read_hint2, R.id.read_hint3};
    private static final int[] COVERS = {R.id.read_cover0, R.id.read_cover1, R.id.read_cover2, R.id.read_cover3};
    private StoreServer server;
    /**
     * Folder under the app's files directory where `save` creates book files; every history row
     * written by the tests points into it.
     */
    private File books;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so the address has to be read back from
        // `baseUrl()` rather than fixed.
        server = new StoreServer(0);
        // Request URLs are built from this static field, so it must be set before any activity
        // launches. Being static, a value set by an earlier test would otherwise carry over.
        ApplicationInit.baseUrl = server.baseUrl();
        books = new File(ApplicationInit.appContext.getFilesDir(), "books");
        books.mkdirs();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Searches the whole window's decor view rather than only the content view; callers treat a
     * null result as the text not being shown yet.
     */
    private static TextView shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** A history row for a file under books (created unless missing), read at readTime. */
    private FavoriteBook save(String name, String bookId, long readTime, boolean missing) throws Exception {
        // The file is created empty unless `missing` is true. This lets a history row point at a
        // path that does not exist, which is how the missing-file toast is reached.
        File file = new File(books, name);
        if (!missing) {
            new FileOutputStream(file).close();
        }
        FavoriteBook book = new FavoriteBook();
        book.setAbsolutePath(file.getAbsolutePath());
        book.setBookName(name);
        book.setBookId(bookId);
        book.setReadTime(readTime);
        // Fixed reading position values that the first test expects back as the intent extras 120,
        // 3 and 7.
        book.setLocation(120);
        book.setSectOffset(3);
        book.setActualOffset(7);
        // Each call opens and closes its own database handle. Tests that save while `ShuCheng` is
        // running wait for the panel to reload on its own.
        FavoriteDatabase db = new FavoriteDatabase();
        db.open();
        db.saveEntry(book);
        db.close();
        // Returned so callers can change fields such as the net URL or chapter, then save again or
        // pass it to `openBook`.
        return book;
    }

    /** Each slot: H history, R recommendation, - hidden; the container hidden gives "". */
    private static String slots(Activity activity) {
        // A hidden container yields "", which is what a launch with no history and no reachable
        // store expects.
        if (activity.findViewById(R.id.container).getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            ImageView hint = (ImageView) activity.findViewById(HINTS[i]);
            // A visible slot whose hint is hidden, or whose hint comes from `read_hint_last`,
            // counts as history (H); any other hint counts as a recommendation (R); a hidden slot
            // is "-". For example, one history book beside three recommendations reads "HRRR".
            s.append(activity.findViewById(SLOTS[i]).getVisibility() != View.VISIBLE ? "-"
                    : hint.getVisibility() != View.VISIBLE
                    || shadowOf(hint.getDrawable()).getCreatedFromResId() == R.drawable.read_hint_last ? "H" : "R");
        }
        return s.toString();
    }

    private static int coverPixel(Activity activity, int slot) {
        Drawable cover = ((ImageView) activity.findViewById(COVERS[slot])).getDrawable();
        // Returns 0 until the cover is a decoded bitmap, so a `waitFor` on `coverPixel` keeps
        // polling.
        if (!(cover instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) cover).getBitmap();
        // Samples the middle column, two pixels from the top; the mask drops the alpha byte so
        // only RGB is compared.
        return bitmap.getPixel(bitmap.getWidth() / 2, 2) & 0xFFFFFF;
    }

    private ShuCheng launch(String expectedSlots) throws InterruptedException {
        // `setup()` takes the activity through create, start and resume. The panel fills in later,
        // after the server answers, so `waitFor` polls `slots` until it matches and names the
        // expected string on failure.
        ShuCheng shuCheng = Robolectric.buildActivity(ShuCheng.class).setup().get();
        waitFor("slots " + expectedSlots, () -> slots(shuCheng).equals(expectedSlots));
        return shuCheng;
    }

    /** Under the native graphics of the start command, as on a device, a local book's cover decodes from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsHistoryThenRecommendationsAndOpensBoth() throws Exception {
        // Id "2" is one of the store's recommended books, so the panel must leave it out of the
        // recommendations.
        save("Night.txt", "2", 100, false);
        ShuCheng shuCheng = launch("HRRR");
        // At least one request of kind 1021 reached the server; `>=` allows the panel to ask more
        // than once.
        assertTrue(server.requests(1021) >= 1);
        // Book 2 is in the history, so the recommendations are books 1, 3 and 4, with their covers.
        waitFor("covers", () -> coverPixel(shuCheng, 1) == 0x3F7FBF && coverPixel(shuCheng, 2) == 0xBF7F3F
                && coverPixel(shuCheng, 3) == 0x3FBF7F);
        // Slot 0 holds the local history book, and its cover must also end up as a bitmap.
        assertTrue(((ImageView) shuCheng.findViewById(R.id.read_cover0)).getDrawable() instanceof BitmapDrawable);

        // Clicking a history slot starts the viewer for its ending (.txt here) with the saved
        // reading position as extras; `location` is read as a long.
        shuCheng.findViewById(R.id.read0_layout).performClick();
        Intent reader = shadowOf(shuCheng).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(new File(books, "Night.txt").getAbsolutePath(), reader.getStringExtra("absolutePath"));
        assertEquals(120, reader.getLongExtra("location", 0));
        assertEquals(3, reader.getIntExtra("sectOffset", 0));
        assertEquals(7, reader.getIntExtra("actualOffset", 0));

        // A recommendation runs its href: the book's page in the store below.
        shuCheng.findViewById(R.id.read1_layout).performClick();
        // The book page is shown inside `ShuCheng` rather than in a new activity, and exactly one
        // request of kind 5010 fetched it.
        waitFor("book 1's page", () -> shown(shuCheng, "Ana Lima · Adventure") != null);
        assertEquals(1, server.requests(5010));
    }

    @Test
    public void aStoreBookReadFromTheShelfKeepsItsIdSoItIsNotRecommendedToo() throws Exception {
        // Ids 1, 2 and 3 remove three of the four recommended books, leaving one, so the layout is
        // "HHHR".
        save("a.txt", "1", 10, false);
        save("b.txt", "2", 20, false);
        save("c.txt", "3", 30, false);                                          // as the reader's download saves a store book
        ShuCheng shuCheng = launch("HHHR");
        shuCheng.findViewById(R.id.read0_layout).performClick();
        Intent intent = shadowOf(shuCheng).getNextStartedActivity();
        // Gives the empty book file some text so the reader has something to display.
        Files.write(new File(intent.getStringExtra("absolutePath")).toPath(), "A tale".getBytes());
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        waitFor("book shown", () -> shown(reader, "A tale") != null);
        reader.findViewById(R.id.top_back).performClick();
        assertTrue(reader.isFinishing());
        // Relaunching after reading and backing out gives the same layout, so the history row
        // still carries id "3" and that book is still not recommended.
        launch("HHHR");
    }

    @Test
    public void broadcastStripAndOnlineHistoryBooksOpenInTheStoreAndTheAnswerIsCached() throws Exception {
        // No local file exists; the row is saved again after `setNetUrl`, so the stored entry
        // carries the store URL.
        FavoriteBook online = save("online-7", "7", 100, true);
        online.setNetUrl("/Service/Api.ashx?act=5010&id=7");
        FavoriteDatabase db = new FavoriteDatabase();
        db.open();
        db.saveEntry(online);
        db.close();
        ShuCheng shuCheng = launch("HRRR");
        waitFor("store", () -> shown(shuCheng, "The River Road") != null);
        waitFor("strip", () -> shown(shuCheng, "Mystery: 2 books") != null);
        shown(shuCheng, "Mystery: 2 books").performClick();
        waitFor("category page", () -> shown(shuCheng, "A House of Moths") != null);

        // The online history slot opens its store page in place rather than starting a reader.
        shuCheng.findViewById(R.id.read0_layout).performClick();
        waitFor("book 7's page", () -> shown(shuCheng, "Tom Avery · Science Fiction") != null);

        // With the server gone, the cached answer still gives the recommendations.
        ApplicationInit.baseUrl = "http://127.0.0.1:1";
        launch("HRRR");
    }

    @Test
    public void slotsSplitHistoryAndRecommendationsAndReloadOnChange() throws Exception {
        // Offline with an empty history: no history and no recommendations, so the container is
        // hidden and `slots` gives "".
        ApplicationInit.baseUrl = "http://127.0.0.1:1";
        ShuCheng offline = launch("");
        save("a.txt", "5", 10, false);
        // One history book and no recommendations: the unused slots are hidden, not filled.
        waitFor("reload", () -> slots(offline).equals("H---"));
        offline.finish();

        ApplicationInit.baseUrl = server.baseUrl();
        ShuCheng shuCheng = launch("HRRR");
        save("b.txt", "6", 20, false);
        save("c.txt", "7", 30, false);
        // Three history books and four recommendations: two of each.
        waitFor("2 + 2", () -> slots(shuCheng).equals("HHRR"));
        save("d.txt", "1", 40, false);
        save("e.txt", "2", 50, false);
        save("f.txt", "3", 60, false);
        // Books 1 to 3 are in the history now, so one recommendation is left: history fills three slots.
        waitFor("3 + 1", () -> slots(shuCheng).equals("HHHR"));
        // A file with no extension and a null id leaves the layout unchanged.
        save("no-extension", null, 70, false);
        waitFor("a book without extension", () -> slots(shuCheng).equals("HHHR"));
    }

    @Test
    public void sortPopupHighlightsTheTypeAndARowStoresItsType() throws Exception {
        // No history, so all four slots are recommendations.
        ShuCheng shuCheng = launch("RRRR");
        shuCheng.findViewById(R.id.shelf_control).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        int green = shuCheng.getResources().getColor(R.color.common_green_selected);
        // With the default sort setting, the read-time row is highlighted green and the exit row
        // is hidden.
        assertEquals(green, ((TextView) content.findViewById(R.id.sortbyreadtime_tv)).getCurrentTextColor());
        assertEquals(View.GONE, content.findViewById(R.id.exitApp_layout).getVisibility());

        // Choosing a row stores its sort type in `SettingManager` and dismisses the popup.
        // Reopening recolours the rows: the name row turns green and the read-time row turns
        // white.
        content.findViewById(R.id.sortbyname_layout).performClick();
        assertEquals(SettingManager.SORT_BY_NAME, SettingManager.getInstance().getSortType());
        assertFalse(popup.isShowing());
        shuCheng.findViewById(R.id.shelf_control).performClick();
        assertEquals(green, ((TextView) content.findViewById(R.id.sortbyname_tv)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) content.findViewById(R.id.sortbyreadtime_tv)).getCurrentTextColor());
        // A second press on the control while the popup is open closes it.
        shuCheng.findViewById(R.id.shelf_control).performClick();
        assertFalse(popup.isShowing());

        // With the build model set to "mx3", the popup shows an exit row, and clicking it finishes
        // the activity.
        ShadowBuild.setModel("mx3");
        ShuCheng meizu = launch("RRRR");
        meizu.findViewById(R.id.shelf_control).performClick();
        View exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.exitApp_layout);
        assertEquals("Exit SM Reader", ((TextView) exit.findViewById(R.id.exitApp_tv)).getText().toString());
        exit.performClick();
        assertTrue(meizu.isFinishing());
    }

    @Test
    public void eachEndingStartsItsViewer() throws Exception {
        // A plain `Activity` is enough to host the panel; `createView` must run before `openBook`.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookshelfPanel panel = new BookshelfPanel(activity);
        panel.createView();
        // Pairs each file ending with the viewer class it must start. ".HTML" is upper case, so
        // matching ignores case.
        String[][] viewers = {{".txt", TextViewerActivity.class.getName()}, {".HTML", TextViewerActivity.class.getName()},
                {".htm", TextViewerActivity.class.getName()}, {".chm", TextViewerActivity.class.getName()},
                {".epub", TextViewerActivity.class.getName()}, {".ndb", TextViewerActivity.class.getName()},
                {".umd", UMDContents.class.getName()}, {".cbz", ComicActivity.class.getName()},
                {".cbr", ComicActivity.class.getName()}, {".pdf", PdfViewActivity.class.getName()},
                {".ndz", NdzReader.class.getName()}, {".png", VipImage.class.getName()}};
        for (String[] viewer : viewers) {
            BookshelfPanel.openBook(panel, save("book" + viewer[0], null, 1, false));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The ending is passed as the failure message, so a mismatch names the file type.
            assertEquals(viewer[0], viewer[1], intent.getComponent().getClassName());
            assertEquals(new File(books, "book" + viewer[0]).getAbsolutePath(),
                    viewer[0].startsWith(".cb") ? intent.getData().getPath() : intent.getStringExtra("absolutePath"));
        }
        save("a.jpg", null, 1, false);
        BookshelfPanel.openBook(panel, save("book.png", null, 1, false));
        // The image viewer receives the folder's images, a.jpg then book.png; the other books
        // saved into the same folder by the loop are left out of `fileList`.
        assertEquals(Arrays.asList(new File(books, "a.jpg").getAbsolutePath(), new File(books, "book.png").getAbsolutePath()),
                shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("fileList"));

        // A name with no ending, or a file that no longer exists, starts nothing; the missing file
        // also posts a toast, which is why it is polled for.
        BookshelfPanel.openBook(panel, save("no-extension", null, 1, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        BookshelfPanel.openBook(panel, save("gone.txt", null, 1, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitFor("toast", () -> "The book's file is missing".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void zipChapterOpensAtItsPlaceInTheNameOrderAndRarChapterIsExtracted() throws Exception {
        FavoriteBook book = save("stories.zip", null, 1, false);
        File zip = new File(books, "stories.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are written out of name order, so their zip indexes are c.txt 0, b.png 1,
            // dir/ 2, a.html 3 and notes.doc 4. Directory entries get no bytes; files hold their
            // own name as content.
            for (String name : new String[] {"c.txt", "b.png", "dir/", "a.html", "notes.doc"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
                out.closeEntry();
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookshelfPanel panel = new BookshelfPanel(activity);
        panel.createView();
        book.setChapterName("c.txt");
        book.setChapterIndex(0);
        BookshelfPanel.openBook(panel, book);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), text.getComponent().getClassName());
        // Trace: the directory and the .doc entry are dropped, and the rest are sorted by name
        // into a.html, b.png, c.txt. `compressEntryIdList` carries their zip indexes 3, 1, 0, and
        // c.txt sits at position 2.
        assertEquals(2, text.getIntExtra("filePosition", -1));
        assertEquals(Arrays.asList("a.html", "b.png", "c.txt"), text.getStringArrayListExtra("filePathList"));
        assertEquals(Arrays.asList("3", "1", "0"), text.getStringArrayListExtra("compressEntryIdList"));
        assertEquals(zip.getAbsolutePath(), text.getStringExtra("compressFileAbsolutePath"));

        book.setChapterName("b.png");
        book.setChapterIndex(1);
        BookshelfPanel.openBook(panel, book);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipImage.class.getName(), image.getComponent().getClassName());
        // The image chapter goes to the image viewer at position 1. Its entry is extracted to the
        // temp folder, where the file content is its own name.
        assertEquals(1, image.getIntExtra("filePosition", -1));
        assertEquals("b.png", new String(java.nio.file.Files.readAllBytes(
                new File(PathUtils.getStoragePath("/temp/b.png")).toPath())));

        // A chapter of a RAR book is extracted, then opens in its viewer.
        File rar = new File(books, "stories.rar");
        // `save` creates an empty file, which `writeStoredRar` then overwrites with the archive.
        FavoriteBook rarBook = save("stories.rar", null, 1, false);
        writeStoredRar(rar, "ch1.txt", "chapter one".getBytes());
        rarBook.setChapterName("ch1.txt");
        BookshelfPanel.openBook(panel, rarBook);
        // The RAR chapter is extracted before its viewer starts, so the test polls.
        // `peekNextStartedActivity` leaves the intent in place for the `getNextStartedActivity`
        // call that follows.
        waitFor("rar chapter", () -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(TextViewerActivity.class.getName());
        });
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("rar chapter read", () -> shown(reader, "chapter one") != null);

        // A zip book with no chapter name starts nothing.
        book.setChapterName(null);
        BookshelfPanel.openBook(panel, book);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A RAR 4 archive holding one stored (uncompressed) file. */
    private static void writeStoredRar(File file, String name, byte[] data) throws Exception {
        // The header buffer holds 32 fixed bytes plus the name, written little-endian, with the
        // CRC32 of the data in it. The assumption is that each name character is one byte.
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(32 + name.length()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        head.put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + name.length())).putInt(data.length)
                .putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x21000000).put((byte) 20)
                .put((byte) 0x30).putShort((short) name.length()).putInt(0x20).put(name.getBytes());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The seven leading bytes are written raw. Three blocks follow through `writeBlock`,
            // with the stored data written unchanged right after the file-header block.
            out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
            writeBlock(out, new byte[] {0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0});
            // Only the filled part of the buffer is written.
            writeBlock(out, Arrays.copyOfRange(head.array(), 0, head.position()));
            out.write(data);
            writeBlock(out, new byte[] {0x7B, 0, 0x40, 7, 0});
        }
    }

    /** A block: the low 16 bits of the CRC32 of the rest, then the rest. */
    private static void writeBlock(FileOutputStream out, byte[] rest) throws Exception {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(rest);
        // Low byte first, then the next byte: the checksum's low 16 bits in little-endian order.
        out.write(new byte[] {(byte) crc.getValue(), (byte) (crc.getValue() >> 8)});
        out.write(rest);
    }
}
