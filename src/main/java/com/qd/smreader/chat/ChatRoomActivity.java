/*
 * Runs one chat room screen: it reads the room id, name, user count and type from the launching
 * intent, shows the room's cached history straight away, then asks for fresh data and merges each
 * reply into the shared message list. Incoming room data enters through the public on... and
 * notify... methods, which drop any payload whose room id differs from roomId and hand the rest to
 * ChatRequestHandler instances whose callbacks update the list. The messages list is shared with
 * the adapter, so every change must be followed by notifyDataSetChanged, which refreshMessageList
 * does. isInitialLoad ties the steps together: loadRoomFromSocket sets it when a cache exists, and
 * onRoomInfoReceived clears it. The list is written back to the cache after every pageSize new
 * messages, and again on pause and finish, keeping at most 50 messages.
 */
package com.qd.smreader.chat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qd.smreader.ActivityType;
import com.qd.smreader.BaseActivity;
import com.qd.smreader.chat.model.ChatHistory;
import com.qd.smreader.chat.model.ChatMessage2;
import com.qd.smreader.chat.model.ChatRoomMarker;
import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreader.chat.socket.ChatSocketUtil;
import com.qd.smreader.chat.socket.SocketBroadcastManager;
import com.qd.smreader.common.AppActivityManager;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.account.LoginManager;
import com.qd.smreader.zone.account.ShowResultActivity;
import com.qd.smreader.zone.personal.MetaRefreshGroup;
import com.qd.smreader.zone.sessionmanage.SessionManager;
import com.qd.smreader.zone.style.view.AvatarStyle;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves a single room for its whole life; resetRoom reloads the same roomId rather
 * than switching rooms.
 */
public class ChatRoomActivity extends BaseActivity {
	String roomId;
	String roomName;
	/**
	 * Read once in onCreate; 0 sets isGroupRoom and 2 sets readOnly, and those two flags, not
	 * roomType, drive the rest of the class.
	 */
	int roomType;
	private int userCount;
	View panelContent;

	/**
	 * Scroll target for the next refreshMessageList. -1 and -2 both select the last message; any
	 * other value counts rows from the end, so 20 with 40 messages selects index 20. It is reset
	 * to -1 after each refresh.
	 */
	int pendingScroll;
	private boolean inputHidden;
	/**
	 * Holds the message id of the first non-system message in the list, recomputed by addMessages
	 * and loadRoomFromSocket.
	 */
	long pivotTime;
	/**
	 * Message id of the newest cached non-system message whose send status is 0; zeroed by
	 * resetRoom and resetLatestTime.
	 */
	long latestTime;
	ChatRoomMarker otherUser;
	ChatRoomMarker currentUser;
	/**
	 * User id to user entry, filled by addUsers; addMessages uses it to attach names and pictures
	 * to other users' messages.
	 */
	private Map<Long, ChatRoomMarker> markerMap;

	/**
	 * The same list object is handed to the adapter in onCreate, so changes made here appear once
	 * the adapter is notified.
	 */
	ArrayList<ChatMessage2> messages;
	/**
	 * Number of new messages that makes persistMessages write without being forced.
	 */
	private final int pageSize = 20;
	ChatMessageAdapter messageAdapter;
	ListView listView;
	MetaRefreshGroup refreshGroup;
	private FrameLayout loadMoreView;
	EditText chatEdit;
	View sendButton;
	private View addGroupButton;
	private TextView titleLabel;
	private TextView rightView;
	/**
	 * Messages added since the last write; persistMessages zeroes it only when it actually saves.
	 */
	int newMessageCount;
	/**
	 * Set by resetRoom; the next updateInputPanel call that hides the input then runs
	 * checkLoginAndSend and clears it.
	 */
	private boolean pendingSend;
	/**
	 * When set, finish asks an open room list screen to reload; it is cleared only if that screen
	 * is found.
	 */
	boolean listDirty;
	/**
	 * True from a cache restore until the first onRoomInfoReceived; while set, the cached header
	 * state is kept and fresh messages are appended instead of replacing the list.
	 */
	boolean isInitialLoad;
	/**
	 * Set at the end of finish so the later onPause does not write the history a second time.
	 */
	private boolean finishing;
	/**
	 * Set by exitRoom so finish skips the room list reload and the leave request; onDestroy clears
	 * it.
	 */
	private boolean exiting;
	private ChatHistory roomData;
	AvatarPullover avatarPullover;

	private boolean readOnly;
	private boolean isGroupRoom;

	int loadState = 1;
	/** Page kind of the load-more request; the reply carries it back as orginactionid. */
	final int requestType = 10011;
	String inputText;
	int inputLines = 1;
	/**
	 * Three handlers, each bound to its own callback: loadHandler to loadCallback, chatHandler to
	 * refreshCallback and sessionHandler to enterCallback. Per-message handlers come from
	 * getHandlerForTag.
	 */
	ChatRequestHandler loadHandler;
	ChatRequestHandler chatHandler;
	private ChatRequestHandler sessionHandler;

	String roomTag;
	ImageSize imageSize;

	private BroadcastReceiver socketReceiver;

