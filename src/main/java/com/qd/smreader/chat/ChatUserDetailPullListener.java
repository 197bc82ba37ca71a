/*
 * Handles the result of the user detail request. The waiting view is hidden on both success and
 * error. On success the data is cast to ChatUserDetailData and shown through showUserDetail. An
 * error leaves the details unfilled.
 */
package com.qd.smreader.chat;

import com.qd.netprotocol.ChatUserDetailData;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.PullRequest;

/**
 * 加载好友详情监听
 */
final class ChatUserDetailPullListener implements DataPullListener {
    /** act */
    final ChatUserDetailActivity activity;

    /**
     * 构造函数
     * @param activity activity
     */
    ChatUserDetailPullListener(ChatUserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int id, Object data, PullRequest request) {
        ChatUserDetailData result = (ChatUserDetailData) data;
        activity.hideWaiting();
        // 好友请求数据加载完成，显示详情
        ChatUserDetailActivity.showUserDetail(activity, result);
    }

    @Override
    public void onError(int requestType, int errorCode, PullRequest request) {
        activity.hideWaiting();
    }

}
