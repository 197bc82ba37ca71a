/*
 * Opens ChatMoreDetailActivity for the current room with its name, id, type 0 and a detail url.
 * The tap is ignored while loadHandler is missing or waiting, and the keyboard is hidden before
 * the launch.
 */
package com.qd.smreader.chat;

import android.content.Intent;
import android.view.View;

import com.qd.smreader.Constants;
import com.qd.smreader.util.CacheStore;

final class ChatRoomMoreClickListener implements View.OnClickListener {
	final ChatRoomActivity activity;

	ChatRoomMoreClickListener(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.loadHandler == null
				|| activity.loadHandler.isWaiting()) {
			return;
		}

		CacheStore.hideKeyboard(activity.chatEdit);

		Intent intent = new Intent(activity, ChatMoreDetailActivity.class);
		intent.putExtra("title", activity.roomName);
		intent.putExtra("roomid", activity.roomId);
		intent.putExtra("type", 0);
		// The url is CHAT_MORE_URL with "&resID=" and the room id appended, e.g. room 12 adds
		// "&resID=12".
		StringBuffer url = new StringBuffer(Constants.CHAT_MORE_URL);
		url.append("&resID=").append(activity.roomId);
		intent.putExtra("href", url.toString());
		activity.startActivity(intent);
	}
}
