package com.qd.smreader.bookshelf;

import android.content.Intent;

import com.qd.smreader.bookread.text.TextViewerActivity;
import com.qd.smreader.bookread.vipimage.VipImage;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.util.RarUtils;
import com.qd.smreaderlt.R;

/** Opens the chapter extracted from a RAR book: an image in the image viewer, else in the text reader. */
final class RarEntryCallback implements RarUtils.EntryCallback {
    private final BookshelfPanel panel;
    private final FavoriteBook book;

    RarEntryCallback(BookshelfPanel panel, FavoriteBook book) {
        this.panel = panel;
        this.book = book;
    }

    @Override
    public void onEntryExtracted(String extractedPath) {
        if (extractedPath == null) {
            ToastUtil.show(R.string.common_message_fileNotExist);
            return;
        }
        boolean image = CacheStore.matchesFileEnding(extractedPath, R.array.fileEndingImage);
        Intent intent = new Intent(panel.activity, image ? VipImage.class : TextViewerActivity.class);
        intent.putExtra("absolutePath", extractedPath);
        intent.putExtra("chapterName", book.getChapterName());
        intent.putExtra("chapterIndex", book.getChapterIndex());
        intent.putExtra("from", "RARBrowser");
        if (image) {
            // Only an image hands the archive on: the text reader would read it as a zip of chapters.
            intent.putExtra("compressFileAbsolutePath", book.getAbsolutePath());
        } else {
            intent.putExtra("location", book.getLocation());
            intent.putExtra("sectOffset", book.getSectOffset());
            intent.putExtra("actualOffset", book.getActualOffset());
        }
        panel.activity.startActivity(intent);
    }
}
