/*
 * Toggles chapter push for the current book when the push button or its panel is tapped. The
 * button is flipped immediately, and then PushManager.setPushEnabled is asked for the new state
 * together with a PushChapterCallback that sets the button to the reported result.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.push.PushManager;
import com.qd.smreaderlt.R;

final class PushChapterClickListener implements View.OnClickListener
{
    final EndRecommendManager endRecommend;

    PushChapterClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onClick(final View paramView)
    {
        if (endRecommend.notifyPanel != null)
        {
            View pushButton = endRecommend.notifyPanel.findViewById(R.id.btn_push_chapter);
            if (pushButton != null)
            {
                // The new state is the inverse of the button's current selection, so the view
                // itself holds the toggle state between taps.
                boolean checked = !pushButton.isSelected();

                final View currentPushButton = pushButton;
                if (currentPushButton != null)
                {
                    pushButton.setSelected(checked);

                    BaseActivity base = null;
                    if (endRecommend.activity != null && endRecommend.activity instanceof BaseActivity)
                    {
                        base = endRecommend.activity;
                    }
                    String rid = endRecommend.activity.bookInfo != null ? endRecommend.activity.bookInfo.getResourceId() : endRecommend.activity.resourceId;
                    // The push type is the book info's resource type, or 0 when there is no book
                    // info; rid follows the same book-info-first rule as EndRecommendManager.show.
                    int pushId = endRecommend.activity.bookInfo != null ? endRecommend.activity.bookInfo.getResourceType() : 0;
                    PushManager.setPushEnabled(base, checked, new PushChapterCallback(PushChapterClickListener.this, currentPushButton), rid, pushId);
                }

            }
        }
    }
}
