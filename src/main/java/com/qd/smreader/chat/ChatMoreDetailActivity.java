/*
 * Shows a chat group's member grid or a user's resource grid or list, based on the "type" and
 * "href" extras passed in the launching intent. onCreate reads the extras, wires up the views and
 * calls loadDetail, which asks DataPullover for a group or user detail model. Results come back
 * through the static onDetailLoaded and onDetailFailed, which take the activity as an argument.
 * Type 0 and type 1 build a header view for the ListView; type 2 feeds the adapter through
 * resEntries. headerLayout and resEntries decide which of the list, the empty view or the error
 * page is visible. A socket receiver lives from onCreate to onDestroy, and member add and remove
 * events reach the handler only for type 0 and only for the matching room.
 */
package com.qd.smreader.chat;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qd.netprotocol.ChatGroupDetailData;
import com.qd.netprotocol.ChatUserDetailData;
import com.qd.netprotocol.SuperByteNdData;
import com.qd.smreader.BaseActivity;
import com.qd.smreader.chat.socket.ChatRoomManager;
import com.qd.smreader.chat.socket.SocketBroadcastManager;
import com.qd.smreader.common.ActivityStack;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.common.view.LinkTextHelper;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.personal.MetaRefreshGroup;
import com.qd.smreader.zone.style.StyleHelper;
import com.qd.smreader.zone.style.view.AvatarStyle;
import com.qd.smreader.zone.style.view.StyleAvatarView;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

/**
 * 群成员列表
 */
public class ChatMoreDetailActivity extends BaseActivity {
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so a receiver exists only
	 * while this activity is alive.
	 */
	private BroadcastReceiver socketReceiver;

	private DataPullover dataLoader;
	private TextView titleView;
	/**
	 * Starts true and is overwritten from ChatRoomManager each time group detail loads; it
	 * controls whether the join button is added to the header.
	 */
	boolean joined = true;
	private String title;
	private String href;
	String roomId;
	/**
	 * Chooses the detail model and layout path: 0 is a group, 1 is a resource header grid and 2 is
	 * a resource list. Any other value makes every load end on the error page.
	 */
	int type;
	
	MetaRefreshGroup refreshGroup;
	
	/**
	 * Stays null until a type 2 load assigns the entry's resList. addHeaderAndShow clears it and
	 * resets it to null, so list entries and a built header are never shown together.
	 */
	ArrayList<ChatUserDetailData.ResEntry> resEntries;
	ChatMoreDetailBookAdapter adapter;
	ListView listView;
	
	/**
	 * Created only for type 0, so onMemberAdded and onMemberRemoved do nothing for the other
	 * types.
	 */
	ChatRequestHandler handler;
	
	AvatarPullover avatarPuller;
	
	/**
	 * Remembered so the next load can remove the old header before adding a new one.
	 * onDetailFailed also uses it to tell whether anything is already on screen.
	 */
	LinearLayout headerLayout;
	/**
	 * Shared by every grid cell; the cell's tag carries the member or resource entry that was
	 * tapped.
	 */
	View.OnClickListener memberClickListener = new ChatMoreDetailClickListener(this);
    private ChatActionListener callback = new ChatMoreDetailCallback(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_more_detail);

		dataLoader = new DataPullover();
		avatarPuller = new AvatarPullover();
		
		// The roomid extra is compared in isCurrentRoom. When the extra is missing, roomId is null
		// and member events are ignored.
		roomId = getIntent().getStringExtra("roomid");
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		href = getIntent().getStringExtra("href");
		
		adapter = new ChatMoreDetailBookAdapter(this, this);
		adapter.setEntries(resEntries);
		// The handler is built only for groups, since only group membership changes need to
		// trigger a reaction here.
		if (type == 0) {// 群
			handler = new ChatRequestHandler(this, callback);
		}
		titleView = (TextView) this.findViewById(R.id.name_label);
		titleView.setText(title);
		
		findViewById(R.id.common_back).setOnClickListener(new ChatMoreDetailBackListener(this));
		
