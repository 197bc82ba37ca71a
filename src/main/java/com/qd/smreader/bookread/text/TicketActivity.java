/*
 * Sets up the ticket screen, starts the loader with a waiting view shown, and builds one option
 * view per amount in showTicketInfo. A click on an option sets selectedIndex, and submitVote sends
 * that index with the typed message through the shared DataPullover. The handler and listener
 * classes get this activity and use its package-private fields. showTicketInfo needs ticketInfo to
 * be set first, or it fails on its first field.
 */
package com.qd.smreader.bookread.text;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.netprotocol.NdActionData;
import com.qd.netprotocol.RequestMonthTicketInfoNdData;
import com.qd.smreader.BaseActivity;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlt.R;

/**
 * Votes month tickets for a book ("resType" and "resId" extras): loads the reader's ticket info, shows one
 * option per amount with its hint, and submits the chosen option with an optional word for the author.
 */
public class TicketActivity extends BaseActivity {
    /** The vote; the caller appends "&restype=&resid=&option=&message=". */
    private static final String URL_MONTH_TICKET_VOTE = "/Service/Api.ashx?act=7002";

    Handler finishHandler;
    Handler infoHandler;
    Handler resultHandler;
    /**
     * Volatile, so a value written on another thread is seen when the UI thread reads it.
     */
    volatile RequestMonthTicketInfoNdData ticketInfo;
    String resType;
    String resId;
    View rootView;
    /**
     * Holds x then y, in the layout getLocationOnScreen fills, so it can be passed to
     * isAnchorMoved.
     */
    int[] anchorLocation = new int[2];
    /**
     * Starts at 0. showTicketInfo falls back to 0 when it is past the last option.
     */
    int selectedIndex;
    /**
     * Starts empty rather than null until showTicketInfo puts in the loaded hints.
     */
    String[] hints = new String[0];
    long lastSubmitTime;

    private LinearLayout optionPanel;
    private EditText messageInput;
    private View submitView;
    private DataPullover dataPullover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.layout_month_ticket, null);
        setContentView(rootView);
        resType = getIntent().getStringExtra("resType");
        resId = getIntent().getStringExtra("resId");
        // The handlers and the pullover exist before any listener or the loader is given this
        // activity.
        finishHandler = new TicketFinishHandler(this);
        infoHandler = new TicketRefreshHandler(this);
        resultHandler = new TicketResultHandler(this);
        dataPullover = new DataPullover();

        optionPanel = (LinearLayout) findViewById(R.id.ticket_options);
        messageInput = (EditText) findViewById(R.id.ticket_message);
        submitView = findViewById(R.id.ticket_submit);
        findViewById(R.id.ticket_close).setOnClickListener(new TicketCloseClickListener(this));
        submitView.setOnClickListener(new TicketSubmitClickListener(this));
        findViewById(R.id.ticket_help).setOnClickListener(new TicketHelpClickListener(this));
        messageInput.setOnFocusChangeListener(new TicketFocusChangeListener(this));
        messageInput.setOnTouchListener(new TicketTouchListener(this));
        ImageView keyboard = (ImageView) findViewById(R.id.ticket_keyboard);
        keyboard.setOnClickListener(new TicketKeyboardClickListener(this, messageInput, keyboard));
        // Watches the submit view's layout. isAnchorMoved compares positions of this same view.
        submitView.getViewTreeObserver().addOnGlobalLayoutListener(new TicketLocationListener(this, submitView));

        // Waits last, after every view and listener is in place, so the loaded info has a full
        // screen to fill.
        showWaiting(true, 0);
        new TicketInfoLoader(this).start();
    }

    @Override
    protected void onDestroy() {
        // Releases the pullover before the activity is torn down.
        dataPullover.release();
        super.onDestroy();
    }

    /** Shows the loaded info: the book, the tickets left and one option per amount, the first chosen. */
    void showTicketInfo() {
        ((TextView) findViewById(R.id.ticket_title)).setText(getString(R.string.ticket_title, ticketInfo.bookName));
        ((TextView) findViewById(R.id.ticket_count)).setText(getString(R.string.ticket_left, ticketInfo.ticketsLeft));
        hints = ticketInfo.hints;
        // Clears the options, so showing the info again does not stack a second set.
        optionPanel.removeAllViews();
        // With 4dp here, each option gets 4dp left and right padding, 8dp top and bottom padding,
        // and a 4dp left margin.
        int margin = CacheStore.dipToPx(4);
        for (int i = 0; i < ticketInfo.options.length; i++) {
            TextView option = new TextView(this);
            option.setText(ticketInfo.options[i]);
            option.setBackgroundResource(R.drawable.ticket_option_bg);
            option.setTextColor(getResources().getColorStateList(R.color.ticket_option_text));
            option.setGravity(android.view.Gravity.CENTER);
            option.setPadding(margin, margin * 2, margin, margin * 2);
            // Width 0 with weight 1 shares the panel's width equally among the options.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = margin;
            optionPanel.addView(option, params);
            option.setOnClickListener(new TicketOptionClickListener(this, i, messageInput));
            // Only the final option gets true, so its layout listener can treat the end of the row
            // differently.
            boolean last = i == ticketInfo.options.length - 1;
            option.getViewTreeObserver().addOnGlobalLayoutListener(new TicketTextLayoutListener(this, option, last, margin));
        }
        // Clicks the chosen option as a tap would, which runs its listener. With options.length 2
        // and selectedIndex 3, the first option is clicked. With no options, nothing is.
        if (optionPanel.getChildCount() > 0) {
            optionPanel.getChildAt(selectedIndex < optionPanel.getChildCount() ? selectedIndex : 0).performClick();
        }
    }

    /** Marks the chosen option. */
    void showSelectedOption() {
        for (int i = 0; i < optionPanel.getChildCount(); i++) {
            // The selected state drives the option's background and its colour state list.
            optionPanel.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    /** Sends the vote for the chosen option; TicketRewardCallback takes the answer. */
    void submitVote() {
        // Puts the waiting view back until TicketRewardCallback has the answer.
        showWaiting(true, 0);
        // The message is URI-encoded. The option is the index of the chosen view, so selectedIndex
        // 2 adds "&option=2".
        String url = UrlUtil.buildRequestUrl(URL_MONTH_TICKET_VOTE + "&restype=" + resType + "&resid=" + resId
                + "&option=" + selectedIndex + "&message=" + Uri.encode(messageInput.getText().toString()));
        dataPullover.pullData(RequestAction.ACT, 0, url, NdActionData.class, null, null, new TicketRewardCallback(this), true);
    }

    /** Whether the anchor left the place it was first laid out at: the keyboard pushed the screen up. */
    boolean isAnchorMoved(int[] location) {
        int[] now = new int[2];
        // Example: laid out at (40, 900) and now at (40, 620) gives true. An unchanged x and y
        // gives false.
        submitView.getLocationOnScreen(now);
        return now[0] != location[0] || now[1] != location[1];
    }
}
