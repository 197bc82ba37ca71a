/*
 * Drives the book store, hosted in the ShuCheng launcher or in a standalone BookStoreActivity,
 * under Robolectric against a StoreServer that is started fresh for each test. Each test finds
 * views by their text and polls conditions with waitFor. It counts the server's requests per act
 * code, such as 5001 for the first list and 5002 for Ranking. The page and books helpers find the
 * visible StyleLayout and count its rows. The chat tests also start a ChatServer and log reader
 * 1001 in, and stopServer tears all of it down again.
 */
package com.qd.smreader.zone;

import static com.qd.smreader.Screens.drag;
import static com.qd.smreader.Screens.click;
import static com.qd.smreader.Screens.find;
import static com.qd.smreader.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qd.netprotocol.FormEntity;
import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookread.text.TextViewerActivity;
import com.qd.smreader.chat.ChatRoomListActivity;
import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.zone.sessionmanage.SessionManager;
import com.qd.smreader.zone.style.view.StyleLayout;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stubs.ChatServer;
import stubs.StoreServer;

/** The book store as the launcher hosts it, against StoreServer. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {
    /**
     * Some tests replace this mid-test with a new server, so stopServer stops whichever one is
     * current.
     */
    private StoreServer server;
    private ChatServer chat;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL changes on every start and baseUrl
        // has to follow it.
        server = new StoreServer(0);
        ApplicationInit.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Only launchWithTheRoomList sets chat. The client socket is closed before the server
        // stops, and the session ends last.
        if (chat != null) {
            ChatSocket.getInstance().close(false);
            chat.stop();
            SessionManager.logout();
        }
    }

    /**
     * Launches the store with reader 1001 and four others in book 2's room; the room list, opened from the
     * launcher, keeps the reader's rooms.
     */
    private ShuCheng launchWithTheRoomList() throws Exception {
        chat = new ChatServer(0);
        server.setChatServer(chat);
        // Five members join room "2", so book 2's page later reads "5 in the chat room".
        for (long user = 1001; user <= 1005; user++) {
            chat.join("2", user);
        }
        // A message from 1002 leaves reader 1001 one unread message in room "2".
        chat.say("2", 1002, "Hello");
        SessionManager.login("1001");
        ShuCheng shuCheng = launch();
        click(shuCheng, "Chat rooms");
        // Under Robolectric the click only records the intent, so the room list has to be built
        // from it by hand for its rooms to load.
        Intent entry = shadowOf(shuCheng).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ChatRoomListActivity.class, entry).setup().get();
        waitFor("rooms", () -> find(list, "Night Market readers") != null);
        return shuCheng;
    }

    /**
     * Depth-first search in child order that skips any view that is not VISIBLE, together with its
     * subtree, and returns the first StyleLayout it finds, or null.
     */
    private static StyleLayout page(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof StyleLayout) {
            return (StyleLayout) view;
        }
        // The instanceof check is repeated on each pass, so a leaf view ends the loop at once and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            StyleLayout found = page(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static StyleLayout page(Activity activity) {
        return page(activity.getWindow().getDecorView());
    }

    private static int books(StyleLayout page) {
        int count = 0;
        for (FormEntity form : page.getFormData().formList) {
            // Floating forms add no rows, so the first page counts 5 and not 5 plus the floating
            // search view.
            count += form.isFloat ? 0 : form.dataItemList.size();
        }
        return count;
    }

    /**
     * Each poll selects the last item, which pulls in the next page, until at least `books` rows
     * are loaded.
     */
    private static void scrollToEnd(StyleLayout page, int books) throws InterruptedException {
        ListView list = page.getListView();
        waitFor(books + " books", () -> {
            list.setSelection(list.getCount() - 1);
            return books(page) >= books;
        });
    }

    private ShuCheng launch() throws InterruptedException {
        ShuCheng shuCheng = Robolectric.buildActivity(ShuCheng.class).setup().get();
        // "The River Road" is on the first page, so this returns only once that page is on screen.
        waitFor("first page", () -> find(shuCheng, "The River Road") != null);
        return shuCheng;
    }

    @Test
    public void launcherShowsTheStoreTabsAndFirstPage() throws Exception {
        ShuCheng shuCheng = launch();
        ViewGroup tabs = shuCheng.findViewById(R.id.top_table_group);
        // Four tabs, with Search last (index 3) and the first tab selected at launch.
        assertEquals(4, tabs.getChildCount());
        assertEquals("Search", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals("Recommend", ((TextView) shuCheng.findViewById(R.id.name_label)).getText().toString());
        assertNotNull(find(shuCheng, "Shelf"));
        assertNotNull("floating view", find(shuCheng, "Search the store"));
        assertNotNull(find(shuCheng, "Chen Wei · Mystery"));
    }

    @Test
    public void pagesLoadOnScrollingToTheEndUntilTheLastPage() throws Exception {
        ShuCheng shuCheng = launch();
        StyleLayout page = page(shuCheng);
        ListView list = page.getListView();
        // 12 rows take the first page plus two more, hence the 3 requests for act 5001 below.
        scrollToEnd(page, 12);
        // Runs the main looper's pending work, so the footer is in its final state before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.requests(5001));
        assertNull("no more footer after the last page", find(shuCheng, "Loading more"));
        assertNotNull(find(shuCheng, "Search the store"));
    }

    @Test
    @Config(qualifiers = "h590dp") // room for the shelf panel above the store
    public void linksPushPagesAndBackPopsThemInOrderAtTheirPosition() throws Exception {
        ShuCheng shuCheng = launch();
        StyleLayout page = page(shuCheng);
        // Pushes the sign-in page (act 5004, 14 rows) over the first page (5 rows).
        page.loadUrl("/Service/Api.ashx?act=5004");
        waitFor("sign-in page", () -> books(page) == 14);
        ListView list = page.getListView();
        // Position 5 is where the list should return to once the pages pushed over it are popped.
        list.setSelection(5);
        waitFor("scrolled", () -> list.getFirstVisiblePosition() == 5);
        click(shuCheng, "Seven Winters");
        waitFor("book page", () -> find(shuCheng, "More by Ivo Petrov") != null);
        // A newly pushed page opens at the top.
        assertEquals(0, list.getFirstVisiblePosition());
        click(shuCheng, "Northern Lights");
        waitFor("second book", () -> page.getFormData().formList.get(0).title.equals("Northern Lights"));

        // Each back press pops one page in reverse order: second book, first book, the 14-row list
        // at position 5, then the 5-row first page.
        shuCheng.findViewById(R.id.common_back).performClick();
        waitFor("back to the first book", () -> page.getFormData().formList.get(0).title.equals("Seven Winters"));
        shuCheng.findViewById(R.id.common_back).performClick();
        waitFor("back to the list at its position", () -> books(page) == 14 && list.getFirstVisiblePosition() == 5);
        shuCheng.findViewById(R.id.common_back).performClick();
        waitFor("back to the first page", () -> books(page) == 5);
        // back() returns false once no pushed page is left, and the activity keeps running.
        assertFalse("no page left behind", page.back());
        assertFalse(shuCheng.isFinishing());
    }

    @Test
    public void actionHrefsRunAsActions() throws Exception {
        ShuCheng shuCheng = launch();
        click(shuCheng, "Salt and Stone");
        click(shuCheng, "Read");
        Intent read = shadowOf(shuCheng).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        // The action href is passed through the key_primeval_url extra as it stands.
        assertTrue(read.getStringExtra("key_primeval_url").startsWith("ndaction:readbook("));
    }

    @Test
    public void searchTabFiltersByTheKeyword() throws Exception {
        ShuCheng shuCheng = launch();
        click(shuCheng, "Search");
        waitFor("search page", () -> find(shuCheng, "Type a title") != null);
        EditText keyword = shuCheng.findViewById(R.id.search_keyword);
        // The lower-case keyword still finds Chen Wei's books: 3 results, without "The River
        // Road".
        keyword.setText("chen");
        shuCheng.findViewById(R.id.search_button).performClick();
        waitFor("results", () -> find(shuCheng, "3 found") != null);
        assertNotNull(find(shuCheng, "Night Market"));
        assertNotNull(find(shuCheng, "Small Rain"));
        assertNull(find(shuCheng, "The River Road"));
        assertEquals("Search", ((TextView) shuCheng.findViewById(R.id.name_label)).getText().toString());
    }

    @Test
    public void cachedPagesShowFirstAndPullToRefreshAsksTheServer() throws Exception {
        launch();
        // The first launch fills the cache. With the server down, the second launch can pass its
        // wait only by showing the cached first page.
        server.stop();
        ShuCheng second = launch();
        // The new server has a new port, so baseUrl has to be set again for the refresh to reach
        // it.
        server = new StoreServer(0);
        ApplicationInit.baseUrl = server.baseUrl();
        StyleLayout page = page(second);
        drag(page, 50, 600);  // pull to refresh
        // The header is in its refreshing state right after the pull, and it clears when the
        // answer arrives.
        assertTrue(page.isHeaderViewRefresh());
        waitFor("refresh", () -> !page.isHeaderViewRefresh());
        assertTrue(server.requests(5001) >= 1);
        assertNotNull(find(second, "The River Road"));
    }

    @Test
    public void serverDownShowsTheErrorViewAndReloadRecovers() throws Exception {
        ShuCheng shuCheng = launch();
        server.stop();
        // Opening Ranking while the server is down brings up the error view, and Reload after the
        // restart replaces it with the page.
        click(shuCheng, "Ranking");
        waitFor("error view", () -> find(shuCheng, "The page could not be loaded") != null);
        server = new StoreServer(0);
        ApplicationInit.baseUrl = server.baseUrl();
        click(shuCheng, "Reload");
        waitFor("ranking page", () -> find(shuCheng, "Most read") != null);
        assertNull(find(shuCheng, "The page could not be loaded"));
    }

    @Test
    public void signInButtonOpensTheSignInPageAtTheRewardRow() throws Exception {
        ShuCheng shuCheng = launch();
        shuCheng.findViewById(R.id.right_view_hint_layout).performClick();
        // Either text passes, because the page may show its top or already be scrolled to the
        // reward row.
        waitFor("sign-in page", () -> find(shuCheng, "Daily sign-in") != null || find(shuCheng, "Reward an author") != null);
        StyleLayout page = page(shuCheng);
        waitFor("reward row", () -> find(shuCheng, "Reward an author") != null);
        // A first visible position above 0 shows the list was scrolled to the reward row and not
        // left at the top.
        assertTrue(page.getListView().getFirstVisiblePosition() > 0);
    }

    @Test
    public void bookPageShowsTheChatHintOfTheBooksRoom() throws Exception {
        ShuCheng shuCheng = launchWithTheRoomList();
        click(shuCheng, "Night Market");
        // 5 is the member count of room "2", which launchWithTheRoomList fills with readers 1001
        // to 1005.
        waitFor("chat hint", () -> find(shuCheng, "5 in the chat room") != null);
        View dot = shuCheng.findViewById(R.id.chat_hint);
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(shuCheng, "5 in the chat room");
        assertEquals(View.GONE, dot.getVisibility());
        // Opening the room marks its messages read, so the unread count from 1002's message drops
        // to 0.
        assertEquals(0, ChatSocket.loadMessage("2").getUnreadMessageCount());
        // The chat room is started from the application context, so the intent is recorded on the
        // application's shadow, not the activity's.
        Intent started = shadowOf(shuCheng.getApplication()).getNextStartedActivity();
        assertEquals("2", started.getStringExtra("room_id"));
    }

    @Test
    public void standaloneStoreKeysIntentSkinAndSavedTabs() throws Exception {
        ActivityController<BookStoreActivity> controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        BookStoreActivity store = controller.get();
        waitFor("first page", () -> find(store, "The River Road") != null);
        click(store, "Ranking");
        waitFor("ranking", () -> find(store, "Most read") != null);
        // Baseline for act 5002, so the later counts can be checked as exact increments.
        int ranking = server.requests(5002);

        // A new intent refreshes the current tab (Ranking) once: baseline plus 1.
        controller.newIntent(new Intent(store, BookStoreActivity.class));
        waitFor("refresh on new intent", () -> server.requests(5002) == ranking + 1);
        // A theme change reloads the tab again (baseline plus 2) and also asks for act 5001 at
        // least twice by now.
        store.onThemeRefresh(true, false, false);
        waitFor("reload on theme change", () -> server.requests(5002) == ranking + 2 && server.requests(5001) >= 2);

        controller.pause().resume();
        // The recreated activity should reopen tab 1 from its saved state and take the page from
        // the cache.
        BookStoreActivity restored = controller.recreate().get();
        waitFor("restored tab", () -> find(restored, "Most read") != null);
        assertTrue(((ViewGroup) restored.findViewById(R.id.top_table_group)).getChildAt(1).isSelected());
        // The count is still baseline plus 2, so the restore sent no new 5002 request.
        assertEquals("restored from the cache", ranking + 2, server.requests(5002));

        // Menu is consumed. Back returns false yet finishes the activity.
        assertTrue(restored.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        assertFalse(restored.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(restored.isFinishing());
    }

    /** Waits until no pull is at work, then hands what they answered to the screen. */
    private static void waitForPulls() throws InterruptedException {
        // Matches every thread with a frame whose class name starts with DataPullover's name,
        // nested classes included, and waits until none is left.
        waitFor("pulls", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(DataPullover.class.getName()))));
        // Delivers to the screen the results the pulls posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h590dp") // room for the other books by the author
    public void chatHintShowsOnlyOnABookPageWithASavedRoom() throws Exception {
        ShuCheng shuCheng = launchWithTheRoomList();
        StyleLayout page = page(shuCheng);
        click(shuCheng, "Night Market");
        waitFor("chat hint", () -> find(shuCheng, "5 in the chat room") != null);
        // Paper Lanterns has no saved room, so its page must show no chat hint.
        click(shuCheng, "Paper Lanterns");
        waitFor("book page without a room", () -> page.getFormData().formList.get(0).title.equals("Paper Lanterns"));
        assertNull(find(shuCheng, "in the chat room"));
        shuCheng.findViewById(R.id.common_back).performClick();
        waitFor("back to the book with a room", () -> find(shuCheng, "5 in the chat room") != null);
        shuCheng.findViewById(R.id.common_back).performClick();
        waitFor("back to the list", () -> books(page) == 5);
        // Scrolling the list afterwards must not bring back the hint of a book page that was left.
        drag(page.getListView(), 300, 100);  // a scroll of the list
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(shuCheng, "in the chat room"));
    }

    @Test
    public void aNextPageThatComesAfterTheUserLeftItsListIsDropped() throws Exception {
        ShuCheng shuCheng = launch();
        StyleLayout page = page(shuCheng);
        ListView list = page.getListView();
        // The server keeps its answers to act 5001 back until the latch is counted down, so page 2
        // stays pending.
        CountDownLatch release = server.holdBack(5001);
        // The first request was the first page, so a count of 2 means page 2 has been asked for
        // and is held.
        waitFor("page 2 asked for", () -> {
            list.setSelection(list.getCount() - 1);
            return server.requests(5001) == 2;
        });
        // Leaves the list for the sign-in page while page 2 is still held.
        shuCheng.findViewById(R.id.right_view_hint_layout).performClick();
        waitFor("sign-in page", () -> books(page) == 14);
        // Lets page 2 answer only now. After the pulls finish, the sign-in page must still hold
        // just its own 14 rows.
        release.countDown();
        waitForPulls();
        assertEquals("the sign-in page's rows only", 14, books(page));
    }
}