		refreshGroup = (MetaRefreshGroup) this.findViewById(R.id.refreshGroup);
		// Mode 3 and the refresh listener let the user pull down to call the load again;
		// onDetailLoaded and onDetailFailed end that refresh state.
		refreshGroup.setMode(3);
		refreshGroup.hideErrorPage();
		refreshGroup.setOnHeaderViewRefreshListener(new ChatMoreDetailRefreshListener(this));
		
		listView = (ListView) findViewById(R.id.lv_more);
		listView.setFastScrollEnabled(true);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFooterDividersEnabled(true);
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = 0;
		
		listView.setLayoutParams(layoutParams);
		// The list stays hidden until showList makes it visible, so the loading view from
		// loadDetail is what the user sees first.
		listView.setVisibility(View.GONE);
		
		// The load starts before the receiver is registered, so a socket event can arrive while
		// the first request is still pending.
		this.loadDetail();

		socketReceiver = new SocketBroadcastManager(this);
		this.registerReceiver(socketReceiver, ((SocketBroadcastManager) socketReceiver).getIntentFilter());
	}
	
	/**
	 * 加载详情
	 */
	final void loadDetail() {
		// With no href nothing is requested, and the loading view is not shown either, so the
		// screen stays blank.
		if (dataLoader == null || TextUtils.isEmpty(href)) {
			return;
		}
		if (refreshGroup != null) {
			refreshGroup.showLoadingView();
		}
		// The response is parsed into the model that matches the type: type 0 gets the group model
		// and types 1 and 2 get the user model. Any other type falls back to the base class, which
		// fails the instanceof checks in onDetailLoaded.
		Class<?> dataClass = SuperByteNdData.class;
		if (type == 0) {
			dataClass = ChatGroupDetailData.class;
		} else if (type == 1 || type == 2) {
			dataClass = ChatUserDetailData.class;
		}
		dataLoader.pullData(RequestAction.ACT, 0, UrlUtil.buildUrl(href), dataClass, null, null, new ChatMoreDetailPullListener(this), true);
	}
	
	/**
	 * 处理加载到的详情数据，按类型构建头部或列表
	 */
	static void onDetailLoaded(ChatMoreDetailActivity activity, SuperByteNdData data) {
		// A pull-to-refresh must be marked complete on every outcome, success or failure, so this
		// comes before any early return.
		if (activity.refreshGroup != null && activity.refreshGroup.isHeaderViewRefresh()) {
			activity.refreshGroup.doHeaderViewRefreshComplete();
		}
		// Only resultState 10000 is accepted. Any other answer is handled as a failed load.
		if (data == null || data.resultState != SuperByteNdData.RESULT_OK || activity.listView == null) {
			onDetailFailed(activity);
			return;
		}
		// The previous header is detached first so that a refresh does not stack a second header
		// on top of the old one.
		activity.listView.removeHeaderView(activity.headerLayout);
		activity.headerLayout = null;
		boolean shown = false;
		if (activity.type == 0 && data instanceof ChatGroupDetailData) {
			ChatGroupDetailData groupData = (ChatGroupDetailData) data;
			activity.setTitleText(groupData.title);
			ArrayList<ChatGroupDetailData.ChatMember> members = groupData.chatMemberList;
			String bottomText = groupData.bottomText;
			LinearLayout headerLayout = new LinearLayout(activity);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			
			// With members, the header becomes a white panel of avatar rows. With no members, it
			// shows a centred empty-hint image and text instead.
			if (members != null && members.size() > 0) {
				int margin = CacheStore.dipToPx(15.0f);
				LinearLayout memberWrap = new LinearLayout(activity);
				memberWrap.setOrientation(LinearLayout.VERTICAL);
				memberWrap.setBackgroundResource(R.color.common_white);
				memberWrap.setPadding(margin, CacheStore.dipToPx(17.0f), margin, margin);
				headerLayout.addView(memberWrap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams pcLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				pcLp.height = CacheStore.dipToPx(16.5f);
				
				// Every cell and placeholder uses this fixed 62dp width, which keeps the columns
				// lined up from row to row.
				LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(CacheStore.dipToPx(62.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
				
				LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textLp.weight = 1;
				
				LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tvLp.gravity = Gravity.CENTER;
				tvLp.topMargin = CacheStore.dipToPx(5.0f);
				
				// The number of rows is the member count divided by 4, rounded up. For example, 10
				// members gives 10 % 4 = 2, so vcount = 2 + 1 = 3 rows.
				int count = members.size();
				int hcount = 4;
				int vcount = 0;
				if (count % hcount == 0) {
					vcount = (count / hcount);
				} else {
					vcount = (count / hcount) + 1;
				}
				
				for (int i = 0; i < vcount; i++) {
					LinearLayout line = new LinearLayout(activity);
					line.setOrientation(LinearLayout.HORIZONTAL);
					for (int j = 0; j < hcount; j++) {
						// Cells are filled row by row: row i, column j holds member i*4+j. With 10
						// members, the last row gets indices 8 and 9, and indices 10 and 11 are
						// past the count.
						int index = i * hcount + j;
						ChatGroupDetailData.ChatMember member = null;
						LinearLayout linearLayout = null;
						if (index < count) {
							member = members.get(index);
							if (member != null) {
								linearLayout = new LinearLayout(activity);
								linearLayout.setOrientation(LinearLayout.VERTICAL);
								linearLayout.setGravity(Gravity.CENTER);
								linearLayout.setOnClickListener(activity.memberClickListener);
								linearLayout.setTag(member);
								
								StyleAvatarView avatarView = new StyleAvatarView(activity);
								avatarView.setDrawablePullover(activity.avatarPuller);
								avatarView.setAvatarDrawable(null);
								avatarView.setAvatarStyle(AvatarStyle.DEFAULT);
								avatarView.setAvatarUrl(member.headLogo);
								avatarView.getAvatarImageView().setImageResource(R.drawable.btn_avatar_selector);
								linearLayout.addView(avatarView, ivLp);
								
								TextView textView = new TextView(activity);
								textView.setGravity(Gravity.CENTER);
								textView.setText(member.nickName);
								textView.setTextColor(activity.getResources().getColor(R.color.common_subtitle_color));
								textView.setTextSize(12.0f);
								textView.setSingleLine(true);
								textView.setEllipsize(TruncateAt.END);
								linearLayout.addView(textView, tvLp);
							}
						}
						// A cell that is past the count or null still gets an empty layout of the
						// same width, so short rows stay aligned with the full ones.
						if (linearLayout == null) {
							linearLayout = new LinearLayout(activity);
						}
						line.addView(linearLayout, ivLp);
						// A weight-1 spacer goes between each pair of columns, three per row, so
						// the 4 fixed-width cells spread evenly across the width.
						if (j != hcount - 1) {
							line.addView(new LinearLayout(activity), textLp);
						}
					}
					
					memberWrap.addView(line, lineLp);
					
					// A 16.5dp spacer goes between rows, but not after the last one. For example,
					// 3 rows get 2 spacers.
					if (i != vcount - 1) {
						memberWrap.addView(new LinearLayout(activity), pcLp);
					}
				}
			} else {
				// 无成员时的提示
				LinearLayout emptyWrap = new LinearLayout(activity);
				emptyWrap.setOrientation(LinearLayout.VERTICAL);
				emptyWrap.setGravity(Gravity.CENTER);
				emptyWrap.setBackgroundResource(R.color.common_white);
				int margin = CacheStore.dipToPx(15.0f);
				emptyWrap.setPadding(margin, margin, margin, margin);
				headerLayout.addView(emptyWrap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				TextView emptyView = new TextView(activity);
				emptyView.setGravity(Gravity.CENTER);
				emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.chat_none, 0, 0);
				emptyView.setCompoundDrawablePadding(CacheStore.dipToPx(10.0f));
				emptyView.setText(activity.getString(R.string.chat_user_none));
				emptyView.setTextSize(14.0f);
				emptyView.setTextColor(activity.getResources().getColor(R.color.common_subtitle_color));
				emptyWrap.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			// form
			View bottom = new View(activity);
			bottom.setBackgroundResource(R.drawable.form_view_bottom);
			headerLayout.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CacheStore.dipToPx(6.0f)));
			
			ChatRoomManager.getInstance();
			// Membership is looked up again on each load, so a refresh after joining removes the
			// join button.
			activity.joined = ChatRoomManager.isJoined(activity.roomId);
			if (!activity.joined) {
				TextView actionButton = new TextView(activity);
				actionButton.setText(activity.getString(activity.joined ? R.string.delete_chat_group : R.string.add_group_chat));
				actionButton.setGravity(Gravity.CENTER);
				actionButton.setTextColor(activity.getResources().getColor(R.color.common_white));
				actionButton.setTextSize(18.0f);
				actionButton.setBackgroundResource(R.drawable.common_green_btn_selector);
				actionButton.setOnClickListener(new ChatMoreDetailHandlerClickListener(activity));
				LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CacheStore.dipToPx(40.5f));
				buttonLp.topMargin = CacheStore.dipToPx(16.0f);
				buttonLp.leftMargin = CacheStore.dipToPx(12.0f);
				buttonLp.rightMargin = CacheStore.dipToPx(12.0f);
				buttonLp.gravity = Gravity.CENTER;
				headerLayout.addView(actionButton, buttonLp);
			}
			
			// Footer text is parsed for style markup, and its links go to the activity's URL click
			// listener. An empty text adds no view.
			if (!TextUtils.isEmpty(bottomText)) {
				TextView bottomView = new TextView(activity);
				LinkTextHelper.setLinkText(activity, bottomView, StyleHelper.parseStyleText(bottomText), new ChatMoreDetailUrlClickListener(activity));
				LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				bottomLp.topMargin = CacheStore.dipToPx(16.0f);
				bottomLp.bottomMargin = CacheStore.dipToPx(16.0f);
				bottomLp.gravity = Gravity.CENTER;
				headerLayout.addView(bottomView, bottomLp);
			}
			
			activity.headerLayout = headerLayout;
			activity.addHeaderAndShow();
			shown = true;
		} else if ((activity.type == 1 || activity.type == 2) && data instanceof ChatUserDetailData) {
			ChatUserDetailData userData = (ChatUserDetailData) data;
			// The response counts only when its showType equals the requested type. The first
			// entry whose own type also matches is used, and the loop stops there.
			if (userData.showType == activity.type) {
				ArrayList<ChatUserDetailData.Entry> entryList = userData.entryList;
				if (entryList != null && entryList.size() > 0) {
					int size = entryList.size();
					for (int i = 0; i < size; i++) {
						ChatUserDetailData.Entry entry = entryList.get(i);
						if (entry.type == activity.type) {
							activity.setTitleText(entry.title);
							if (activity.type == 1) {
								// buildResHeader returns null for a null or empty resList, and
								// addHeaderAndShow then shows the error page.
								activity.headerLayout = activity.buildResHeader(entry.resList);
								activity.addHeaderAndShow();
							} else {
								activity.resEntries = entry.resList;
								if (activity.resEntries != null) {
									if (!activity.resEntries.isEmpty()) {
										// showList gives the entries to the adapter. showEmptyView
										// then only hides the loading view, because the list is
										// not empty.
										activity.showList();
										activity.showEmptyView();
									} else {
										if (activity.resEntries != null) {
											activity.resEntries.clear();
										}
										if (activity.adapter != null) {
											activity.adapter.notifyDataSetChanged();
										}
										activity.showEmptyView();
									}
								} else {
									// A matching entry with a null resList counts as an error,
									// while an empty resList shows the "no chats" empty view.
									activity.showErrorPage();
								}
							}
							shown = true;
							break;
						}
					}
				}
			}
		}
		// This covers every path that matched no model, type, showType or entry. It still shows
		// the error page even though the resultState check passed.
		if (!shown) {
			activity.showErrorPage();
		}
	}
	
	/**
	 * 资源列表头部
	 */
	private LinearLayout buildResHeader(ArrayList<ChatUserDetailData.ResEntry> resEntries) {
		// Builds the same 4-column grid as the group branch, but from resource names and logos and
		// with a different default avatar image. It returns null when there is nothing to show.
		LinearLayout headerLayout = null;

		if (resEntries != null && resEntries.size() > 0) {
			headerLayout = new LinearLayout(this);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			
			// margin
			int margin = CacheStore.dipToPx(15.0f);
			
			LinearLayout resWrap = new LinearLayout(this);
			resWrap.setOrientation(LinearLayout.VERTICAL);
			resWrap.setBackgroundResource(R.color.common_white);
			resWrap.setPadding(margin, CacheStore.dipToPx(17.0f), margin, margin);
			
			headerLayout.addView(resWrap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams pcLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pcLp.height = CacheStore.dipToPx(16.5f);
			
			LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(CacheStore.dipToPx(62.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textLp.weight = 1;
			
			LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvLp.gravity = Gravity.CENTER;
			tvLp.topMargin = CacheStore.dipToPx(5.0f);

			// Rows are found with the same rounding up: 5 resources gives 5 / 4 + 1 = 2 rows, and
			// the second row has 1 real cell and 3 placeholders.
			int count = resEntries.size();
			int hcount = 4;
			int vcount = 0;
			if (count % hcount == 0) {
				vcount = (count / hcount);
			} else {
				vcount = (count / hcount) + 1;
			}

			for (int i = 0; i < vcount; i++) {
				LinearLayout line = new LinearLayout(this);
				line.setOrientation(LinearLayout.HORIZONTAL);
				int index = 0;
				for (int j = 0; j < hcount; j++) {
					index = i * hcount + j;
					ChatUserDetailData.ResEntry entry = null;
					LinearLayout linearLayout = null;
					if (index < count) {
						entry = resEntries.get(index);
						if (entry != null) {
							linearLayout = new LinearLayout(this);
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							linearLayout.setGravity(Gravity.CENTER);
							linearLayout.setOnClickListener(this.memberClickListener);
							linearLayout.setTag(entry);
							
							StyleAvatarView avatarView = new StyleAvatarView(this);
							avatarView.setDrawablePullover(avatarPuller);
							avatarView.setAvatarStyle(AvatarStyle.DEFAULT);
							avatarView.setAvatarDrawable(null);
							avatarView.setAvatarUrl(entry.resLogo);
							avatarView.getAvatarImageView().setImageResource( R.drawable.group_chat_avatar_selector);
							linearLayout.addView(avatarView, ivLp);
							
							TextView textView = new TextView(this);
							textView.setGravity(Gravity.CENTER);
							textView.setText(entry.resName);
							textView.setTextColor(getResources().getColor(R.color.common_subtitle_color));
							textView.setTextSize(12.0f);
							textView.setSingleLine(true);
							textView.setEllipsize(TruncateAt.END);
							linearLayout.addView(textView, tvLp);
						}
					}
					if (linearLayout == null) {
						linearLayout = new LinearLayout(this);
					}
					line.addView(linearLayout, ivLp);
					if (j != hcount - 1) {
						line.addView(new LinearLayout(this), textLp);
					}
				}

				resWrap.addView(line, lineLp);

				if (i != vcount - 1) {
					resWrap.addView(new LinearLayout(this), pcLp);
				}
			}
			
			// form
			View bottom = new View(this);
			bottom.setBackgroundResource(R.drawable.form_view_bottom);
			headerLayout.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CacheStore.dipToPx(6.0f)));
		}

		return headerLayout;
	}
	
	/**
	 * An empty title from the server keeps the title already shown, which onCreate takes from the
	 * intent.
	 */
	final void setTitleText(String title) {
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered and both pullovers are released before super.onDestroy. The
		// fields are set to null, so loadDetail returns early if it is reached after this.
		if (socketReceiver != null) {
			this.unregisterReceiver(socketReceiver);
		}
		if (dataLoader != null) {
			dataLoader.release();
			dataLoader = null;
		}
		
		if (avatarPuller != null) {
			avatarPuller.clearRequests();
			avatarPuller.clearCache();
			avatarPuller.release();
			avatarPuller = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 关闭已打开的用户详情界面
	 */
	static void finishUserDetail(ChatMoreDetailActivity activity) {
		// Finds an open user detail screen through the activity stack, using a filter built from
		// this activity. It finishes that screen only if it really is a ChatUserDetailActivity.
		BaseActivity found = ActivityStack.getInstance().findActivity(new ChatUserDetailActivityFilter(activity));
		if (found != null && found instanceof ChatUserDetailActivity) {
			((ChatUserDetailActivity) found).finish();
		}
	}
	
	/**
	 * 刷新已打开的聊天室界面
	 */
	static void refreshChatRoom(ChatMoreDetailActivity activity, boolean joined) {
		// If a matching chat room screen is open, its room is reset and its input panel is updated
		// with the joined state passed in.
		BaseActivity found = ActivityStack.getInstance().findActivity(new ChatRoomActivityFilter(activity));
		if (found != null && found instanceof ChatRoomActivity) {
			((ChatRoomActivity) found).resetRoom();
			((ChatRoomActivity) found).updateInputPanel(joined, true);
		}
	}
	
	/**
	 * Clears the loading and error states before showing the list. Passing resEntries to the
	 * adapter means a null value after addHeaderAndShow leaves only the header visible.
	 */
	final void showList() {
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
		if (listView != null && listView.getAdapter() == null && adapter != null && !adapter.isEmpty()) {
			listView.setAdapter(adapter);
		}
		if (adapter != null) {
			adapter.setEntries(resEntries);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加头部并展示
	 */
	final void addHeaderAndShow() {
		// Entries from an earlier type 2 load are dropped before the header is added, so the
		// adapter shows no rows under the header.
		if (resEntries != null) {
			resEntries.clear();
			resEntries = null;
		}
		if (listView != null && headerLayout != null) {
			listView.addHeaderView(headerLayout);
			this.showList();
		} else {
			this.showErrorPage();
		}
		
	}
	
	final void showEmptyView() {
		if (refreshGroup != null) {
			refreshGroup.hideLoadingView();
		}
		// Acts only when there are no entries. The list is hidden and the empty message and image
		// are shown through the error view, not the error page.
		if (resEntries == null || resEntries.isEmpty()) {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage(this.getString(R.string.chat_list_none));
				refreshGroup.setErrorImage(R.drawable.chat_none);
				refreshGroup.showErrorView();
				refreshGroup.hideErrorPage();
			}
		}
	}
	
	/**
	 * 显示错误提示界面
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
	
	/**
	 * 加载失败的处理
	 */
	static void onDetailFailed(ChatMoreDetailActivity activity) {
		// Any waiting indicator shown by BaseActivity is dismissed, and any active pull-to-refresh
		// is completed, before choosing between the error page and the content already shown.
		activity.hideWaiting();
		if (activity.refreshGroup != null && activity.refreshGroup.isHeaderViewRefresh()) {
			activity.refreshGroup.doHeaderViewRefreshComplete();
		}
		// The && binds tighter than ||, so the error page shows only when there is no list view,
		// or when nothing has been shown yet (no header and no list entries). A failed refresh
		// therefore keeps whatever content is already on screen, and only hides the loading view.
		if (activity.listView == null || activity.headerLayout == null && (activity.resEntries == null || activity.resEntries.size() == 0)) {
			activity.showErrorPage();
		} else if (activity.refreshGroup != null) {
			activity.refreshGroup.hideLoadingView();
		}
	}
	
	/**
	 * Sends message 1 only for the room this screen shows. Without the handler, which is type 0
	 * only, the event is dropped.
	 */
	public final void onMemberAdded(String roomId) {
		if (handler != null && this.isCurrentRoom(roomId)) {
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Sends message 2 under the same room check as onMemberAdded.
	 */
	public final void onMemberRemoved(String roomId) {
		if (handler != null && this.isCurrentRoom(roomId)) {
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * The check runs on this.roomId, so a null incoming roomId never matches, and a null field
	 * never matches any incoming value.
	 */
	private boolean isCurrentRoom(String roomId) {
		return this.roomId != null && this.roomId.equals(roomId);
	}
}
