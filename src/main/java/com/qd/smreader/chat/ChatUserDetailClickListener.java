/*
 * Handles taps from ChatUserDetailAdapter by tag type. A ResEntry of type 1 calls
 * closeMoreDetailActivity, opens its chat room and finishes the user detail screen. A ResEntry of
 * type 2 passes its url to CacheStore.openUrl. An Entry opens ChatMoreDetailActivity with its
 * title, type and more url. Untagged views and other types do nothing.
 */
package com.qd.smreader.chat;

import android.content.Intent;
import android.view.View;

import com.qd.netprotocol.ChatUserDetailData;
import com.qd.smreader.util.CacheStore;

final class ChatUserDetailClickListener implements View.OnClickListener {
	final ChatUserDetailAdapter adapter;

	ChatUserDetailClickListener(ChatUserDetailAdapter userAdapter) {
		this.adapter = userAdapter;
	}

	@Override
	public final void onClick(View view) {
		if (view == null || view.getTag() == null) {
			return;
		}

		if (view.getTag() instanceof ChatUserDetailData.ResEntry) {
			ChatUserDetailData.ResEntry tag = (ChatUserDetailData.ResEntry) view.getTag();
			if (tag.type == 1) {
				// 打开群聊房间
				ChatUserDetailActivity.closeMoreDetailActivity(this.adapter.userDetailActivity);
				Intent intent = new Intent(this.adapter.userDetailActivity,
						ChatRoomActivity.class);
				// The room id travels as a string, e.g. resId 42 becomes "42"; room_type is fixed
				// at 0.
				intent.putExtra("room_id", "" + tag.resId);
				intent.putExtra("room_type", 0);
				intent.putExtra("room_name", tag.resName);
				adapter.userDetailActivity.startActivity(intent);
				adapter.userDetailActivity.finish();
			} else if (tag.type == 2) {
				// 打开书籍
				CacheStore.openUrl(adapter.userDetailActivity, tag.url);
			}
		} else if (view.getTag() instanceof ChatUserDetailData.Entry) {
			ChatUserDetailData.Entry tag = (ChatUserDetailData.Entry) view.getTag();
			// 打开更多
			Intent intent = new Intent(this.adapter.userDetailActivity,
					ChatMoreDetailActivity.class);
			intent.putExtra("title", tag.title);
			// type is the Entry's own type, and href is its moreUrl.
			intent.putExtra("type", tag.type);
			intent.putExtra("href", tag.moreUrl);
			adapter.userDetailActivity.startActivity(intent);
		}
	}
}
