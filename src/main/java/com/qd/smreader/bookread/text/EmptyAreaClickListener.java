/*
 * Click handler that EndRecommendManager.show attaches to the panel's empty area; a tap there
 * hides the recommendation panel through hide().
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class EmptyAreaClickListener implements View.OnClickListener
{
    final EndRecommendManager endRecommend;

    EmptyAreaClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onClick(final View paramView)
    {
        endRecommend.hide();
    }
}
