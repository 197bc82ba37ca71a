/*
 * Routes taps on detail-screen rows by the type of the view's tag. A ChatMember opens that user's
 * ChatUserDetailActivity, a ResEntry of type 1 opens its chat room and finishes this screen, and a
 * ResEntry of type 2 passes its url to CacheStore.openUrl. Views with no tag, any other tag type
 * or any other resource type do nothing.
 */
package com.qd.smreader.chat;

import android.content.Intent;
import android.view.View;

import com.qd.netprotocol.ChatGroupDetailData;
import com.qd.netprotocol.ChatUserDetailData;
import com.qd.smreader.util.CacheStore;

final class ChatMoreDetailClickListener implements
		View.OnClickListener {
	final ChatMoreDetailActivity activity;

	ChatMoreDetailClickListener(ChatMoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view == null || view.getTag() == null) {
			return;
		}

		if (view.getTag() instanceof ChatGroupDetailData.ChatMember) {
			ChatGroupDetailData.ChatMember tag = (ChatGroupDetailData.ChatMember) view
					.getTag();
			// Extras user_id, user_name and user_pic carry the member's id, nickname and head
			// logo.
			Intent intent = new Intent(this.activity,
					ChatUserDetailActivity.class);
			intent.putExtra("user_id", tag.uId);
			intent.putExtra("user_name", tag.nickName);
			intent.putExtra("user_pic", tag.headLogo);
			this.activity.startActivity(intent);
		} else if (view.getTag() instanceof ChatUserDetailData.ResEntry) {
			ChatUserDetailData.ResEntry tag = (ChatUserDetailData.ResEntry) view.getTag();
			if (tag.type == 1) {
				// 打开群聊房间
				ChatMoreDetailActivity.finishUserDetail(activity);
				Intent intent = new Intent(this.activity,
						ChatRoomActivity.class);
				// The id travels as a string, e.g. resId 42 becomes "42"; room_type is fixed at 0.
				intent.putExtra("room_id", "" + tag.resId);
				intent.putExtra("room_type", 0);
				intent.putExtra("room_name", tag.resName);
				activity.startActivity(intent);
				// finishUserDetail runs before the room starts, and this screen finishes only
				// after startActivity.
				activity.finish();
			} else if (tag.type == 2) {
				// 打开书籍
				CacheStore.openUrl(activity, tag.url);
			}
		}
	}
}
