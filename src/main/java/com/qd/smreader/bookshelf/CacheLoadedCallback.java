/*
 * Runs after the cached shelf data is looked up. On a hit, the cached answer first goes through
 * ShelfDataCallback's onPulled. Either way, pullFresh then gathers the history's book ids and
 * calls BookshelfPanel.pullShelfData with them.
 */
package com.qd.smreader.bookshelf;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.favorite.FavoriteDatabase;

import java.util.ArrayList;

/**
 * Shows the cached act 1021 answer (if any), then asks the server, naming the history's book ids
 * ("bookIds", comma-separated) whose update times it wants.
 */
final class CacheLoadedCallback extends ShelfDataCallback {
    private final DataPullover dataPullover;
    private final String filePath;
    private final String url;

    CacheLoadedCallback(BookshelfPanel panel, DataPullover dataPullover, String filePath, String url) {
        super(panel);
        this.dataPullover = dataPullover;
        this.filePath = filePath;
        this.url = url;
    }

    @Override
    public void onPulled(int id, Object data, PullRequest request) {
        super.onPulled(id, data, request);
        pullFresh();
    }

    @Override
    public void onError(int id, int code, PullRequest request) {
        // A failed cache read still asks the server, so the shelf is not left empty.
        pullFresh();
    }

    private void pullFresh() {
        ArrayList<String> ids = new ArrayList<>();
        FavoriteDatabase db = new FavoriteDatabase();
        Cursor c = null;
        try {
            if (db.open()) {
                c = db.query(false);
                while (c.moveToNext()) {
                    // Column 13 of the history query is the book id. Rows with a null or empty id
                    // are skipped.
                    if (!TextUtils.isEmpty(c.getString(13))) {
                        ids.add(c.getString(13));
                    }
                }
            }
        } finally {
            // The finally block closes the cursor and the database even when the query throws.
            FavoriteDatabase.closeCursor(c);
            db.close();
        }
        // Ids "12" and "34" are joined as "12,34", which Uri.encode turns into "12%2C34". No ids
        // gives an empty bookIds value.
        BookshelfPanel.pullShelfData(panel, dataPullover, url + "&bookIds=" + Uri.encode(TextUtils.join(",", ids)), filePath);
    }
}
