package com.qd.smreader.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.qd.smreader.browser.compressfile.CompressFile;
import com.qd.smreader.browser.compressfile.CompressFileFactory;
import com.qd.smreader.browser.compressfile.ZipExtractor;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreaderlib.util.file.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the shelf's jobs rest on: the history's columns by index, and a zip's entries by index. */
@RunWith(RobolectricTestRunner.class)
public class ShelfDataTest {

    private static FavoriteBook book(String path, long readTime, int percent, String chapter, String bookId) {
        FavoriteBook book = new FavoriteBook();
        book.setAbsolutePath(path);
        book.setBookName(new File(path).getName());
        book.setReadTime(readTime);
        book.setPercent(percent);
        book.setLocation(4096L);
        book.setChapterName(chapter);
        book.setChapterIndex(3);
        book.setBookId(bookId);
        book.setExtraInfo("extra");
        book.setBookType(2);
        return book;
    }

    @Test
    public void historyColumnsByIndexAndOrder() {
        final int[] changes = {0};
        FavoriteDatabase.registerObserver(() -> changes[0]++);
        FavoriteDatabase db = new FavoriteDatabase();
        assertTrue(db.open());
        db.saveEntry(book("/books/new.txt", 200, 40, "c1", "77"));
        db.saveEntry(book("/books/old.txt", 100, 100, "c2", null));
        db.saveEntry(book("/books/new.txt", 300, 55, "c1", "77"));   // updates its row
        db.updateEntry("/books/old.txt", "c9");
        assertEquals(4, changes[0]);

        Cursor c = db.query(false);                                   // oldest read first
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(Arrays.asList("/books/new.txt", "new.txt", 300L, 55, 4096L, "c1", 3, "77", "extra", 2),
                Arrays.asList(c.getString(0), c.getString(1), c.getLong(2), c.getInt(3), c.getLong(5),
                        c.getString(8), c.getInt(9), c.getString(13), c.getString(14), c.getInt(15)));
        FavoriteDatabase.closeCursor(c);

        c = db.query(true);                                           // BookScanTask's layout, latest first
        c.moveToLast();
        FavoriteBook scanned = new FavoriteBook();
        scanned.setPath(c.getString(0));
        scanned.setContent(c.getString(1));
        scanned.setType(c.getInt(3));
        scanned.setChapterName(c.getString(13));
        scanned.setSectionName(c.getString(14));
        scanned.setFileType(c.getInt(16));
        assertEquals(Arrays.asList("/books/old.txt", "old.txt", 100, "c9", "extra", 2),
                Arrays.asList(scanned.getPath(), scanned.getBookName(), scanned.getProgress(),
                        scanned.getChapterName(), scanned.getExtra(), scanned.getBookType()));
        FavoriteDatabase.closeCursor(c);
        FavoriteDatabase.closeCursor(null);
        db.close();
    }

    @Test
    public void zipEntriesKeepArchiveIndexAndExtract() throws Exception {
        File zip = new File(PathUtils.getStoragePath("/books/comic.zip"));
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"b/", "b/2.jpg", "a.txt", "b/1.jpg"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        CompressFile file = CompressFileFactory.open(zip.getPath());
        assertEquals(Arrays.asList("b/", "b/2.jpg", "a.txt", "b/1.jpg"), file.getEntryNames());
        assertEquals(Arrays.asList("b/2.jpg", "a.txt", "b/1.jpg"), file.getFileList());

        new ZipExtractor(zip.getPath()).extract("b/1.jpg", 3);
        File extracted = new File(PathUtils.getStoragePath("/temp/b/1.jpg"));
        assertEquals("b/1.jpg", new String(Files.readAllBytes(extracted.toPath())));

        File damaged = new File(zip.getParentFile(), "damaged.zip");
        Files.write(damaged.toPath(), new byte[] {1, 2, 3});
        assertEquals(null, CompressFileFactory.open(damaged.getPath()).getEntryNames());
    }
}
