/*
 * Push state callback that EndRecommendManager registers with PushManager for the book's push id
 * during the first show(). When a state is reported, it sets the notify panel's push button to
 * match. Until the notify panel and its button exist it does nothing, so reports that arrive early
 * are lost rather than applied later.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreader.push.PushStateCallback;
import com.qd.smreaderlt.R;

final class PushStateListener implements PushStateCallback
{
    final EndRecommendManager endRecommend;

    PushStateListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onPushChecked(boolean subscribed)
    {
        if (endRecommend.notifyPanel != null)
        {
            View pushButton = endRecommend.notifyPanel.findViewById(R.id.btn_push_chapter);
            if (pushButton != null)
            {
                pushButton.setSelected(subscribed);
            }
        }
    }
}
