/*
 * Opens the tapped book from the recommendation list and then schedules follow-up work through
 * EndRecommendManager's handlers. The book is taken from bookItems at the clicked position. An
 * entry with favorite data opens through BookOpener.openFavorite; any other entry opens its file
 * through openFile. The panel is hidden 400 ms later, and the book adapter is refreshed 2 s later.
 */
package com.qd.smreader.bookread.text;

import android.view.View;
import android.widget.AdapterView;

import com.qd.smreader.Analytics;
import com.qd.smreader.bookread.ndz.NDZContents;
import com.qd.smreader.bookread.text.model.BookEntry;
import com.qd.smreader.browser.filebrowser.BookOpener;
import com.qd.smreader.favorite.model.FavoriteBook;

import java.io.File;
import java.util.Locale;

final class RecommendBookClickListener implements AdapterView.OnItemClickListener
{
    final EndRecommendManager endRecommend;

    RecommendBookClickListener(final EndRecommendManager endRecommend)
    {
        this.endRecommend = endRecommend;
    }

    @Override
    public final void onItemClick(final AdapterView<?> paramAdapterView, final View paramView, final int position, final long paramLong)
    {
        Analytics.onEvent(endRecommend.activity, 20024, "文本阅读_菜单_尾页推荐2（您的未读）");

        // When the current book is an .ndz or .qdz file, NDZContents.release() runs before another
        // book is opened.
        if (endRecommend.activity.hasExtension(".ndz") || endRecommend.activity.hasExtension(".qdz"))
        {
            NDZContents.release();

        }

        BookOpener table = BookOpener.getInstance(endRecommend.activity);

        final BookEntry entry = endRecommend.bookItems.get(position);
        if (entry.favorite != null)
        {
            final FavoriteBook favorite = endRecommend.bookItems.get(position).favorite;
            table.openFavorite(favorite);
            // For a PDF target the reader activity finishes after opening it; for other formats
            // this listener leaves the activity running.
            if (favorite.getPath().toLowerCase(Locale.getDefault()).endsWith(".pdf"))
            {
                endRecommend.activity.finish();
            }
        }
        else
        {
            final File file = endRecommend.bookItems.get(position).file;
            table.openFile(file);
            if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".pdf"))
            {
                endRecommend.activity.finish();
            }
        }

        endRecommend.hideHandler.sendEmptyMessageDelayed(0, 400);

        if (endRecommend.listHandler != null)
        {
            // Removing pending messages first keeps a single refresh queued, so rapid taps push
            // the 2 s timer back instead of stacking refreshes.
            endRecommend.listHandler.removeMessages(0);
            endRecommend.listHandler.sendEmptyMessageDelayed(0, 2000);
        }

        if (endRecommend.pagerHandler != null)
        {
            // A paper refresh left pending from an earlier paper tap is cancelled and not
            // replaced.
            endRecommend.pagerHandler.removeMessages(0);
        }

    }
}
