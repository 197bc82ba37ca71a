/*
 * Handler kept by EndRecommendManager as pagerHandler. Message 0 refreshes the paper adapter if it
 * still exists, and other messages get Handler's default handling. The paper click listener posts
 * message 0 two seconds after a tap.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class HidePaperHandler extends Handler
{
    final EndRecommendManager endRecommend;

    HidePaperHandler(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
        case 0:
            if (endRecommend.paperAdapter != null)
            {
                endRecommend.paperAdapter.notifyDataSetChanged();
            }
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }
}
