/*
 * Click handler that show() sets on the panel's know button; a tap hides the recommendation panel
 * and leaves its adapters and state intact.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class KnowClickListener implements View.OnClickListener
{
    final EndRecommendManager endRecommend;

    KnowClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onClick(final View paramView)
    {
        endRecommend.hide();
    }
}
