/*
 * Handler kept by EndRecommendManager as hideHandler. Message 0 hides the recommendation panel,
 * and both item click listeners post it 400 ms after opening an item. Other messages are ignored.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class HidePanelHandler extends Handler
{
    final EndRecommendManager endRecommend;

    HidePanelHandler(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
        case 0:
            endRecommend.hide();
            break;
        }
    }
}
