/*
 * Handles taps on url spans in the detail screen by passing the url to CacheStore.openUrl with the
 * detail activity as context.
 */
package com.qd.smreader.chat;

import android.text.TextUtils;
import android.view.View;

import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.personal.SimpleUrlSpan;

final class ChatMoreDetailUrlClickListener implements
		SimpleUrlSpan.OnUrlClickListener {
	final ChatMoreDetailActivity activity;

	ChatMoreDetailUrlClickListener(ChatMoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(String url, View view) {
		// TextUtils.isEmpty covers both null and empty, so neither opens anything.
		if (!TextUtils.isEmpty(url)) {
			CacheStore.openUrl(activity, url);
		}
	}
}
