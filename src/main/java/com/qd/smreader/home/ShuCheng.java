/*
 * Builds the launcher as one vertical column: the bookshelf panel's view on top, the view of an
 * embedded BookStoreActivity filling the remaining height, and a button that opens the chat room
 * list. The store activity is started inside this group's LocalActivityManager under the id
 * "store", and its root view is fetched by that id. onCreate sets instance each time it runs, so
 * static callers reach the latest launcher.
 */
package com.qd.smreader.home;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qd.netprotocol.NdPersonalData;
import com.qd.smreader.bookshelf.BookshelfPanel;
import com.qd.smreader.chat.ChatRoomListActivity;
import com.qd.smreader.zone.BookStoreActivity;
import com.qd.smreader.zone.BaseStyleActivity;
import com.qd.smreader.zone.sessionmanage.SessionManager;
import com.qd.smreaderlt.R;

/** The launcher: an activity group that hosts the app's parts. */
public class ShuCheng extends ActivityGroup {

    /**
     * Set in onCreate and never cleared here.
     */
    public static ShuCheng instance;

    /** The signed-in reader (SessionManager), or null. */
    public static NdPersonalData getNdPersonalData() {
        // Builds a new object on each call from SessionManager's user id.
        return SessionManager.isLoggedIn() ? new NdPersonalData(SessionManager.getUserId()) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        root.addView(new BookshelfPanel(this).createView());
        // This must come before getActivity("store") on the next line, which can only find the
        // activity once it has been started under that id.
        getLocalActivityManager().startActivity("store", new Intent(this, BookStoreActivity.class));
        root.addView(((BaseStyleActivity) getLocalActivityManager().getActivity("store")).getRootView(),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button chat = new Button(this);
        chat.setText(R.string.home_chat_rooms);
        // this is the launcher, which starts the chat activity.
        chat.setOnClickListener(view -> startActivity(new Intent(this, ChatRoomListActivity.class)));
        root.addView(chat);
    }

}
