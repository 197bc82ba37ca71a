/*
 * Keeps one row per book in the private ChatDB SQLite file, holding that book's chat room id, user
 * count, unread count and room name. open must succeed before saveRoom or loadRoom do anything;
 * until then they return false and null. saveRoom first counts the rows for the book id and then
 * runs an update or an insert. loadRoom reads the row back into a ChatMessage by column position.
 * close releases the connection but leaves the field set.
 */
package com.qd.smreader.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qd.smreader.chat.model.ChatMessage;
import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlib.util.ErrorLogger;

public final class ChatDatabase {
    /**
     * Null until open succeeds; saveRoom and loadRoom check it and do nothing without it.
     */
    public SQLiteDatabase database = null;
    Context               context;

    public ChatDatabase(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two callers cannot open the handle at the same time. Returns false if
     * opening the file or creating the table throws, and the exception is logged.
     */
    public final synchronized boolean open() {
        try {
            this.database = context.openOrCreateDatabase("ChatDB", Context.MODE_PRIVATE, null);
            // The column order declared here is the one loadRoom relies on when it reads columns 0
            // to 4 by index.
            this.database
                    .execSQL("CREATE TABLE IF NOT EXISTS book_chat_room (bookid long, roomid VARCHAR, usercount int, unreadmessagecount int, roomname VARCHAR);");
            return true;
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return false;
    }

    public final boolean saveRoom(ChatMessage room) {
        boolean result;
        Cursor cursor = null;
        result = false;
        if (this.database != null && room != null) {
            try {
                // Counts the existing rows for the book. A positive count updates them in place
                // and zero inserts a new row, so repeated saves for one book keep a single row.
                cursor = this.database.rawQuery("select count(bookid) from book_chat_room Where bookid = "
                        + room.getBookId() + ";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (cursor.getInt(0) > 0) {
                        this.database
                                .execSQL("update book_chat_room set roomid = ?, usercount = ?, unreadmessagecount = ?, roomname = ? where bookid = ?;",
                                        new Object[] {
                                                String.valueOf(room.getRoomId()),
                                                room.getUserCount(),
                                                room.getUnreadMessageCount(),
                                                String.valueOf(room.getRoomName()),
                                                room.getBookId() });
                    } else {
                        this.database
                                .execSQL("insert into book_chat_room(bookid, roomid, usercount, unreadmessagecount, roomname)  values(?, ?, ?, ?, ?);",
                                        new Object[] {
                                                room.getBookId(),
                                                String.valueOf(room.getRoomId()),
                                                room.getUserCount(),
                                                room.getUnreadMessageCount(),
                                                String.valueOf(room.getRoomName()) });
                    }
                }
            } catch (Exception e) {
                // On any SQL error the finally block still closes the cursor, and false is
                // returned without reporting a change.
                ErrorLogger.error(e);
                return result;
            } finally {
                closeCursor(cursor);
            }
            // Reached once the statements ran without throwing. This includes a count query that
            // yielded no rows, in which case nothing was written. CacheStore is told of the change
            // before true is returned.
            CacheStore.onDataChanged(context);
            result = true;
        }
        return result;
    }

    public final ChatMessage loadRoom(long bookId) {
        ChatMessage message = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                // select * yields the columns in table order, so index 0 is bookid and index 4 is
                // roomname. Only the first matching row is used.
                cursor = database.rawQuery("select * from book_chat_room where bookid = " + bookId + ";", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ChatMessage loaded = new ChatMessage();
                    loaded.setBookId(cursor.getLong(0));
                    loaded.setRoomId(cursor.getString(1));
                    loaded.setUserCount(cursor.getInt(2));
                    loaded.setUnreadMessageCount(cursor.getInt(3));
                    loaded.setRoomName(cursor.getString(4));
                    message = loaded;
                }
            } catch (Exception e) {
                // A read failure is only logged as a warning and yields null, the same as a
                // missing row.
                ErrorLogger.warn(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return message;
    }

    public final void close() {
        // Skips a handle that was never opened or is already closed, so close may be called more
        // than once.
        if (database != null && database.isOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    /**
     * Shared by both queries. An error while closing is only logged at debug level.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                ErrorLogger.debug(e);
            }
        }
    }
}
