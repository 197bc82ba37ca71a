/*
 * Click handler that show() sets on the panel's recommend content area; its onClick is empty, so a
 * tap there runs no action.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class RecommendContentClickListener implements View.OnClickListener
{
    final EndRecommendManager endRecommend;

    RecommendContentClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onClick(final View paramView)
    {

    }
}