	public ChatRoomActivity() {
		readOnly = false;
		isGroupRoom = false;

		// -1 makes the first refreshMessageList land on the last message.
		pendingScroll = -1;
		inputHidden = true;

		markerMap = new HashMap<Long, ChatRoomMarker>();

		newMessageCount = 0;
		pendingSend = false;
		finishing = false;

	}

	/**
	 * Setting listDirty makes finish ask the room list screen to reload.
	 */
	static void markListDirty(ChatRoomActivity activity) {
		activity.listDirty = true;
	}

	static void resetLatestTime(ChatRoomActivity activity) {
		activity.latestTime = 0L;
	}

	/**
	 * With the flag cleared, onRoomInfoReceived updates the load-more header again and addMessages
	 * replaces or prepends instead of appending.
	 */
	static void clearInitialLoad(ChatRoomActivity activity) {
		activity.isInitialLoad = false;
	}

	/**
	 * Views are wired first, then the cached room is restored and a load is requested. The socket
	 * receiver is registered last, and onDestroy unregisters it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_chat_room);
		// The keyboard stays hidden on entry, even though the input box may be visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		avatarPullover = new AvatarPullover();

		roomId = getIntent().getStringExtra("room_id");
		roomName = getIntent().getStringExtra("room_name");
		userCount = getIntent().getIntExtra("user_count", 0);
		roomType = getIntent().getIntExtra("room_type", 0);
		// Type 0 is a group room and type 2 is read-only. Any other type is neither, so it gets
		// the other user's button and a visible input panel.
		if (roomType == 0) {
			isGroupRoom = true;
		} else if (roomType == 2) {
			readOnly = true;
		}

		messages = new ArrayList<ChatMessage2>();
		// The adapter receives readOnly, so it can render read-only rooms differently.
		messageAdapter = new ChatMessageAdapter(this, readOnly);
		messageAdapter.setAvatarPullover(avatarPullover);
		messageAdapter.setChatItems(messages);
		messageAdapter.setItemActionListener(resendListener);
		messageAdapter.setClickListener(itemClickListener);

		imageSize = AvatarStyle.getImageSize(AvatarStyle.SMALL);
		loadState = 1;

		// Each handler keeps its own callback, so the what codes 0, 1 and 2 mean different things
		// on each handler.
		loadHandler = new ChatRequestHandler(this, loadCallback);
		chatHandler = new ChatRequestHandler(this, refreshCallback);
		sessionHandler = new ChatRequestHandler(this, enterCallback);

		findViewById(R.id.common_back).setOnClickListener(clickListener);

		titleLabel = (TextView) findViewById(R.id.name_label);
		// Group rooms with a positive count use the count format, for example roomName with "12";
		// other rooms and a count of 0 show the bare name.
		titleLabel.setText(isGroupRoom && userCount > 0 ? this.getString(
				R.string.chat_room_usercount_title, roomName, userCount + "") : roomName);
		// Read-only rooms get no right-hand button at all; group rooms get the more menu and other
		// rooms get the other-user button.
		if (!readOnly) {
			rightView = (TextView) findViewById(R.id.right_view);
			rightView.setPadding(0, 0, 0, 0);
			rightView.setVisibility(View.VISIBLE);

			if (isGroupRoom) {
				rightView.setBackgroundResource(R.drawable.top_group_chat_selector);
				rightView.setOnClickListener(new ChatRoomMoreClickListener(this));
			} else {
				rightView.setBackgroundResource(R.drawable.top_chat_selector);
				rightView.setOnClickListener(new ChatRoomOtherUserClickListener(this));
			}
		}

		refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(new ChatMessageRefreshListener(this));
		panelContent = findViewById(R.id.panel_content);

		listView = (ListView) findViewById(R.id.lv_more);
		listView.setSelector(this.getResources().getDrawable(R.color.transparent));
		listView.setDivider(this.getResources().getDrawable(R.color.transparent));
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setOnScrollListener(scrollListener);
		listView.setHeaderDividersEnabled(true);
		// Built here but attached to the list only by addLoadMoreHeader, when the cache or a reply
		// says older messages exist.
		loadMoreView = new FrameLayout(this);
		final int horizontalPadding = CacheStore.dipToPx(20F);
		final int verticalPadding = CacheStore.dipToPx(10F);
		loadMoreView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		final TextView loadMoreLabel = new TextView(this);
		loadMoreLabel.setGravity(Gravity.CENTER);
		loadMoreLabel.setId(1683);
		loadMoreLabel.setText(getString(R.string.chat_message_load_more));
		loadMoreLabel.setTextColor(this.getResources().getColorStateList(R.color.common_green_text_selector));
		loadMoreLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_history_chat_selector, 0, 0, 0);
		loadMoreLabel.setCompoundDrawablePadding(CacheStore.dipToPx(3F));
		// The load-more label shares clickListener with the send and add-group buttons, so that
		// listener has to tell the views apart.
		loadMoreLabel.setOnClickListener(clickListener);
		FrameLayout.LayoutParams loadMoreParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadMoreParams.gravity = Gravity.CENTER;
		loadMoreView.addView(loadMoreLabel, loadMoreParams);

		chatEdit = (EditText) findViewById(R.id.chat_edit);

		sendButton = findViewById(R.id.btn_send);
		sendButton.setOnClickListener(clickListener);

		// The send button starts disabled; updateInputPanel also disables it on every switch.
		sendButton.setEnabled(false);
		addGroupButton = findViewById(R.id.btn_add_group_chat);
		addGroupButton.setOnClickListener(clickListener);

		chatEdit.addTextChangedListener(new ChatRoomInputWatcher(this));

		// The content panel sits below the title bar. Group rooms start with the bottom panel
		// hidden and no bottom margin, while other rooms reserve 60.5dp for it.
		FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		framelayoutparams.gravity = Gravity.TOP;
		framelayoutparams.topMargin = (int) getResources()
				.getDimension(R.dimen.syt_title_bar_height);
		if (isGroupRoom) {
			findViewById(R.id.panel_bottom).setVisibility(View.GONE);
			framelayoutparams.bottomMargin = 0;
			panelContent.setLayoutParams(framelayoutparams);
		} else {
			findViewById(R.id.panel_bottom).setVisibility(View.VISIBLE);
			framelayoutparams.bottomMargin = CacheStore.dipToPx(60.5F);
			panelContent.setLayoutParams(framelayoutparams);
		}

		// This has to run after the views exist, because restoring the cache writes to titleLabel,
		// the input panel and listView headers.
		loadRoomFromSocket();

		socketReceiver = new SocketBroadcastManager(this);
		registerReceiver(socketReceiver, ((SocketBroadcastManager) socketReceiver).getIntentFilter());

	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.chat;
	}

	/**
	 * Saves the history whenever the screen goes to the background, unless finish already saved
	 * it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!finishing) {
			persistMessages(true);
		}
	}

	/**
	 * The order matters. The room list reload and the leave request are skipped for exitRoom, and
	 * finishing is set before the final forced save, so onPause does not save again.
	 */
	@Override
	public void finish() {
		super.finish();

		CacheStore.hideKeyboard(chatEdit);
		hideWaiting();

		if (!exiting) {
			if (listDirty) {
				// An open room list screen is reloaded only when this room changed something it
				// shows.
				BaseActivity activity = AppActivityManager.getInstance().findActivity(new ChatRoomListCheckFilter(this));
				if (activity != null && activity instanceof ChatRoomListActivity) {
					((ChatRoomListActivity) activity).requestLoad();
					listDirty = false;
				}
			}
			// roomId is copied into a final local for the lambda; sendLeave runs on the AsyncTask
			// pool instead of the main thread.
			final String leftRoom = roomId;
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> ChatSocket.getInstance().sendLeave(leftRoom));
		}

