/*
 * Click handler that show() sets on the whole recommendation panel; its onClick is empty, so a tap
 * on the panel itself runs no action.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class EmptyPanelClickListener implements View.OnClickListener
{
    final EndRecommendManager endRecommend;

    EmptyPanelClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onClick(final View paramView)
    {
    }
}
