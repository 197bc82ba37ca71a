/*
 * Tests drive TextViewerActivity to the end of a book and check the end-of-book panel shown there.
 * Each test gets its own StoreServer, and ApplicationInit.baseUrl points at it. The helpers work
 * together as follows: file and history write books and reading-history rows under the app's
 * storage path; shelfIntent and open start a reader and wait until its text has loaded; toEnd taps
 * pages on until the panel appears; covers and names read back the visible book covers and their
 * titles. Later tests call BookScanTask and RecommendPagerAdapter directly, to check how books are
 * batched and how they are laid out across pages.
 */
package com.qd.smreader.bookread.text;

import static com.qd.smreader.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.smreader.Analytics;
import com.qd.smreader.ApplicationInit;
import com.qd.smreader.Screens;
import com.qd.smreader.bookread.text.model.BookEntry;
import com.qd.smreader.bookshelf.CoverManager;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.push.PushManager;
import com.qd.smreader.zone.push.ChapterPushStore;
import com.qd.smreader.zone.style.view.StyleBookCoverView;
import com.qd.smreaderlib.util.file.PathUtils;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.StoreServer;

/** The end-of-book panel, from the reader at the end of a book, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class EndRecommendTest {
    /**
     * The push test expects the subscription to be recorded under "3", the resid in this action.
     */
    private static final String ONLINE_BOOK_3 = "ndaction:readbook(/Service/Api.ashx?act=5011&resid=3&restype=5)";
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts a fresh server, so subscriptions on the server do not carry over from
        // one test to the next. tearDown stops it.
        server = new StoreServer(0);
        ApplicationInit.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File file(String path, String text) throws Exception {
        // The path is resolved under the app's storage root, as history does, so that history rows
        // and files name the same place. mkdirs creates nested folders such as /books/.hidden.
        File file = new File(PathUtils.getStoragePath(path));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** What BookshelfPanel puts in the intent for a txt book. */
    private static Intent shelfIntent(File book) {
        // A location and offsets of zero open the book at its first page.
        return new Intent(ApplicationInit.appContext, TextViewerActivity.class).putExtra("absolutePath", book.getPath())
                .putExtra("location", 0L).putExtra("sectOffset", 0).putExtra("actualOffset", 0);
    }

    private static TextViewerActivity open(Intent intent) throws InterruptedException {
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // The text is loaded off the main thread. waitFor keeps idling the main looper until
        // loading is over.
        waitFor("book shown", () -> !reader.textView.isLoading());
        return reader;
    }

    /** Turns pages on (taps on the right) until the end of the book shows the panel. */
    private static void toEnd(TextViewerActivity reader) {
        // Each round is a tap, with down and up at the same instant, near the right edge (5 px in,
        // 100 px down), followed by an idle so the page turn runs. The loop gives up after 20
        // taps. The assert after it then fails for a book that needs more pages.
        for (int i = 0; i < 20 && (reader.endRecommend == null || !reader.endRecommend.isShown()); i++) {
            long now = SystemClock.uptimeMillis();
            float x = reader.textView.getWidth() - 5;
            reader.textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
            reader.textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_end_recommend).getVisibility());
    }

    /**
     * Visibility is checked only on each cover itself. Unlike Screens.find, the walk still goes
     * into hidden groups, so a visible cover inside a hidden group is counted. Covers come back in
     * layout order.
     */
    private static List<StyleBookCoverView> covers(View view) {
        List<StyleBookCoverView> found = new ArrayList<>();
        if (view instanceof StyleBookCoverView && view.getVisibility() == View.VISIBLE) {
            found.add((StyleBookCoverView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(covers(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        for (StyleBookCoverView cover : covers(view)) {
            // The title is taken from the cover's second child, which is cast to a TextView. The
            // list keeps the order of covers.
            names.add(((TextView) cover.getChildAt(1)).getText().toString());
        }
        return names;
    }

    /**
     * Writes one reading-history row. The book name is the raw path, while the stored path is
     * resolved the same way file resolves it. The database is opened and closed for each row.
     */
    private static void history(String path, int percent, long readTime) {
        FavoriteBook book = new FavoriteBook();
        book.setAbsolutePath(PathUtils.getStoragePath(path));
        book.setBookName(path);
        book.setPercent(percent);
        book.setReadTime(readTime);
        FavoriteDatabase db = new FavoriteDatabase();
        db.open();
        db.saveEntry(book);
        db.close();
    }

    @Test
    public void panelShowsAtTheEndHidesOnBackAndResetsForTheNextBook() throws Exception {
        ActivityController<TextViewerActivity> controller =
                Robolectric.buildActivity(TextViewerActivity.class, shelfIntent(file("/books/first.txt", "The end is near."))).setup();
        TextViewerActivity reader = controller.get();
        waitFor("first shown", () -> !reader.textView.isLoading());
        toEnd(reader);
        assertEquals(View.GONE, reader.findViewById(R.id.panel_notify_me_by_new_chapter).getVisibility());  // a local book
        // The first back press only hides the panel. The reader stays open.
        reader.onBackPressed();
        assertEquals(View.GONE, reader.findViewById(R.id.layout_end_recommend).getVisibility());
        assertFalse(reader.isFinishing());
        toEnd(reader);
        EndRecommendManager firstPanel = reader.endRecommend;
        reader.findViewById(R.id.btn_tab_recommend).performClick();            // the unread books' cover loader starts
        waitFor("cover loader", () -> firstPanel.bookAdapter != null);
        Thread firstLoader = firstPanel.bookAdapter.loaderThread;

        // The second book is delivered to the same activity through onNewIntent, as when it is
        // opened from the panel. The old panel has to hide, and its cover loader thread has to
        // end.
        controller.newIntent(shelfIntent(file("/books/second.txt", "Another short tale.")));   // opened from the panel
        assertFalse(firstPanel.isShown());
        waitFor("first cover loader ended", () -> !firstLoader.isAlive());
        waitFor("second shown", () -> !reader.textView.isLoading());
        assertEquals("Another short tale.", reader.textView.getText().toString());
        toEnd(reader);
        // Each book gets its own panel object, so nothing from the first book's panel is reused.
        assertNotSame(firstPanel, reader.endRecommend);
        reader.findViewById(R.id.btn_tab_recommend).performClick();            // made anew: the book shown left out, the first found
        // Only "first" is expected. second.txt is the book being shown and is left out, while
        // first.txt has no history row and is found by the file scan.
        waitFor("unread books", () -> reader.endRecommend.bookPager != null && covers(reader.endRecommend.bookPager).size() == 1);
        assertEquals(Arrays.asList("first"), names(reader.endRecommend.bookPager));
        Thread loader = reader.endRecommend.bookAdapter.loaderThread;
        // Two back presses: the first hides the panel, the second finishes the reader.
        reader.onBackPressed();
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // Destroying the reader must also end the cover loader it started.
        controller.pause().stop().destroy();
        waitFor("cover loader ended", () -> !loader.isAlive());
    }

    @Test
    public void guessYouLikeListsTheServersBooksForTheBookAndOpensOne() throws Exception {
        TextViewerActivity reader = open(new Intent(ApplicationInit.appContext, TextViewerActivity.class)
                .putExtra("key_primeval_url", ONLINE_BOOK_3));
        toEnd(reader);
        // The server's recommendations for this book are three titles, in the order asserted
        // below.
        waitFor("recommendations", () -> reader.endRecommend.paperPage != null && covers(reader.endRecommend.paperPage).size() == 3);
        List<StyleBookCoverView> shown = covers(reader.endRecommend.paperPage);
        assertEquals(Arrays.asList("The River Road", "Seven Winters", "The Copper Key"), names(reader.endRecommend.paperPage));
        // Covers count as fetched once each one shows a BitmapDrawable.
        waitFor("covers fetched", () -> shown.stream()
                .allMatch(c -> c.getCoverLayout().getCoverView().getDrawable() instanceof BitmapDrawable));

        // Clicking the second cover, "Seven Winters", must start a new reader for resid 5 and
        // record an event whose code starts with 20023.
        shown.get(1).performClick();
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ndaction:readbook(/Service/Api.ashx?act=5011&resid=5&restype=5)", opened.getStringExtra("key_primeval_url"));
        assertTrue(Analytics.getEvents().stream().anyMatch(e -> e.startsWith("20023 ")));
        // The panel hides only after a delay, so 500 ms of looper time is run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(reader.endRecommend.isShown());
    }

    @Test
    public void aBookReadFromItsStorePageGetsItsOwnGuessesAndPushType() throws Exception {
        ShuCheng shuCheng = Robolectric.buildActivity(ShuCheng.class).setup().get();
        // The store's home screen opens the book page, whose Read button then starts the reader.
        // The reader is opened from the intent ShuCheng started.
        for (String text : new String[] {"Salt and Stone", "Read"}) {                  // the store's book page, its Read button
            Screens.click(shuCheng, text);
        }
        TextViewerActivity reader = open(shadowOf(shuCheng).getNextStartedActivity());
        toEnd(reader);
        waitFor("recommendations", () -> reader.endRecommend.paperPage != null && covers(reader.endRecommend.paperPage).size() == 3);
        assertEquals(Arrays.asList("The River Road", "Seven Winters", "The Copper Key"), names(reader.endRecommend.paperPage));
        assertEquals(5, reader.bookInfo.getResourceType());                           // the type the push switch subscribes
    }

    @Test
    public void unreadBooksListFavouritesThenScannedFilesWithCoversAndOpenOne() throws Exception {
        // The expected list is "unread", then "new". The current book is left out; finished.txt is
        // read to 100%; report.pdf has a history row but no file; manual.pdf, notes.doc, the
        // .hidden folder and /temp are all scanned without being listed.
        File current = file("/books/current.txt", "The last page of this book.");
        history("/books/current.txt", 40, 5);
        file("/books/unread.txt", "Half read.");
        history("/books/unread.txt", 30, 4);
        history("/books/finished.txt", 100, 3);                              // read to the end
        history("/books/report.pdf", 10, 2);                                  // no PDF plugin
        file("/books/new.txt", "Never opened.");
        file("/books/manual.pdf", "%PDF");
        file("/books/notes.doc", "not a book");
        file("/books/.hidden/secret.txt", "hidden folder");
        file("/temp/scratch.txt", "filtered folder");
        TextViewerActivity reader = open(shelfIntent(current));
        toEnd(reader);
        reader.findViewById(R.id.btn_tab_recommend).performClick();
        waitFor("unread books", () -> reader.endRecommend.bookPager != null && reader.endRecommend.bookPager.getAdapter() != null
                && covers(reader.endRecommend.bookPager).size() == 2);
        assertEquals(Arrays.asList("unread", "new"), names(reader.endRecommend.bookPager));

        RecommendPagerAdapter adapter = reader.endRecommend.bookAdapter;
        // Real covers are told apart from the default by reference. The default is whatever bitmap
        // loadCover returns for no book at the adapter's cover size.
        android.graphics.Bitmap defaultCover = CoverManager.getInstance().loadCover(null, null, adapter.coverWidth, adapter.coverHeight);
        waitFor("covers loaded", () -> covers(reader.endRecommend.bookPager).stream().allMatch(c -> {
            android.graphics.drawable.Drawable d = c.getCoverLayout().getCoverView().getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != defaultCover;
        }));

        // Favourites and scanned files open alike, through absolutePath. The clicks must also log
        // an event whose code starts with 20024.
        covers(reader.endRecommend.bookPager).get(0).performClick();             // a favourite opens as the shelf opens it
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PathUtils.getStoragePath("/books/unread.txt"), opened.getStringExtra("absolutePath"));
        covers(reader.endRecommend.bookPager).get(1).performClick();             // and so does a file
        opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(PathUtils.getStoragePath("/books/new.txt"), opened.getStringExtra("absolutePath"));
        assertTrue(Analytics.getEvents().stream().anyMatch(e -> e.startsWith("20024 ")));
    }

    @Test
    public void pushButtonSubscribesAndUnsubscribesAndShowsTheKeptState() throws Exception {
        TextViewerActivity reader = open(new Intent(ApplicationInit.appContext, TextViewerActivity.class)
                .putExtra("key_primeval_url", ONLINE_BOOK_3));
        toEnd(reader);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.panel_notify_me_by_new_chapter).getVisibility());
        View button = reader.findViewById(R.id.btn_push_chapter);
        assertFalse(button.isSelected());
        // The server records subscriptions under this client id.
        String client = PushManager.getClientId();

        button.performClick();
        assertTrue(button.isSelected());                                         // at once, before the answer
        // Subscribing must reach both the server and the local ChapterPushStore.
        waitFor("subscribed", () -> server.subscribed(client, "3") && ChapterPushStore.isSubscribed("3"));
        reader.findViewById(R.id.panel_push_chapter).performClick();             // the label toggles too
        assertFalse(button.isSelected());
        waitFor("unsubscribed", () -> !server.subscribed(client, "3") && !ChapterPushStore.isSubscribed("3"));
        button.performClick();
        waitFor("subscribed again", () -> server.subscribed(client, "3"));

        // A second reader for the same book must start with the button selected, read from the
        // kept state.
        TextViewerActivity again = open(new Intent(ApplicationInit.appContext, TextViewerActivity.class)
                .putExtra("key_primeval_url", ONLINE_BOOK_3));
        toEnd(again);
        View againButton = again.findViewById(R.id.btn_push_chapter);
        assertTrue(againButton.isSelected());                                    // the kept state
        // With the server stopped, the button flips at once. It reverts once the request fails,
        // and the local store is left subscribed.
        server.stop();
        againButton.performClick();                                              // no server: the kept state comes back
        assertFalse(againButton.isSelected());
        waitFor("state kept", againButton::isSelected);
        assertTrue(ChapterPushStore.isSubscribed("3"));
    }

    @Test
    public void scanPublishesItsBooksInBatchesOfEight() throws Exception {
        // 19 files give batches of 8, 8 and 3.
        for (int i = 0; i < 19; i++) {
            file("/batch/book" + i + ".txt", "book " + i);
        }
        List<Integer> sizes = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        // A one-element array, because the anonymous class can only capture effectively final
        // locals.
        boolean[] done = {false};
        new BookScanTask(null, null, -1) {
            @Override
            protected void onBatchLoaded(BookEntry... books) {
                sizes.add(books.length);
                for (BookEntry book : books) {
                    names.add(book.file.getName());
                }
            }

            @Override
            protected void onLoadFinished() {
                done[0] = true;
            }
        }.execute();
        waitFor("scan done", () -> done[0]);
        assertEquals(Arrays.asList(8, 8, 3), sizes);
        // A set of file names, so 19 proves that every file was delivered and none was counted
        // twice.
        assertEquals(19, names.size());
    }

    @Test
    public void pagesHoldTwoStripsOfFourInPortraitAndOneStripOfWhatFitsInLandscape() throws Exception {
        // The reader only serves as the Context the adapters need. Its own book plays no part in
        // this test.
        TextViewerActivity reader = open(shelfIntent(file("/books/split.txt", "Split.")));
        ArrayList<BookEntry> entries = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            entries.add(new BookEntry(null, new File("/shelf/book" + i + ".txt")));
        }
        FavoriteBook shortTitle = new FavoriteBook();                            // a title under 8 characters
        shortTitle.setAbsolutePath("/shelf/short.ndz");
        shortTitle.setBookName("Abc");
        entries.add(new BookEntry(shortTitle, null));

        RecommendPagerAdapter portrait = new RecommendPagerAdapter(reader);
        portrait.setItems(entries);
        // In portrait, 10 entries at 8 per page (two strips of four) give 2 pages. The strips are
        // the page's children 0 and 2.
        assertEquals(2, portrait.getCount());
        LinearLayout page = (LinearLayout) portrait.instantiateItem(new FrameLayout(reader), 0);
        assertEquals(Arrays.asList(4, 4), Arrays.asList(covers(page.getChildAt(0)).size(), covers(page.getChildAt(2)).size()));
        // Page 1 holds the remaining two entries. The second shows "short", from its file name,
        // and not the book name "Abc".
        assertEquals(Arrays.asList("book8", "short"), names((View) portrait.instantiateItem(new FrameLayout(reader), 1)));

        RuntimeEnvironment.setQualifiers("+land");                               // 470 px wide: 6 covers of 60 + 2 * 4 px
        RecommendPagerAdapter landscape = new RecommendPagerAdapter(reader);
        landscape.setItems(entries);
        // In landscape a page is one strip of 6, so 10 entries still give 2 pages.
        assertEquals(2, landscape.getCount());
        page = (LinearLayout) landscape.instantiateItem(new FrameLayout(reader), 0);
        assertEquals(1, page.getChildCount());
        assertEquals(6, covers(page).size());
    }
}
