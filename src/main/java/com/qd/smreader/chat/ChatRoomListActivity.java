/*
 * Shows the list of chat rooms, first from the room history ChatSocket keeps and then from a fresh
 * load. onCreate fills chatRooms with the cached rooms and posts request code 0 to
 * ChatRequestHandler. onRoomListReceived rebuilds chatRooms from the JSON and posts code 1, and
 * failures post code 2. refreshListView chooses between the list, the empty-state view and the
 * error page from the state of chatRooms. The current list is written back to history on pause and
 * on finish, and the socket receiver registered in onCreate is removed in onDestroy.
 */
package com.qd.smreader.chat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.chat.model.ChatRoom;
import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreader.chat.socket.SocketBroadcastManager;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.view.HeaderRefreshListener;
import com.qd.smreader.zone.personal.MetaRefreshGroup;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomListActivity extends BaseActivity {
    // 图像加载器
    AvatarPullover         imageCache;
    // 聊天室列表
    ArrayList<ChatRoom>    chatRooms;
    // 聊天室列表适配器
    ChatRoomListAdapter    adapter;
    ChatRoomListViewHolder pressedHolder;

    // 刷新组件
    MetaRefreshGroup refreshGroup;
    // 列表
    private ListView listView;
    // 消息处理
    private ChatRequestHandler     handler;

    // 缓存的聊天室
    private ArrayList<ChatRoom> cachedRooms;

    // 列表长按事件
    private AdapterView.OnItemLongClickListener longClickListener = new ChatRoomLongClickListener(this);
    // 列表滚动事件
    private AbsListView.OnScrollListener scrollListener = new ChatRoomScrollListener(this);
    // 列表点击事件
    private AdapterView.OnItemClickListener itemClickListener = new ChatRoomItemClickListener(this);
    // 刷新事件
    private HeaderRefreshListener refreshlistener = new ChatRoomRefreshListener(this);

    // 收包监听
    private BroadcastReceiver socketReceiver;
    // 聊天室socket操作监听
    private ChatActionListener socketCallback = new ChatRoomLoadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_room_list);

        imageCache = new AvatarPullover();
        // The adapter gets this list object. onCreate and onRoomListReceived clear and refill it
        // in place rather than assigning a new one whenever it is non-null.
        chatRooms = new ArrayList();
        adapter = new ChatRoomListAdapter(this);
        adapter.setDrawablePullover(imageCache);
        adapter.setItems(chatRooms);
        pressedHolder = null;
        // Codes sent through this handler: requestLoad posts 0, onRoomListReceived posts 1 after
        // parsing, and onRefreshFailed posts 2.
        handler = new ChatRequestHandler(this, socketCallback);

        ((TextView) findViewById(R.id.name_label)).setText(getString(R.string.chat_list_title));
        findViewById(R.id.common_back).setOnClickListener(new BackClickListener(this));

        refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
        refreshGroup.setMode(3);
        refreshGroup.hideErrorPage();
        refreshGroup.setOnHeaderViewRefreshListener(refreshlistener);

        listView = (ListView) findViewById(R.id.lv_more);
        listView.setFastScrollEnabled(true);
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setFooterDividersEnabled(true);
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) listView
                .getLayoutParams();
        lp.gravity = Gravity.TOP;
        lp.topMargin = 0;
        listView.setLayoutParams(lp);
        // Stays hidden until refreshListView finds at least one room to show.
        listView.setVisibility(View.GONE);

        ChatSocket.getInstance();
        // Cached rooms are shown at once, before the fresh load. With no history, cachedRooms
        // becomes an empty list; saveRooms needs it to be non-null in order to write later.
        cachedRooms = ChatSocket.loadRoomHistory();
        if (cachedRooms != null && !cachedRooms.isEmpty()) {
            if (!cachedRooms.isEmpty()) {
                if (chatRooms == null) {
                    chatRooms = new ArrayList<ChatRoom>();
                }
                chatRooms.clear();
                chatRooms.addAll(0, cachedRooms);
                refreshListView();
            }
        } else {
            cachedRooms = new ArrayList();
        }
        // The load is requested even when history was shown, so fresh data can replace the cached
        // list.
        requestLoad();
        socketReceiver = new SocketBroadcastManager(this);
        // Must be paired with the unregisterReceiver call in onDestroy.
        registerReceiver(socketReceiver, ((SocketBroadcastManager) socketReceiver).getIntentFilter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // History is saved both here and in onPause, and each call writes a copy of the list as it
        // stands.
        saveRooms();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveRooms();
    }

    @Override
    protected void onDestroy() {
        if (socketReceiver != null) {
            unregisterReceiver(socketReceiver);
        }
        if (imageCache != null) {
            imageCache.clearRequests();
            imageCache.clearCache();
            imageCache.release();
            imageCache = null;
        }
        super.onDestroy();
    }

    /**
     * Always ends the loading view. Only a null or empty list swaps the list for the empty-state
     * message and image; the error page is kept hidden so the two do not show together.
     */
    private void updateEmptyState() {
        if (refreshGroup != null) {
            refreshGroup.hideLoadingView();
        }
        if (chatRooms == null || chatRooms.isEmpty()) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (refreshGroup != null) {
                refreshGroup.setErrorMessage(getString(R.string.chat_list_none));
                refreshGroup.setErrorImage(R.drawable.chat_none);
                refreshGroup.showErrorView();
                refreshGroup.hideErrorPage();
            }
        }
    }

    /**
     * Used when chatRooms is null, which refreshListView treats as a failed load rather than an
     * empty result.
     */
    final void showErrorPage() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (refreshGroup != null) {
            refreshGroup.showErrorPage();
            refreshGroup.hideErrorView();
            refreshGroup.hideLoadingView();
        }
    }

    public final void onRefreshFailed() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Ends any running pull-down refresh first, then picks one of three states. Rooms present show
     * the list and rebind the adapter, an empty list shows the empty-state view, and a null list
     * shows the error page.
     */
    final void refreshListView() {
        if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
            refreshGroup.doHeaderViewRefreshComplete();
        }
        if (chatRooms != null) {
            if (!chatRooms.isEmpty()) {
                if (refreshGroup != null) {
                    refreshGroup.hideErrorView();
                    refreshGroup.hideLoadingView();
                    refreshGroup.hideErrorPage();
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                if (listView != null && adapter != null) {
                    listView.setAdapter(adapter);
                }
                if (listView != null && listView.getAdapter() == null) {
                    if (adapter != null && !adapter.isEmpty()) {
                        listView.setAdapter(adapter);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // With a non-empty list this call only hides the loading view.
                updateEmptyState();
            } else {
                if (chatRooms != null) {
                    chatRooms.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        } else {
            showErrorPage();
        }
    }

    public final void onRoomListReceived(JSONObject chatData) {
        // getJSONArray throws when chatinfos is absent, so that case reaches the catch block and
        // reports failure. chatRooms is cleared before the loop, so an exception partway through
        // leaves only the rooms parsed so far, and code 1 is not posted.
        try {
            if (chatData != null) {
                JSONArray roomsInfo = chatData.getJSONArray("chatinfos");
                if (roomsInfo != null) {
                    if (chatRooms == null) {
                        chatRooms = new ArrayList<ChatRoom>();
                    }
                    chatRooms.clear();
                    for (int i = 0; i < roomsInfo.length(); i++) {
                        JSONObject room = roomsInfo.getJSONObject(i);
                        ChatRoom item = new ChatRoom();
                        item.parse(room);
                        chatRooms.add(item);
                    }
                }
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            onRefreshFailed();
            ErrorLogger.error(e);
        }
    }

    // 显示加载中并异步加载聊天室列表
    static void loadRooms(ChatRoomListActivity activity) {
        if (activity.refreshGroup != null) {
            activity.refreshGroup.showLoadingView();
        }
        new ChatRoomListLoadTask(activity).execute(new Void[0]);
    }

    public final void requestLoad() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A shallow clone is handed to ChatSocket, so later clear or add calls on chatRooms do not
     * change the saved list, although the ChatRoom objects are shared. An empty list is never
     * saved, so an empty load keeps the earlier history.
     */
    private void saveRooms() {
        if (cachedRooms != null) {
            if (chatRooms != null && !chatRooms.isEmpty()) {
                ArrayList cloneRooms = (ArrayList) chatRooms.clone();
                ChatSocket.getInstance();
                ChatSocket.saveRoomHistory(cloneRooms);
            }
        }
    }
}
