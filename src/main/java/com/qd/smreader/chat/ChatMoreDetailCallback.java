package com.qd.smreader.chat;

final class ChatMoreDetailCallback implements ChatActionListener {
	final ChatMoreDetailActivity activity;

	ChatMoreDetailCallback(ChatMoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPrepare(Object sender) {
		activity.showWaiting(false, 1);
		// The waiting indicator shows before the socket call starts off the main thread.
		new ChatStatusTask(this).execute();
	}

	@Override
	public final void onComplete(Object sender) {
		// The joined flag is flipped before the state is cleared and broadcast, so refreshChatRoom
		// gets the new value.
		activity.joined = !activity.joined;
		ChatMoreDetailActivity.finishUserDetail(activity);
		ChatMoreDetailActivity.refreshChatRoom(activity, activity.joined);
		activity.finish();
	}

	@Override
	public final void onCancel(Object sender) {
	}
}
