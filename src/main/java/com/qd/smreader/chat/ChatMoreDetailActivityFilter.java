/*
 * ActivityFilter that accepts only ChatMoreDetailActivity instances and rejects a null activity or
 * any other activity type.
 */
package com.qd.smreader.chat;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.common.ActivityFilter;

final class ChatMoreDetailActivityFilter implements ActivityFilter {
	final ChatUserDetailActivity userDetailActivity;

	ChatMoreDetailActivityFilter(ChatUserDetailActivity activity) {
		this.userDetailActivity = activity;
	}

	@Override
	public final boolean accept(BaseActivity activity) {
		// instanceof is already false for null, so a null activity falls through to false.
		if (activity != null && activity instanceof ChatMoreDetailActivity) {
			return (true);
		}

		return (false);
	}
}
