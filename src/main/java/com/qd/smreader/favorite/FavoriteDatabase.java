package com.qd.smreader.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.favorite.model.FavoriteBook;

import java.util.ArrayList;

/**
 * The reading history: one row per book file (or online book), kept in SQLite.
 *
 * Both queries return the columns by fixed position, because their callers read them by index:
 * query(false), the history for BookshelfPanel, oldest read first:
 * 0 path, 1 book_name, 2 read_time, 3 percent, 4 sect_offset, 5 location, 6 _id, 7 actual_offset,
 * 8 chapter_name, 9 chapter_index, 10 (none), 11 net_url, 12 (none), 13 book_id, 14 extra_info,
 * 15 book_type.
 * query(true), every row for BookScanTask, latest read first: the same, except 5 book_id,
 * 13 chapter_name and 16 book_type.
 */
public class FavoriteDatabase {
    private static final String TABLE = "history";
    private static final String HISTORY_COLUMNS = "path, book_name, read_time, percent, sect_offset, location, _id,"
            + " actual_offset, chapter_name, chapter_index, NULL, net_url, NULL, book_id, extra_info, book_type";
    private static final String SCAN_COLUMNS = "path, book_name, read_time, percent, sect_offset, book_id, _id,"
            + " actual_offset, chapter_name, chapter_index, NULL, net_url, NULL, chapter_name, extra_info, book_type,"
            + " book_type";

    private static final ArrayList<FavoriteObserver> observers = new ArrayList<>();
    private static Helper helper;

    /** One connection for the whole app; an instance is "open" while it may use it. */
    private SQLiteDatabase db;

    public static void registerObserver(FavoriteObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public static void unregisterObserver(FavoriteObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private static void notifyObservers() {
        FavoriteObserver[] list;
        synchronized (observers) {
            list = observers.toArray(new FavoriteObserver[0]);
        }
        for (FavoriteObserver observer : list) {
            observer.onDataChanged();
        }
    }

    public boolean open() {
        synchronized (FavoriteDatabase.class) {
            // A new application context (a new process, or a new test) gets its own helper.
            if (helper == null || helper.context != ApplicationInit.appContext) {
                helper = new Helper(ApplicationInit.appContext);
            }
        }
        db = helper.getWritableDatabase();
        return db != null;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    /** Ends this instance's use; the shared connection stays open for the other users. */
    public void close() {
        db = null;
    }

    public Cursor query(boolean all) {
        if (all) {
            return db.rawQuery("SELECT " + SCAN_COLUMNS + " FROM " + TABLE + " ORDER BY read_time DESC, _id DESC", null);
        }
        return db.rawQuery("SELECT " + HISTORY_COLUMNS + " FROM " + TABLE + " ORDER BY read_time, _id", null);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Stores the chapter last read in the book at absPath. */
    public void updateEntry(String absPath, String chapterName) {
        ContentValues values = new ContentValues();
        values.put("chapter_name", chapterName);
        if (db.update(TABLE, values, "path = ?", new String[] {absPath}) > 0) {
            notifyObservers();
        }
    }

    /** Sets the read time of the book at absPath. */
    public void touchEntry(String absPath, long readTime) {
        ContentValues values = new ContentValues();
        values.put("read_time", readTime);
        if (db.update(TABLE, values, "path = ?", new String[] {absPath}) > 0) {
            notifyObservers();
        }
    }

    /** Adds the book to the history, or updates its row (the same path) with the book's values that are set. */
    public void saveEntry(FavoriteBook book) {
        ContentValues values = new ContentValues();
        values.put("path", book.getAbsolutePath());
        values.put("book_name", book.getBookName());
        values.put("read_time", book.getReadTime());
        values.put("percent", book.getPercent());
        values.put("sect_offset", book.getSectOffset());
        values.put("location", book.getLocation());
        values.put("actual_offset", book.getActualOffset());
        values.put("chapter_name", book.getChapterName());
        values.put("chapter_index", book.getChapterIndex());
        values.put("net_url", book.getNetUrl());
        values.put("book_id", book.getBookId());
        values.put("extra_info", book.getExtra());
        values.put("book_type", book.getBookType());
        // A value the book leaves null keeps the one stored (a downloaded book keeps its store id when read).
        for (String key : new ArrayList<String>(values.keySet())) {
            if (values.get(key) == null) {
                values.remove(key);
            }
        }
        if (db.update(TABLE, values, "path = ?", new String[] {book.getAbsolutePath()}) == 0) {
            db.insert(TABLE, null, values);
        }
        notifyObservers();
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "favorite.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL UNIQUE,"
                    + " book_name TEXT, read_time INTEGER DEFAULT 0, percent INTEGER DEFAULT 0,"
                    + " sect_offset INTEGER DEFAULT 0, location INTEGER DEFAULT 0, actual_offset INTEGER DEFAULT 0,"
                    + " chapter_name TEXT, chapter_index INTEGER DEFAULT 0, net_url TEXT, book_id TEXT,"
                    + " extra_info TEXT, book_type INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
