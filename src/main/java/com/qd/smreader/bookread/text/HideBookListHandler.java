/*
 * Handler kept by EndRecommendManager as listHandler. Message 0 refreshes the book adapter if it
 * still exists, and other messages get Handler's default handling. The book click listener posts
 * message 0 two seconds after a tap.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class HideBookListHandler extends Handler
{
    final EndRecommendManager endRecommend;

    HideBookListHandler(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
        case 0:
            if (endRecommend.bookAdapter != null)
            {
                endRecommend.bookAdapter.notifyDataSetChanged();
            }
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }
}
