/*
 * Single click handler for the chat room's buttons, switched on view id after a per-view click
 * throttle. Back hides the keyboard and finishes later through the handler, and the group button
 * calls checkLoginAndSend. Send validates and queues the typed text. Id 1683 saves the scroll
 * offset and posts what 0 to chatHandler.
 */
package com.qd.smreader.chat;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.qd.smreader.chat.model.ChatMessage2;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlt.R;

final class ChatRoomClickListener implements View.OnClickListener {
	final ChatRoomActivity activity;

	ChatRoomClickListener(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Throttle keyed on the view's hash with a 1000 window; a rejected repeat tap does
		// nothing.
		if (!CacheStore.isClickAllowed(v.hashCode(), 1000)) {
			return;
		}
		switch (v.getId()) {
		case R.id.common_back:
			CacheStore.hideKeyboard(activity.chatEdit);
			// Finishing comes 300 ms after the keyboard is asked to hide; ChatRoomHandler answers
			// what 1000 by finishing the activity.
			activity.handler.sendEmptyMessageDelayed(1000,
					300);
			break;
		case R.id.btn_add_group_chat:
			activity.checkLoginAndSend();
			break;
		case R.id.btn_send:
			// 发送信息
			activity.inputText = activity.chatEdit.getText().toString();
			if (TextUtils.isEmpty(activity.inputText)) {
				ToastUtil.show(R.string.usergrade_sms_send_empty);
				return;
			} else if (activity.inputText.length() > 1000) {
				ToastUtil
						.show(R.string.submitOverRange,
								1000);
				return;
			}

			// The box is cleared only after both checks pass, so rejected text stays for editing.
			activity.chatEdit.setText("");

			ChatMessage2 message = ChatRoomActivity.createLocalMessage(activity,
					activity.inputText);
			if (message != null) {
				// The message goes, as what 0, to the request handler matching its send tag; with
				// no match it is dropped.
				ChatRequestHandler reqHandler = activity.getHandlerForTag(message.getSendTag());
				if (reqHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = message;
					reqHandler.sendMessage(msg);
				}
			}
			break;
		case 1683:
			if (activity.chatHandler.isWaiting()) {
				ToastUtil.show(R.string.message_hold_on);
				break;
			}
			// The visible offset is stored in pendingScroll before the load request is posted.
			activity.pendingScroll = ChatRoomActivity.getVisibleOffset(activity);
			if (activity.chatHandler != null) {
				activity.chatHandler.sendEmptyMessage(0);
			}
			break;
		}
	}
}
