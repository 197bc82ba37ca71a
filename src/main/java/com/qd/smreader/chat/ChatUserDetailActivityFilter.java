/*
 * ActivityFilter that accepts only ChatUserDetailActivity instances; null and any other activity
 * type are rejected, since instanceof is false for null.
 */
package com.qd.smreader.chat;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.common.ActivityFilter;

final class ChatUserDetailActivityFilter implements ActivityFilter {
	final ChatMoreDetailActivity activity;

	ChatUserDetailActivityFilter(ChatMoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(BaseActivity activity) {
		if (activity != null && activity instanceof ChatUserDetailActivity) {
			return (true);
		}

		return (false);
	}
}
