/*
 * ActivityFilter that accepts only ChatRoomActivity instances; null and every other activity type
 * are rejected, since instanceof is false for null.
 */
package com.qd.smreader.chat;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.common.ActivityFilter;

final class ChatRoomActivityFilter implements ActivityFilter {
	final ChatMoreDetailActivity activity;

	ChatRoomActivityFilter(ChatMoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(BaseActivity activity) {
		if (activity != null && activity instanceof ChatRoomActivity) {
			return (true);
		}

		return (false);
	}
}