		finishing = true;
		persistMessages(true);
	}

	/**
	 * Closes the screen without reloading the room list or sending a leave request for the room.
	 */
	public final void exitRoom() {
		exiting = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		exiting = false;

		if (socketReceiver != null) {
			unregisterReceiver(socketReceiver);
		}

		// The avatar loader is cleared, released and nulled, so it is not used after this point.
		if (avatarPullover != null) {
			avatarPullover.clearRequests();
			avatarPullover.clearCache();
			avatarPullover.release();
			avatarPullover = null;
		}

		super.onDestroy();
	}

	/**
	 * Rebinds and notifies the adapter, then either shows the empty state and returns, or selects
	 * the row given by pendingScroll, shifted by one when the load-more header is attached.
	 */
	final void refreshMessageList() {
		int position;

		if (listView != null && messageAdapter != null) {
			listView.setAdapter(messageAdapter);
		}

		if (listView != null && listView.getAdapter() == null && messageAdapter != null
				&& !messageAdapter.isEmpty()) {
			listView.setAdapter(messageAdapter);
		}

		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}

		if (messages == null || messages.isEmpty()) {
			if (refreshGroup != null && !refreshGroup.isErrorViewShow()) {
				refreshGroup.setErrorMessage(getString(R.string.chat_none));
				refreshGroup.setErrorImage(R.drawable.chat_none);
				refreshGroup.showErrorView();
			}
			return;
		}

		// Worked example: 40 messages, pendingScroll 20 and a header give 40 − 20 + 1 = 21; with
		// pendingScroll -1 or -2 it is 39 + 1 = 40, the last message.
		position = messages.size();
		if (listView != null && pendingScroll != -2) {
			if (pendingScroll != -1) {
				position -= pendingScroll;
			} else {
				position--;
			}

			listView.setSelection(hasLoadMoreHeader() ? position + 1 : position);
		} else if (listView != null) {
			position--;
			listView.setSelection(hasLoadMoreHeader() ? position + 1 : position);
		}

		pendingScroll = -1;

		if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
			refreshGroup.hideErrorView();
		}
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Guarded so the header view is never attached twice.
	 */
	private void addLoadMoreHeader() {
		if (!hasLoadMoreHeader()) {
			listView.addHeaderView(loadMoreView);
		}
	}

	private void removeLoadMoreHeader() {
		if (hasLoadMoreHeader()) {
			listView.removeHeaderView(loadMoreView);
		}
	}

	/**
	 * loadMoreView is the only header this class adds, so a header count above zero means it is
	 * attached.
	 */
	private boolean hasLoadMoreHeader() {
		return listView != null && listView.getHeaderViewsCount() > 0;
	}

	// Messages from the first visible message row to the end of the list, or -1 when there are none
	static int getVisibleOffset(ChatRoomActivity activity) {
		// Example: 40 messages, first visible position 5 and one header give 40 − 5 + 1 = 36. If
		// stored in pendingScroll with the list unchanged, refreshMessageList selects 40 − 36 + 1
		// = 5, the same row.
		return activity.listView != null && activity.messages != null && !activity.messages.isEmpty()
				? activity.messages.size() - activity.listView.getFirstVisiblePosition() + activity.listView.getHeaderViewsCount() : -1;
	}

	/**
	 * Back hides the keyboard and posts message 1000 to ChatRoomHandler after 300 ms; returning
	 * true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			CacheStore.hideKeyboard(chatEdit);
			handler.sendEmptyMessageDelayed(1000, 300);
			handled = true;
			break;
		}
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Only group rooms that are not read-only have a switchable input panel. hideInput true hides
	 * the text box and send button and shows the add-group button. The state is saved into the room
	 * history so it survives a reopen. A send requested by resetRoom runs once, when the panel is
	 * reported hidden.
	 */
	public final void updateInputPanel(boolean hideInput, boolean markDirty) {
		if (readOnly || !isGroupRoom) {
			return;
		}
		// Any typed text is dropped on every switch, in both directions.
		chatEdit.setText("");

		if (hideInput) {
			sendButton.setVisibility(View.GONE);
			sendButton.setEnabled(false);
			chatEdit.setVisibility(View.GONE);
			chatEdit.clearFocus();
			addGroupButton.setVisibility(View.VISIBLE);

		} else {
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setEnabled(false);
			chatEdit.setVisibility(View.VISIBLE);
			chatEdit.requestFocus();
			addGroupButton.setVisibility(View.GONE);
		}

		/** 重新布局 */
		FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		framelayoutparams.gravity = Gravity.TOP;
		framelayoutparams.topMargin = (int) getResources()
				.getDimension(R.dimen.syt_title_bar_height);
		// Unlike the group layout in onCreate, the 60.5dp bottom margin is always kept here and
		// panel_bottom is made visible, since the panel now holds either the input or the
		// add-group button.
		framelayoutparams.bottomMargin = CacheStore.dipToPx(60.5F);
		panelContent.setLayoutParams(framelayoutparams);

		if (findViewById(R.id.panel_bottom) != null
				&& findViewById(R.id.panel_bottom).getVisibility() != View.VISIBLE) {
			findViewById(R.id.panel_bottom).setVisibility(View.VISIBLE);
		}

		if (roomData != null) {
			roomData.setInputHidden(hideInput);
			ChatSocket.saveHistory(roomId, roomData);
		}

		if (pendingSend && hideInput) {
			checkLoginAndSend();
			pendingSend = false;
		}

		// Only callers that pass markDirty make finish reload the room list; addUsers and
		// loadRoomFromSocket pass false.
		if (markDirty) {
			listDirty = true;
		}
	}

	/**
	 * Field initializers run before onCreate, so this listener and the ones below exist when
	 * onCreate attaches them.
	 */
	private View.OnClickListener clickListener = new ChatRoomClickListener(this);

	/**
	 * Acts only when there are no messages: it hides the list and shows the no-chat image and text
	 * in the refresh group.
	 */
	final void showEmptyState() {
		if (refreshGroup != null) {
			refreshGroup.hideLoadingView();
		}
		if (messages == null || messages.isEmpty()) {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage(getString(R.string.chat_none));
				refreshGroup.setErrorImage(R.drawable.chat_none);
				refreshGroup.showErrorView();
				refreshGroup.hideErrorPage();
			}
		}
	}

	/**
	 * Receives the delayed what 1000 message posted by onKeyDown.
	 */
	Handler handler = new ChatRoomHandler(this);

	/**
	 * what 0 on loadHandler; runs after every cache restore, with or without a cache.
	 */
	public final void requestRoomLoad() {
		if (loadHandler != null) {
			loadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * what 2 on loadHandler, for this room only; onRoomInfoReceived also calls it when a reply
	 * fails to parse.
	 */
	public final void refreshRoom(String roomId) {
		if (loadHandler != null && isCurrentRoom(roomId)) {
			loadHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Three outcomes: a non-empty list is shown through refreshMessageList, an empty list shows
	 * the no-chat state, and a null list hides the list and shows the error page.
	 */
	final void updateListState() {
		if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
			refreshGroup.doHeaderViewRefreshComplete();
		}

		if (refreshGroup != null) {
			refreshGroup.hideErrorView();
			refreshGroup.hideLoadingView();
			refreshGroup.hideErrorPage();
		}
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		if (messages != null) {
			if (!messages.isEmpty()) {
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				refreshMessageList();
			} else {
				if (messages != null) {
					messages.clear();
				}
				if (messageAdapter != null) {
					messageAdapter.notifyDataSetChanged();
				}
				showEmptyState();
			}
		} else {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.showErrorPage();
				refreshGroup.hideErrorView();
				refreshGroup.hideLoadingView();
			}
		}
	}

	/**
	 * Payloads for other rooms are ignored; this room posts what 2 to chatHandler.
	 */
	public final void notifyRoomRefresh(String roomKey) {
		if (chatHandler != null && isCurrentRoom(roomKey)) {
			chatHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Entry and leave notices go to sessionHandler as what 1 and what 2.
	 */
	public final void notifyUserEntered(String roomKey) {
		if (sessionHandler != null && isCurrentRoom(roomKey)) {
			sessionHandler.sendEmptyMessage(1);
		}
	}

	public final void notifyUserLeft(String roomKey) {
		if (sessionHandler != null && isCurrentRoom(roomKey)) {
			sessionHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * The reply is routed by its sendtag to that tag's handler as what 1 with the JSON attached; a
	 * missing roomid or sendtag throws and is only logged.
	 */
	public final void onChatEvent(JSONObject jobject) {
		if (jobject == null) {
			return;
		}
		try {
			String roomKey = jobject.getString("roomid");
			String sendTag = jobject.getString("sendtag");

			ChatRequestHandler handler = getHandlerForTag(sendTag);
			if (handler != null && isCurrentRoom(roomKey)) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = jobject;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
		}
	}

	/**
	 * Posts what 2 to the tag's handler, with the tag itself as the payload.
	 */
	public final void onSendStatus(String roomKey, String sendTag) {

		ChatRequestHandler handler = this.getHandlerForTag(sendTag);

		if (handler != null && isCurrentRoom(roomKey)) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = sendTag;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Two kinds of reply arrive here. With orginactionid requestType (10011), existing users and
	 * messages are kept, the new ones are added to them, and completion goes through chatHandler.
	 * Any other value replaces users and messages, updates the user count in the title and the
	 * cache, and completes through loadHandler. During the initial load the header keeps the state restored
	 * from cache unless the reply is of the 10011 kind.
	 */
	public final void onRoomInfoReceived(JSONObject jobject) {
		/** 数据正常返回 */
		if (jobject != null) {
			try {
				String roomKey = jobject.getString("roomid");

				if (!isCurrentRoom(roomKey)) {
					return;
				}

				// A reply whose orginactionid equals requestType is treated as an older page and
				// merged into the list.
				boolean olderPage = jobject.getInt("orginactionid") == requestType;
				// isshowmore is read as an int and turned into a string before
				// ChatSocketUtil.isTrue checks it.
				boolean showmore = ChatSocketUtil.isTrue(jobject.getInt("isshowmore") + "");

				if (!isInitialLoad || olderPage) {
					if (showmore) {
						addLoadMoreHeader();
					} else {
						removeLoadMoreHeader();
					}
				}

				if (!olderPage) {
					userCount = jobject.getInt("usercount");
					titleLabel.setText(isGroupRoom && userCount > 0 ? this.getString(
							R.string.chat_room_usercount_title, roomName, userCount + "")
							: roomName);

					if (roomData != null) {
						roomData.setUserCount(userCount);
					}
				}
				// Users are added before messages, so addMessages can find currentUser and the
				// names in markerMap.
				this.addUsers(jobject.getJSONArray("users"), olderPage);
				addMessages(jobject.getJSONArray("messages"), olderPage);

				if (olderPage) {
					if (chatHandler != null) {
						chatHandler.sendEmptyMessage(1);
					}
				} else {
					if (loadHandler != null) {
						loadHandler.sendEmptyMessage(1);
					}
				}

			} catch (JSONException e) {
				// A malformed reply asks loadHandler for a reload of this room instead of leaving
				// the list half updated.
				refreshRoom(roomId);
				ErrorLogger.error(e);
			}
		}
		// Cleared after a null payload and after any reply for this room, including a failed one;
		// a reply for another room returns earlier and leaves the flag set.
		isInitialLoad = false;
	}

	/**
	 * Non-merge replies rebuild the user map. Ids of zero or below and ids already present are
	 * skipped, so the first entry for a user wins. The entry flagged isSelf becomes currentUser,
	 * the current user, and drives the input panel without marking the room list dirty.
	 * otherUser is the first other user, or the current user when the array holds only that one
	 * entry.
	 */
	private void addUsers(JSONArray jsonarray, boolean merge) throws JSONException {
		if (markerMap == null || jsonarray == null || jsonarray.length() <= 0) {
			return;
		}
		if (!merge) {
			// A full reply resets otherUser, but currentUser stays until an isSelf entry replaces
			// it.
			markerMap.clear();
			otherUser = null;
		}

		int count = jsonarray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jobject = jsonarray.getJSONObject(i);
			ChatRoomMarker marker = new ChatRoomMarker();
			marker.parse(jobject);
			if (marker.getUserId() <= 0 || markerMap.containsKey(marker.getUserId())) {
				continue;
			}

			markerMap.put(marker.getUserId(), marker);

			if (marker.isSelf()) {
				currentUser = marker;

				if (roomData != null) {
					roomData.setCurrentUser(currentUser);
				}
				updateInputPanel(currentUser.isInputHidden(), false);

				if (count == 1 && otherUser == null) {
					otherUser = marker;
					if (roomData != null) {
						roomData.setOtherUser(otherUser);
					}
				}
			} else if (otherUser == null) {
				otherUser = marker;
				if (roomData != null) {
					roomData.setOtherUser(otherUser);
				}
			}
		}

	}

	/**
	 * The first message of a batch always shows its time because sendTime starts at -1, and each
	 * later one is compared with its predecessor. A message is the user's own when its user id
	 * matches currentUser. Other messages take their name and picture from markerMap when the user
	 * is known. An empty batch drops the load-more header, except during the initial load.
	 */
	private void addMessages(JSONArray jsonarray, boolean merge) throws JSONException {
		if (jsonarray == null || jsonarray.length() <= 0) {
			if (!isInitialLoad) {
				removeLoadMoreHeader();
			}
			return;
		}

		if (messages == null) {
			messages = new ArrayList<ChatMessage2>();
		}

		ArrayList<ChatMessage2> list = new ArrayList<ChatMessage2>();
		long sendTime = -1L;
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jobject = jsonarray.getJSONObject(i);
			final ChatMessage2 message = new ChatMessage2();
			message.parse(jobject);
			// needTimeStamp takes the previous time, then this one. With times 1,000,000 and
			// 1,200,000 the gap of 200,000 is below 300,000, so no time is shown; a gap of 300,000
			// or more shows it.
			message.setShowTime(needTimeStamp(sendTime, message.getSendTime()));
			sendTime = message.getSendTime();

			if (currentUser != null && message.getUserId() == currentUser.getUserId()) {
				message.setSelf(true);
				message.setUserName(currentUser.getUserName());
				message.setUserPictureUrl(currentUser.getUserPictureUrl());
			} else {
				message.setSelf(false);
				if (markerMap != null) {
					ChatRoomMarker marker = markerMap.get(message.getUserId());
					if (marker != null) {
						message.setUserName(marker.getUserName());
						message.setUserPictureUrl(marker.getUserPictureUrl());
					}
				}
			}
			list.add(message);

		}

		// After the initial load, a full reply replaces the list. During the initial load the
		// cached messages stay and the batch is added after them.
		if (!merge && !isInitialLoad) {
			messages.clear();
		}

		// Outside the initial load, batches go to the front, so an older page ends up above the
		// messages already shown.
		if (list.size() > 0) {
			if (isInitialLoad) {
				messages.addAll(list);
			} else {
				messages.addAll(0, list);
			}
		}
		// pivotTime becomes the id of the first non-system message, the top of the list after
		// prepending.
		if (messages != null && messages.size() > 0) {
			int count = messages.size();
			for (int i = 0; i < count; i++) {
				final ChatMessage2 message = messages.get(i);
				if (message != null && !message.isSystemMessage()) {
					pivotTime = message.getMessageId();
					break;
				}
			}
		}
	}

	/**
	 * When logged in, sessionHandler gets what 0; otherwise the login flow opens with a listener
	 * bound to this screen.
	 */
	public final void checkLoginAndSend() {

		if (SessionManager.isLoggedIn()) {
			if (sessionHandler != null) {
				sessionHandler.sendEmptyMessage(0);
			}
		} else {
			LoginManager.getInstance().requestLogin(this, new ChatRoomLoginListener(this));
		}
	}

	/**
	 * Clears every user, message and counter, and nulls roomData, so loadRoomFromSocket starts
	 * from the stored history alone. pendingSend is set before the reload; it is consumed by the
	 * next updateInputPanel call that hides the input in a group room, from loadRoomFromSocket or
	 * addUsers.
	 */
	public final void resetRoom() {
		if (markerMap != null) {
			markerMap.clear();
		}

		if (messages != null) {
			messages.clear();
		}

		inputHidden = true;
		pivotTime = 0L;
		listDirty = false;
		otherUser = null;
		currentUser = null;
		roomData = null;
		latestTime = 0L;
		newMessageCount = 0;

		removeLoadMoreHeader();

		pendingSend = true;
		loadRoomFromSocket();

		BaseActivity activity = AppActivityManager.getInstance().findActivity(new ChatRoomListFilter(this));
		if (activity != null && activity instanceof ChatRoomListActivity) {
			((ChatRoomListActivity) activity).requestLoad();
		}

	}

	private AbsListView.OnScrollListener scrollListener = new ChatMessageScrollListener(this);

	private View.OnClickListener itemClickListener = new ChatAvatarClickListener(this);

	/**
	 * Appends one incoming message. Its sender is always treated as another user, named by the
	 * payload's username and userpictureurl rather than by markerMap.
	 */
	public final void onNewMessage(JSONObject jobject) {
		if (messages == null) {
			messages = new ArrayList<ChatMessage2>();
		}

		if (messages == null || jobject == null) {
			return;
		}

		try {
			String roomKey = jobject.getString("roomid");
			if (!isCurrentRoom(roomKey)) {
				return;
			}

			ChatMessage2 message = new ChatMessage2();
			message.parse(jobject);
			message.setSelf(false);
			message.setUserName(jobject.getString("username"));
			message.setUserPictureUrl(jobject.getString("userpictureurl"));
			message.setShowTime(true);
			message.setMessageType(jobject.getInt("messagetype"));
			message.setUserCount(jobject.getInt("usercount"));

			// The time stamp is shown when there is no earlier message or when the gap from the
			// last message reaches 300,000.
			if (messages.size() > 0) {
				ChatMessage2 last = messages.get(messages.size() - 1);
				if (last != null) {
					message.setShowTime(needTimeStamp(last.getSendTime(), message.getSendTime()));
				}
			}

			// A system message updates the title count and the cached count. It is added only when
			// it has text, and it does not mark the room list dirty.
			if (message.isSystemMessage()) {
				titleLabel.setText(isGroupRoom && message.getUserCount() > 0 ? this.getString(
						R.string.chat_room_usercount_title, roomName, message.getUserCount() + "") : roomName);
				if (roomData != null) {
					roomData.setUserCount(message.getUserCount());
				}
				if (!TextUtils.isEmpty(message.getContent())) {
					messages.add(message);
					refreshMessageList();
				}
			} else {
				messages.add(message);
				refreshMessageList();
				listDirty = true;
			}

		} catch (Exception e) {
			ErrorLogger.error(e);
		}

		// Reached after a stored message and after a logged parse error, but not for another
		// room's message; once pageSize (20) such calls pile up, the history is written.
		newMessageCount += 1;
		persistMessages(false);
	}

	/**
	 * The keyboard is hidden before the detail screen opens, and the user id, name and picture are
	 * passed as extras.
	 */
	static void openUserDetail(ChatRoomActivity activity, long userId, String userName, String userPic) {
		CacheStore.hideKeyboard(activity.chatEdit);
		Intent intent = new Intent(activity, ChatUserDetailActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_name", userName);
		intent.putExtra("user_pic", userPic);
		activity.startActivity(intent);
	}

	// Builds an outgoing message of the current user; null while that user is unknown
	static ChatMessage2 createLocalMessage(ChatRoomActivity activity, String content) {
		ChatMessage2 message = null;
		if (activity.currentUser != null) {
			message = new ChatMessage2();
			message.setUserId(activity.currentUser.getUserId());
			message.setContent(content);
			message.setSendDate(new Date());
			message.setSelf(true);
			message.setUserName(activity.currentUser.getUserName());
			message.setUserPictureUrl(activity.currentUser.getUserPictureUrl());
			// Starts with send status 1, flagged local, with a fresh UUID sendTag that
			// getHandlerForTag can use as a key for status replies.
			message.setSendStatus(1);
			message.setLocal(true);
			message.setSendTag(UUID.randomUUID().toString());
		}
		return message;
	}

	/**
	 * Appends the message below the rest with the same time-stamp rule as onNewMessage. The
	 * counter and the save check run even when the message is null.
	 */
	static void addLocalMessage(ChatRoomActivity activity, ChatMessage2 message) {
		if (activity.messages == null) {
			activity.messages = new ArrayList<ChatMessage2>();
		}
		if (activity.messages != null && message != null) {
			message.setShowTime(true);
			if (activity.messages.size() > 0) {
				ChatMessage2 last = activity.messages.get(activity.messages.size() - 1);
				if (last != null) {
					message.setShowTime(needTimeStamp(last.getSendTime(), message.getSendTime()));
				}
			}
			activity.messages.add(message);
			activity.refreshMessageList();
		}
		activity.newMessageCount++;
		activity.persistMessages(false);
	}

	static void jumpToBottom(ChatRoomActivity activity) {
		if (activity.listView != null && activity.messageAdapter != null && activity.messageAdapter.getCount() > 0) {
			// Selects the last adapter row: one header and 30 items give 1 + 30 − 1 = 30.
			activity.listView.setSelection(activity.listView.getHeaderViewsCount() + activity.messageAdapter.getCount() - 1);
		}
	}

	/**
	 * A null key never matches, so payloads without a room id are dropped.
	 */
	private boolean isCurrentRoom(String roomKey) {
		return roomKey != null && roomKey.equals(this.roomId);
	}

	/**
	 * The first argument is the earlier time and the second the later one. A previous time of 0 or
	 * below always shows the stamp, as does a gap of 300,000 or more.
	 */
	private static boolean needTimeStamp(long sendTime, long lastSendTime) {
		return sendTime <= 0 || lastSendTime - sendTime >= 300000;
	}

	/**
	 * One handler per send tag, created on first use with statusCallback and reused for later
	 * events that carry the same tag.
	 */
	private Map<String, ChatRequestHandler> handlersByTag = new HashMap<String, ChatRequestHandler>();

	final ChatRequestHandler getHandlerForTag(String tag) {

		if (handlersByTag == null || TextUtils.isEmpty(tag)) {

			return null;
		}

		ChatRequestHandler handler = null;

		if (handlersByTag.containsKey(tag)) {
			handler = handlersByTag.get(tag);

		} else {
			handler = new ChatRequestHandler(this, statusCallback);
			handlersByTag.put(tag, handler);
		}

		return handler;
	}

	/**
	 * Callbacks are field initializers, so they exist before onCreate passes them to the handlers
	 * and the adapter.
	 */
	private ResendListener resendListener = new ChatRoomResendListener(this);

	private ChatActionListener refreshCallback = new RoomRefreshCallback(this);

	private ChatActionListener loadCallback = new RoomLoadCallback(this);

	private ChatActionListener statusCallback = new MessageStatusCallback(this);

	private ChatActionListener enterCallback = new RoomEnterCallback(this);

	/**
	 * Opens ShowResultActivity as dialog id 4 with the text; empty text opens nothing.
	 */
	public final void showResultDialog(String content) {
		if (!TextUtils.isEmpty(content)) {
			Intent intent = new Intent(this, ShowResultActivity.class);
			intent.putExtra("dialogId", 4);
			intent.putExtra("message", content);
			startActivity(intent);
		}
	}

	/**
	 * Restores the cached room, if any: users, title count, input state, the load-more header and
	 * messages. It marks an initial load only when a cache exists, and always ends by requesting a
	 * fresh load.
	 */
	private void loadRoomFromSocket() {
		this.roomData = ChatSocket.loadHistory(roomId);
		if (roomData != null) {
			this.currentUser = roomData.getCurrentUser();
			this.otherUser = roomData.getOtherUser();

			if (titleLabel != null) {
				titleLabel.setText(isGroupRoom && roomData.getUserCount() > 0 ? this.getString(
						R.string.chat_room_usercount_title, roomName, roomData.getUserCount() + "") : roomName);
			}

			// In group rooms, the saved input-hidden state of the current user decides whether the
			// input panel starts hidden. Otherwise inputHidden keeps its default of true.
			if (isGroupRoom && roomData.getCurrentUser() != null) {
				inputHidden = roomData.getCurrentUser().isInputHidden();
			}

			updateInputPanel(inputHidden, false);

			// The cache's hasMore flag, written by persistMessages when more than 50 messages
			// existed, decides whether the load-more header shows.
			if (this.roomData.hasMore()) {
				addLoadMoreHeader();
			} else {
				removeLoadMoreHeader();
			}
			final ArrayList<ChatMessage2> newMessages = roomData.getMessages();

			if (newMessages != null && !newMessages.isEmpty()) {
				if (messages == null) {
					messages = new ArrayList<ChatMessage2>();
				}
				messages.clear();

				messages.addAll(0, newMessages);
				if (messages != null && messages.size() > 0) {
					final int count = messages.size();
					// The first cached message always shows its time, and pivotTime is the id of
					// the first non-system message.
					for (int i = 0; i < count; i++) {
						final ChatMessage2 message = messages.get(i);
						if (message != null) {
							if (i == 0) {
								message.setShowTime(true);
							}

							if (!message.isSystemMessage()) {
								pivotTime = message.getMessageId();
								break;
							}

						}

					}
					// The scan runs backwards, from the last message to the first, and stops at
					// the newest non-system message whose send status is 0.
					for (int j = count; j > 0; j --) {
						final ChatMessage2 message = messages.get(j - 1);
						if (message != null && !message.isSystemMessage() && message.getSendStatus() == 0) {
							latestTime = message.getMessageId();
							break;
						}
					}
				}

				// Shows the restored list before any server reply arrives.
				updateListState();
			} else {
				removeLoadMoreHeader();
			}
			isInitialLoad = true;
		} else {
			// Without a cache, an empty history object is created so later saves have something to
			// write into; isInitialLoad stays false.
			roomData = new ChatHistory();
		}
		requestRoomLoad();
	}

	/**
	 * Saves only when forced or after pageSize new messages. A sorted copy is stored, so the live
	 * list keeps its order.
	 */
	private void persistMessages(boolean force) {
		if ((force || newMessageCount >= pageSize)) {
			// Returns before zeroing newMessageCount, so with nothing to save the counter keeps
			// growing.
			if (roomData == null || messages == null || messages.isEmpty()) {
				return;
			}

			newMessageCount = 0;
			ArrayList<ChatMessage2> list = (ArrayList<ChatMessage2>) messages.clone();

			Collections.sort(list);
			int count = messages.size();

			// Only the newest 50 are kept: with 70 messages, sorted entries 20 through 69 are
			// stored in order and hasMore becomes true.
			if (count > 50) {
				roomData.setHasMore(true);
				ArrayList<ChatMessage2> newMessages = new ArrayList<ChatMessage2>();
				if (list != null) {
					// Walking down from the end while inserting at index 0 keeps the kept messages
					// in ascending order.
					for (int i = count; i > count - 50; i--) {
						newMessages.add(0, list.get(i - 1));
					}
				}
				roomData.setMessages(newMessages);
			} else {
				roomData.setHasMore(false);
				roomData.setMessages(list);
			}

			ChatSocket.saveHistory(roomId, roomData);

		}
	}


}
