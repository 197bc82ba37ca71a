/*
 * Login callback for the chat room: once login succeeds it opens InputPhoneNumberActivity with
 * checktype "1" and bindLocationId "1004", both passed as strings rather than numbers.
 */
package com.qd.smreader.chat;

import android.content.Intent;

import com.qd.smreader.zone.account.InputPhoneNumberActivity;
import com.qd.smreader.zone.account.LoginCallback;

final class ChatRoomLoginListener implements
		LoginCallback {
	final ChatRoomActivity activity;

	ChatRoomLoginListener(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void logined() {
		// 登录成功
		Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
		intent.putExtra("checktype", "1");
		intent.putExtra("bindLocationId", "1004");
		activity.startActivity(intent);
	}
}
