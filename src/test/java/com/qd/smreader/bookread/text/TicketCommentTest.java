/*
 * Tests month-ticket voting in TicketActivity and comments in CommentActivity against a
 * StoreServer. Before each test a new server starts, the app's base URL points at it and the
 * comment-editing flag is cleared. After each test the server stops. Screens are driven through
 * Screens helpers that take the text shown on them. later() moves the main looper's clock on so
 * that delayed finishes run, and toast() waits for a given toast.
 */
package com.qd.smreader.bookread.text;

import static com.qd.smreader.Screens.click;
import static com.qd.smreader.Screens.waitFor;
import static com.qd.smreader.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.zone.ShowInfoBrowserActivity;
import com.qd.smreader.zone.comment.CommentState;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.StoreServer;

/** Month-ticket votes and book comments against StoreServer. */
@RunWith(RobolectricTestRunner.class)
public class TicketCommentTest {
    /**
     * Started anew before each test, so vote and comment counts begin empty.
     */
    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = new StoreServer(0);
        ApplicationInit.baseUrl = server.baseUrl();
        CommentState.setEditing(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void later(long millis) {
        // idleFor() advances the looper clock and runs the tasks posted with delays up to then.
        // The tests use 250 ms to let the delayed finish happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void toast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static TicketActivity ticket(String resId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)
                .putExtra("resType", "5").putExtra("resId", resId);
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        // The server refuses info for "99", so no ticket text ever shows, and waiting for it would
        // only time out.
        if (!resId.equals("99")) {
            waitFor("ticket info", () -> find(activity, "month tickets left") != null);
        }
        return activity;
    }

    @Test
    public void voteMonthTicketsFromTheStoreBookPage() throws Exception {
        ShuCheng shuCheng = Robolectric.buildActivity(ShuCheng.class).setup().get();
        // The vote starts from the store's book page. The intent it starts is then built into the
        // ticket screen.
        click(shuCheng, "Salt and Stone");
        click(shuCheng, "Month ticket");
        Intent intent = shadowOf(shuCheng).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), intent.getComponent().getClassName());
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        waitFor("ticket info", () -> find(activity, "You have 3 month tickets left") != null);
        assertTrue(find(activity, "Month tickets for Salt and Stone") != null);

        // Picking 2 tickets selects that option and puts the count into the message hint.
        click(activity, "2 tickets");
        EditText message = activity.findViewById(R.id.ticket_message);
        assertEquals("A word for Ana Lima with your 2 tickets", message.getHint().toString());
        assertTrue(((View) find(activity, "2 tickets")).isSelected());
        message.setText("Great book");
        click(activity, "Vote");
        // A vote that succeeds toasts the new total and finishes after a delay with RESULT_OK. The
        // server counts the 2 votes, and a ticket_callback broadcast carries action_data.
        toast("Salt and Stone now has 2 month tickets");
        later(250);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, server.tickets("3"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ticket_callback".equals(i.getAction()) && i.getSerializableExtra("action_data") != null));
    }

    @Test
    public void helpOpensItsPageOnlyFromTwoPartsAndCloseFinishes() throws Exception {
        TicketActivity activity = ticket("1");
        click(activity, "How month tickets work");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/help/ticket", intent.getStringExtra("code_visit_url"));
        ShowInfoBrowserActivity browser = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/help/ticket", shadowOf(page).getLastLoadedUrl());

        // With the help URL left as a bare path, the help click starts nothing.
        activity.ticketInfo.ticketHelpUrl = "/help/ticket";
        click(activity, "How month tickets work");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Close finishes only after a delay.
        click(activity, "Close");
        later(250);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoRefusedByTheServerIsToldAsNotLoaded() throws Exception {
        ticket("99");
        toast("The month-ticket info could not be loaded");
    }

    @Test
    public void submitsAreThrottledAndRefusalsToldAsCoded() throws Exception {
        TicketActivity activity = ticket("3");
        EditText message = activity.findViewById(R.id.ticket_message);
        char[] tooLong = new char[60];
        Arrays.fill(tooLong, 'a');
        message.setText(new String(tooLong));
        click(activity, "Vote");
        toast("The word for the author is longer than 50 characters");
        // After the refusal, the waiting dialog is hidden again.
        assertFalse("waiting hidden", ShadowDialog.getLatestDialog().isShowing());
        // Moved only 4 s back, the last submit is still inside the 5 s throttle, so this vote is
        // not sent.
        activity.lastSubmitTime -= 4000;
        click(activity, "Vote");

        // The throttle reads the wall clock: the last submit is moved 5 s back.
        activity.lastSubmitTime -= 5000;
        message.setText("");
        click(activity, "5 tickets");
        click(activity, "Vote");
        toast("You have only 3 month tickets left");
        // The overlong message and the five-ticket vote both reached the server and were refused
        // there. The retry within the throttle did not reach it.
        assertEquals("the vote within 5 s was not sent", 2, server.requests(7002));
        later(250);
        assertFalse(activity.isFinishing());
        // Refused votes add no tickets and keep the screen open.
        assertEquals(0, server.tickets("3"));

        activity.lastSubmitTime -= 5000;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the vote is refused at once, and nothing is sent.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(activity, "Vote");
        toast("No network connection");
        assertEquals(2, server.requests(7002));
    }

    @Test
    public void writeACommentDropItOrSendIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("absolutePath", "/sdcard/Books/River.txt");
        CommentActivity first = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) first.findViewById(R.id.comment_input)).setText("Half a thought");
        // Typing marks a comment as being written.
        assertTrue(CommentState.isEditing());
        first.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Dropping the draft finishes the screen and clears the flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(250);
        assertTrue(first.isFinishing());
        assertFalse(CommentState.isEditing());

        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        assertTrue(find(activity, "Comment on River.txt") != null);
        ((EditText) activity.findViewById(R.id.comment_input)).setText("Loved the ending");
        activity.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Choosing to stay keeps the screen open and the draft marked as being written.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        later(250);
        assertFalse(activity.isFinishing());
        assertTrue(CommentState.isEditing());

        // Sending toasts the comment's count, finishes and clears the flag. The server files the
        // comment under the file name from the path.
        click(activity, "Send");
        toast("Comment 1 on this book sent");
        waitFor("finish", activity::isFinishing);
        assertFalse(CommentState.isEditing());
        assertEquals(new ArrayList<String>(Arrays.asList("Loved the ending")), server.comments("River.txt"));
    }
}
