/*
 * Click handler for the recommend tab button; a tap scrolls EndRecommendManager's paged view to
 * its next page.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class RecommendTabListener implements View.OnClickListener
{
    final EndRecommendManager endRecommend;

    RecommendTabListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onClick(final View paramView)
    {
        endRecommend.pagedView.scrollToNext();
    }
}
