/*
 * Page-change listener that EndRecommendManager installs on its paged view; every page change
 * clears the recommend tab's selected state through deselectTab.
 */
package com.qd.smreader.bookread.text;

import com.qd.smreader.common.widget.pagedview.OnPageChangeListener;

final class PagedViewPageListener implements OnPageChangeListener
{
    final EndRecommendManager endRecommend;

    PagedViewPageListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onPageChanged()
    {
        endRecommend.deselectTab();
    }
}
