/*
 * Callback that PushChapterClickListener passes to PushManager.setPushEnabled for a single toggle.
 * When the result arrives, it sets the stored button's selected state to the reported
 * subscription, replacing the state the click listener set beforehand; with a null button it does
 * nothing.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreader.push.PushStateCallback;

/**
 * 推送回调
 * 
 */
final class PushChapterCallback implements PushStateCallback
{

    private final View pushButton;
    final PushChapterClickListener parent;

    PushChapterCallback(final PushChapterClickListener parent, View pushButton)
    {
        this.parent = parent;
        this.pushButton = pushButton;
    }

    @Override
    public final void onPushChecked(boolean subscribed)
    {
        if (pushButton != null)
        {
            pushButton.setSelected(subscribed);
        }
    }
}
