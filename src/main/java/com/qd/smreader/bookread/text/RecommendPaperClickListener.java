/*
 * Opens the tapped item from the paper recommendation list, then schedules the panel hide and a
 * paper adapter refresh, mirroring RecommendBookClickListener with the two adapter handlers
 * swapped.
 */
package com.qd.smreader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.qd.smreader.Analytics;
import com.qd.smreader.bookread.ndz.NDZContents;
import com.qd.smreader.util.CacheStore;

final class RecommendPaperClickListener implements AdapterView.OnItemClickListener
{
    final EndRecommendManager endRecommend;

    RecommendPaperClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onItemClick(final AdapterView<?> paramAdapterView, final View paramView, final int position, final long paramLong)
    {
        RecommendBook item = endRecommend.paperItems.get(position);
        // A null item skips logging and opening, but the hide and handler steps below still run.
        if (item != null)
        {
            Analytics.onEvent(endRecommend.activity, 20023, "文本阅读_菜单_尾页推荐1（猜你喜欢）");

            if (endRecommend.activity.hasExtension(".ndz") || endRecommend.activity.hasExtension(".qdz"))
            {
                NDZContents.release();

            }
            // An item without a link opens through CacheStore.openRecommend; an item with a link
            // opens that link instead.
            if (TextUtils.isEmpty(item.link))
            {
                CacheStore.openRecommend(item, endRecommend.activity);
            }
            else
            {
                CacheStore.openLink(endRecommend.activity, item.link);
            }
        }

        endRecommend.hideHandler.sendEmptyMessageDelayed(0, 400);

        if (endRecommend.pagerHandler != null)
        {
            endRecommend.pagerHandler.removeMessages(0);
            // Only one paper refresh stays pending, and its 2 s timer restarts on each tap. Any
            // pending book refresh is cancelled below.
            endRecommend.pagerHandler.sendEmptyMessageDelayed(0, 2000);
        }

        if (endRecommend.listHandler != null)
        {
            endRecommend.listHandler.removeMessages(0);
        }
    }
}
