/*
 * A plain bean for one book's room, filled by SocketBroadcastManager.saveBookRooms from a
 * room-list entry and handed to ChatSocket.saveMessage.
 */
package com.qd.smreader.chat.model;

/** The chat room saved for a book: its room, user count and unread messages. */
public class ChatMessage {
    /**
     * Stays 0 when never set. saveBookRooms only builds this object for rooms that carry a bookid.
     */
    private long bookId;
    private String roomId;
    private int userCount;
    /**
     * Copied from the entry's unreadcount; nothing here changes it afterwards.
     */
    private int unreadMessageCount;
    private String roomName;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
