/*
 * Drives the chat screens under Robolectric against a local `ChatServer`, with `StoreServer`
 * linked to it and serving the app's requests. Before each test, `start` creates both stubs on
 * free ports, seeds two users in room "1", signs in user 1001 and blocks until the zone style
 * config has loaded. `stop` closes the shared `ChatSocket` and logs out so no connection or
 * session reaches the next test. The helpers work on the paused main looper: `click` advances the
 * clock past a one-second click throttle, and `shown` polls until a text appears. Tests read the
 * UI through activity fields such as `messages`, `listView`, `chatEdit` and `sendButton`. They
 * read the server through request counters and membership, and steer it with `hold`, `together`,
 * `advanceClock` and `dropClients`.
 */
package com.qd.smreader.chat;

import static com.qd.smreader.Screens.drag;
import static com.qd.smreader.Screens.waitFor;
import static com.qd.smreader.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.Constants;
import com.qd.smreader.chat.model.ChatHistory;
import com.qd.smreader.chat.model.ChatMessage2;
import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.zone.account.InputPhoneNumberActivity;
import com.qd.smreader.zone.sessionmanage.SessionManager;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stubs.ChatServer;
import stubs.StoreServer;

/** The chat screens against ChatServer and StoreServer (user 1001 "Ann" signed in; room "1" is a book's group). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ChatServer chat;
    private StoreServer store;

    @Before
    public void start() throws Exception {
        chat = new ChatServer(0);
        store = new StoreServer(0);
        // The two stubs are linked before `baseUrl` is published and before any screen makes a
        // request.
        store.setChatServer(chat);
        ApplicationInit.baseUrl = store.baseUrl();
        chat.addUser(1001, "Ann");
        chat.addUser(1002, "Bob");
        chat.join("1", 1001);
        chat.join("1", 1002);
        SessionManager.login("1001");
        // A created but not set-up `ShuCheng` is placed in the static slot; `stop` clears it
        // again.
        ShuCheng.instance = Robolectric.buildActivity(ShuCheng.class).get();
        // A one-element array lets the listener write a flag that the `waitFor` lambda can read.
        boolean[] loaded = new boolean[1];
        StyleViewBuilder.loadConfig(new DataPullover(), true, new DataPullListener() {
            @Override
            public void onPulled(int id, Object data, PullRequest request) {
                loaded[0] = true;
            }

            @Override
            public void onError(int id, int code, PullRequest request) {
            }
        });
        // Tests start only after the config has been pulled; an error callback leaves the flag
        // false, so this wait fails instead.
        waitFor("zone config", () -> loaded[0]);
    }

    @After
    public void stop() throws Exception {
        // The socket is a singleton, so it is closed before the servers stop, leaving the next
        // test to connect afresh.
        ChatSocket.getInstance().close(false);
        chat.stop();
        store.stop();
        SessionManager.logout();
        ShuCheng.instance = null;
    }

    private static TextView shown(Activity activity, String text) throws InterruptedException {
        // Polls until the text appears, then looks it up again so callers can click it or climb to
        // its row.
        waitFor(text, () -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks a second time on a view only after the click throttle's second has passed. */
    private static void click(View view) {
        // Advancing the fake clock 1100 ms puts any earlier click more than a second in the past,
        // so the throttle accepts this one. The `idle()` afterwards runs whatever the click
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down from its top past the refresh threshold and lets go, as a finger does. */
    private static void pullToRefresh(Activity activity) {
        drag(activity.findViewById(R.id.refreshGroup), 50, 300);
    }

    private static void loadMore(ChatRoomActivity room) throws InterruptedException {
        // The load-more header is at the top of the list, so the list is scrolled there first.
        room.listView.setSelection(0);
        click(shown(room, room.getString(R.string.chat_message_load_more)));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ChatRoomActivity room(String id, int type, String name) {
        // `room_type` values used here: 0 for a group room, 1 for a private room, 2 for the
        // read-only announcements room.
        return open(ChatRoomActivity.class, new Intent().putExtra("room_id", id).putExtra("room_type", type)
                .putExtra("room_name", name));
    }

    private static Intent next(Activity activity) {
        // Each call consumes the intent it returns, so consecutive calls yield successive started
        // activities.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void say(String roomId, long userId, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Messages are numbered from 1, so checks can name the oldest and newest by content.
            chat.say(roomId, userId, "message " + i);
        }
    }

    @Test
    public void roomListShowsRoomsAndRefreshes() throws Exception {
        chat.say("1", 1002, "Hello there");
        ShuCheng home = Robolectric.buildActivity(ShuCheng.class).setup().get();
        click(shown(home, home.getString(R.string.home_chat_rooms)));
        ChatRoomListActivity list = open(ChatRoomListActivity.class, next(home));
        shown(list, "The River Road readers");
        shown(list, "Hello there");
        // the book's room is kept for the book page's chat hint
        assertEquals(2, ChatSocket.loadMessage("1").getUserCount());
        // The reader joins room 2 on the server only, so the second room appears only after a
        // refresh.
        chat.join("2", 1001);
        pullToRefresh(list);
        shown(list, "Night Market readers");
    }

    @Test
    public void openingARoomClearsItsBadgeAndStartsTheRoom() throws Exception {
        chat.say("1", 1002, "Unread");
        ChatRoomListActivity list = open(ChatRoomListActivity.class, new Intent());
        // Climbs four parents from the room title to the list row; this depends on the row
        // layout's nesting depth.
        View row = (View) shown(list, "The River Road readers").getParent().getParent().getParent().getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.num).getVisibility());
        ListView listView = list.findViewById(R.id.lv_more);
        listView.performItemClick(row, listView.getPositionForView(row), 0);
        Intent started = next(list);
        assertEquals(ChatRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("room_id"));
        assertEquals(0, started.getIntExtra("room_type", -1));
        // The unread badge becomes `INVISIBLE` as the room starts.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.num).getVisibility());
    }

    @Test
    public void deletingARoomAsksFirstAndLeavesIt() throws Exception {
        ChatRoomListActivity list = open(ChatRoomListActivity.class, new Intent());
        ListView listView = list.findViewById(R.id.lv_more);
        View notices = (View) shown(list, "Announcements").getParent().getParent().getParent().getParent();
        // Calls the long-click listener directly; the announcements room opens no dialog, while
        // the book room asks for confirmation.
        listView.getOnItemLongClickListener().onItemLongClick(listView, notices, listView.getPositionForView(notices), 0);
        assertNull("an undeletable room has no dialog", ShadowAlertDialog.getLatestAlertDialog());
        View row = (View) shown(list, "The River Road readers").getParent().getParent().getParent().getParent();
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, listView.getPositionForView(row), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.chat_list_delete_group), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes user 1001 from the server's room, and the row then disappears from
        // the list.
        waitFor("left the room", () -> !chat.members("1").contains(1001L));
        waitFor("room gone", () -> find(list.getWindow().getDecorView(), "The River Road") == null);
    }

    @Test
    public void roomShowsNewestPageThenLoadsOlderMessages() throws Exception {
        say("1", 1002, 25);
        ChatRoomActivity room = room("1", 0, "River");
        // 25 messages: the first page holds the newest 20 (messages 6 to 25), so index 19 is
        // "message 25". The title adds the member count, giving "River (2)".
        waitFor("newest page", () -> room.messages.size() == 20);
        assertEquals("River (2)", ((TextView) room.findViewById(R.id.name_label)).getText().toString());
        assertEquals("message 25", room.messages.get(19).getContent());
        loadMore(room);
        // Loading more adds the remaining 5, so message 1 comes first, and the header goes away
        // because nothing older is left.
        waitFor("older messages", () -> room.messages.size() == 25);
        assertEquals("message 1", room.messages.get(0).getContent());
        waitFor("no more header", () -> room.listView.getHeaderViewsCount() == 0);
        // pull to refresh at the top loads the newest page anew
        room.listView.setSelection(0);
        // Runs the pending selection before the drag, so the list is at its top when pulled.
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(room);
        // The refresh replaces the list with the newest 20 again and brings the load-more header
        // back.
        waitFor("newest page again", () -> room.messages.size() == 20 && room.listView.getHeaderViewsCount() == 1);
    }

    @Test
    public void sendingShowsTheMessageAndTheServerAcks() throws Exception {
        ChatRoomActivity room = room("1", 0, "River");
        waitFor("input", () -> room.chatEdit.isShown());
        // The send button is enabled only while the input has text.
        assertFalse(room.sendButton.isEnabled());
        room.chatEdit.setText("Good book");
        assertTrue(room.sendButton.isEnabled());
        click(room.sendButton);
        shown(room, "Good book");
        // Exactly one command request reached the server; the ack later sets send state 0 and a
        // positive message id on the same object.
        waitFor("sent", () -> chat.requests("command") == 1);
        ChatMessage2 sent = room.messages.get(room.messages.size() - 1);
        assertEquals("Good book", sent.getContent());
        waitFor("ack", () -> sent.getSendState() == 0 && sent.getMessageId() > 0);
    }

    @Test
    public void emptyAndTooLongMessagesAreRefused() throws Exception {
        ChatRoomActivity room = room("1", 0, "River");
        waitFor("input", () -> room.chatEdit.isShown());
        click(room.sendButton);
        assertEquals(room.getString(R.string.usergrade_sms_send_empty), ShadowToast.getTextOfLatestToast());
        // 1001 characters, one over the 1000 limit. Both the empty send and the over-long send
        // must stop before the server, so the command count stays 0.
        room.chatEdit.setText(new String(new char[1001]).replace('\0', 'a'));
        click(room.sendButton);
        assertEquals("At most 1000 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.requests("command"));
    }

    @Test
    public void unansweredSendFailsAfterFifteenSecondsAndResendSends() throws Exception {
        ChatRoomActivity room = room("1", 0, "River");
        waitFor("input", () -> room.chatEdit.isShown());
        // The server keeps the command unanswered, so the send can only time out.
        chat.hold(true);
        room.chatEdit.setText("Anyone here?");
        click(room.sendButton);
        waitFor("sent", () -> chat.requests("command") == 1);
        // Advances the fake clock 15 seconds to reach the send timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The resend button sits in the failed message's row, two parents up from its text.
        View resend = ((View) shown(room, "Anyone here?").getParent().getParent()).findViewById(R.id.btn_send);
        assertEquals(View.VISIBLE, resend.getVisibility());
        chat.hold(false);
        resend.performClick();
        waitFor("resent and acked", () -> room.messages.get(room.messages.size() - 1).getSendState() == 0);
        // Two commands in total: the unanswered one and the resend.
        assertEquals(2, chat.requests("command"));
    }

    @Test
    public void pushesOfThisRoomShowWithTimeLabelAfterFiveMinutes() throws Exception {
        chat.join("2", 1001);
        ChatRoomActivity room = room("1", 0, "River");
        // Waits until the initial load is over, so later pushes are not mistaken for loaded
        // history.
        waitFor("loaded", () -> room.loadHandler != null && !room.loadHandler.isWaiting());
        chat.say("1", 1002, "First push");
        shown(room, "First push");
        // the next three pushes reach the app in one write
        chat.together(true);
        chat.say("1", 1002, "Right after");
        chat.say("2", 1002, "Another room");
        // 300000 ms is five minutes, enough for the last message to get a time label while "Right
        // after" gets none.
        chat.advanceClock(300000);
        chat.say("1", 1002, "Five minutes on");
        chat.together(false);
        waitFor("pushes", () -> room.messages.size() == 3);
        assertEquals("Five minutes on", room.messages.get(2).getContent());
        assertFalse(room.messages.get(1).isShowTime());
        assertTrue(room.messages.get(2).isShowTime());
    }

    @Test
    public void joiningFromTheRoomNeedsSignIn() throws Exception {
        // Signed out and not a member of room 3, so the room offers the join button instead of the
        // input.
        SessionManager.logout();
        ChatRoomActivity room = room("3", 0, "Salt");
        View join = room.findViewById(R.id.btn_add_group_chat);
        waitFor("join button", () -> join.getVisibility() == View.VISIBLE);
        click(join);
        Intent signIn = next(room);
        assertEquals(InputPhoneNumberActivity.class.getName(), signIn.getComponent().getClassName());
        InputPhoneNumberActivity phone = open(InputPhoneNumberActivity.class, signIn);
        ((TextView) phone.findViewById(R.id.phone_number)).setText("1003");
        phone.findViewById(R.id.btn_phone_ok).performClick();
        assertTrue(phone.isFinishing());
        click(join);
        // the room's answer after the join shows the reader's own join and the input
        shown(room, "1003 joined");
        assertEquals(View.VISIBLE, room.chatEdit.getVisibility());
        assertEquals(Collections.singleton(1003L), chat.members("3"));
    }

    @Test
    public void groupDetailShowsMembersAndJoins() throws Exception {
        ChatRoomActivity room = room("3", 0, "Salt");
        waitFor("loaded", () -> room.findViewById(R.id.btn_add_group_chat).getVisibility() == View.VISIBLE);
        // User 1002 joins after the room loaded; the detail page still lists them.
        chat.join("3", 1002);
        click(room.findViewById(R.id.right_view));
        Intent detailIntent = next(room);
        assertEquals("3", detailIntent.getStringExtra("roomid"));
        ChatMoreDetailActivity detail = open(ChatMoreDetailActivity.class, detailIntent);
        shown(detail, "Bob");
        shown(detail, "Salt and Stone");
        click(shown(detail, detail.getString(R.string.add_group_chat)));
        // Joining from the detail page finishes it and shows the input back in the room.
        waitFor("joined", () -> chat.members("3").contains(1001L) && room.chatEdit.getVisibility() == View.VISIBLE);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void groupDetailOfARoomTheServerRefusesShowsTheErrorPage() throws Exception {
        // The server refuses room 999, so the detail page shows its reload button instead of the
        // loading view.
        ChatMoreDetailActivity detail = open(ChatMoreDetailActivity.class, new Intent().putExtra("title", "Gone")
                .putExtra("roomid", "999").putExtra("type", 0).putExtra("href", Constants.CHAT_MORE_URL + "&resID=999"));
        waitFor("error page", () -> detail.findViewById(R.id.reloadbtn).isShown());
        assertFalse(detail.findViewById(R.id.loadView).isShown());
    }

    @Test
    public void userDetailShowsRoomsAndBooksAndMorePages() throws Exception {
        ChatUserDetailActivity detail = open(ChatUserDetailActivity.class, new Intent().putExtra("user_id", 1002L)
                .putExtra("user_name", "Bob"));
        shown(detail, "The River Road readers");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.private_chat).getVisibility());
        TextView books = shown(detail, "Books");
        click(((View) books.getParent()).findViewById(R.id.right_more));
        Intent more = next(detail);
        // The Books "more" link opens the detail page with type 2.
        assertEquals(2, more.getIntExtra("type", 0));
        ChatMoreDetailActivity page = open(ChatMoreDetailActivity.class, more);
        shown(page, "The River Road");
        click((View) shown(detail, "The River Road readers").getParent());
        Intent enter = next(detail);
        assertEquals("1", enter.getStringExtra("room_id"));

        // Viewing one's own user id hides the private chat button.
        ChatUserDetailActivity self = open(ChatUserDetailActivity.class, new Intent().putExtra("user_id", 1001L));
        assertEquals(View.GONE, self.findViewById(R.id.private_chat).getVisibility());
    }

    @Test
    public void privateChatOpensTheRoomWithTheUser() throws Exception {
        ChatUserDetailActivity detail = open(ChatUserDetailActivity.class, new Intent().putExtra("user_id", 1002L)
                .putExtra("user_name", "Bob"));
        click(detail.findViewById(R.id.private_chat));
        // The detail page finishes once the private room is ready, and starts the room with type
        // 1.
        waitFor("private room", detail::isFinishing);
        Intent enter = next(detail);
        assertEquals(1, enter.getIntExtra("room_type", 0));
        ChatRoomActivity room = open(ChatRoomActivity.class, enter);
        // The new private room is empty, so its empty-state text shows; the first message must
        // still be acked.
        shown(room, room.getString(R.string.chat_none));
        room.chatEdit.setText("Hi Bob");
        click(room.sendButton);
        waitFor("ack", () -> room.messages.size() == 1 && room.messages.get(0).getSendState() == 0);
    }

    @Test
    public void backLeavesTheRoomAndAvatarOpensTheUser() throws Exception {
        chat.say("1", 1002, "Ask me");
        ChatRoomActivity room = room("1", 0, "River");
        TextView message = shown(room, "Ask me");
        View row = (View) message.getParent().getParent().getParent();
        row.findViewById(R.id.other_avatar).performClick();
        Intent user = next(room);
        assertEquals(1002L, user.getLongExtra("user_id", 0));
        // The key event is sent directly; the 300 ms idle lets the delayed finish run before the
        // check.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(room.isFinishing());
        // Leaving sends exactly one leave request.
        waitFor("leave", () -> chat.requests("leave") == 1);
    }

    @Test
    public void avatarInAReadOnlyRoomOpensTheUser() throws Exception {
        chat.say("100", 1002, "Notice");
        // Room 100 opened as type 2 is read-only, yet its avatars still open the user page.
        ChatRoomActivity room = room("100", 2, "Announcements");
        View row = (View) shown(room, "Notice").getParent().getParent().getParent();
        row.findViewById(R.id.other_avatar).performClick();
        assertEquals(1002L, next(room).getLongExtra("user_id", 0));
    }

    @Test
    public void historyKeepsTheNewestFiftyAndIsRestored() throws Exception {
        // 60 messages load in three pages of 20.
        say("1", 1002, 60);
        ChatRoomActivity room = room("1", 0, "River");
        waitFor("newest page", () -> room.messages.size() == 20);
        loadMore(room);
        waitFor("40", () -> room.messages.size() == 40);
        loadMore(room);
        waitFor("60", () -> room.messages.size() == 60);
        room.finish();
        // Closing the room stores only the newest 50 (messages 11 to 60), with `hasMore` set
        // because older ones exist.
        ChatHistory history = ChatSocket.loadHistory("1");
        assertEquals(50, history.getMessages().size());
        assertEquals("message 11", history.getMessages().get(0).getContent());
        assertTrue(history.hasMore());

        chat.stop();
        ChatRoomActivity again = room("1", 0, "River");
        // With the server stopped, the stored 50 messages are already in place when setup returns,
        // with no wait.
        assertEquals(50, again.messages.size());
        shown(again, "message 11");
    }

    @Test
    public void roomListCacheShowsWithoutServer() throws Exception {
        ChatRoomListActivity list = open(ChatRoomListActivity.class, new Intent());
        shown(list, "The River Road readers");
        list.finish();
        chat.stop();
        // Both the server and the socket are gone, so the second list can only show the cached
        // rooms.
        ChatSocket.getInstance().close(false);
        ChatRoomListActivity again = open(ChatRoomListActivity.class, new Intent());
        shown(again, "The River Road readers");
    }

    @Test
    public void reconnectsAfterTheServerDrops() throws Exception {
        ChatRoomListActivity list = open(ChatRoomListActivity.class, new Intent());
        shown(list, "The River Road readers");
        chat.dropClients();
        // After the drop, the socket reports disconnected; the refresh logs in again, making two
        // login requests, and fetches the new room.
        waitFor("disconnected", () -> !ChatSocket.getInstance().isConnected());
        chat.join("2", 1001);
        pullToRefresh(list);
        shown(list, "Night Market readers");
        assertEquals(2, chat.requests("login"));
    }
}
