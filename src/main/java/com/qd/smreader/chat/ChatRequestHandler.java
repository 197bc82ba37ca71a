/*
 * Tracks one pending chat request as a wait with a 15-second timeout, driven by message codes: 0
 * starts the wait, 1 ends it, and 2 times it out. Starting calls onPrepare and schedules a delayed
 * code 2 that carries the same obj. Whichever of 1 or 2 arrives first while waiting hides the
 * activity's waiting view, fires onComplete or onCancel, and clears the flag.
 */
package com.qd.smreader.chat;

import android.os.Handler;
import android.os.Message;

import com.qd.smreader.BaseActivity;

/**
 * 聊天室请求处理器
 */
public final class ChatRequestHandler extends Handler {
    /** 是否等待中 */
    private boolean waiting = false;
    /** 请求超过15秒会超时 */
    private static final int WAIT_TIME = 15 * 1000;
    /** 外部所属activity */
    private BaseActivity activity;
    /** 控制回调 */
    private ChatActionListener callback;

    /**
     * 构造函数
     * @param activity activity
     * @param callback 控制回调
     */
    public ChatRequestHandler(BaseActivity activity, ChatActionListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 是否等待中
     * @return 是否等待中
     */
    public boolean isWaiting() {
        return waiting;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // 开始等待
            // Leftover end and timeout messages are cleared first, so a new wait cannot be ended
            // by an earlier request's timeout.
            removeMessages(1);
            removeMessages(2);
            // 接受回调
            if (callback != null) {
                callback.onPrepare(msg.obj);
            }
            waiting = true;
            // 超过15秒，要自动超时
            Message timeoutMsg = new Message();
            timeoutMsg.what = 2;
            timeoutMsg.obj = msg.obj;
            // WAIT_TIME is 15 × 1000 = 15000 ms after the start.
            sendMessageDelayed(timeoutMsg, WAIT_TIME);
            break;
        case 1: // 等待结束
            removeMessages(0);
            removeMessages(2);
            // This acts only while a wait is active, so a duplicate end message or one that
            // arrives after a timeout does nothing.
            if (waiting) {
                if (activity != null) {
                    activity.hideWaiting();
                }
                if (callback != null) {
                    callback.onComplete(msg.obj);
                }
                waiting = false;
            }
            break;
        case 2: // 等待超时
            removeMessages(0);
            removeMessages(1);
            // The pending timeout is removed too, although this message is itself a timeout, so a
            // second queued timeout cannot fire.
            removeMessages(2);
            if (waiting) {
                if (activity != null) {
                    activity.hideWaiting();
                }
                if (callback != null) {
                    callback.onCancel(msg.obj);
                }
                waiting = false;
            }
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

}
