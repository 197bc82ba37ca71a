/*
 * Holds one reading-history row as plain fields that FavoriteDatabase writes and isSameAs
 * compares. Each field has a getter and setter named for its column. A second set of setters under
 * other names writes the same fields, so a row read by index from query(true) can fill it.
 * setFinished and setFileType both write bookType. isSameAs compares every field, and
 * TextUtils.equals treats two null strings as equal.
 */
package com.qd.smreader.favorite.model;

import android.text.TextUtils;

/**
 * One row of the reading history (FavoriteDatabase).
 *
 * BookScanTask reads query(true) by index under other names; each of those setters stores into the
 * field of the column it reads (see FavoriteDatabase), and its getters read the same fields.
 */
public class FavoriteBook {
    /**
     * saveEntry matches rows by this path, so it identifies the row.
     */
    private String absolutePath;
    private String bookName;
    /**
     * query(false) sorts by this value in ascending order.
     */
    private long readTime;
    private int percent;
    private int sectOffset;
    private long location;
    private int actualOffset;
    private String chapterName;
    private int chapterIndex;
    private String netUrl;
    /**
     * saveEntry drops string fields left null, so they keep the stored value. The primitive fields
     * always overwrite the row: a percent of 0 replaces a stored 40.
     */
    private String bookId;
    private String extraInfo;
    private int bookType;

    /** True when both rows show the same book at the same place and progress. */
    public boolean isSameAs(FavoriteBook other) {
        // Returns false for null. readTime is compared too, so a row whose read time was touched
        // no longer matches.
        return other != null && TextUtils.equals(absolutePath, other.absolutePath)
                && TextUtils.equals(bookName, other.bookName) && readTime == other.readTime
                && percent == other.percent && location == other.location && sectOffset == other.sectOffset
                && actualOffset == other.actualOffset && chapterIndex == other.chapterIndex
                && TextUtils.equals(chapterName, other.chapterName) && TextUtils.equals(netUrl, other.netUrl)
                && TextUtils.equals(bookId, other.bookId) && TextUtils.equals(extraInfo, other.extraInfo)
                && bookType == other.bookType;
    }

    public String getAbsolutePath() { return absolutePath; }
    public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public long getReadTime() { return readTime; }
    public void setReadTime(long readTime) { this.readTime = readTime; }
    public int getPercent() { return percent; }
    public void setPercent(int percent) { this.percent = percent; }
    public int getSectOffset() { return sectOffset; }
    public void setSectOffset(int sectOffset) { this.sectOffset = sectOffset; }
    public long getLocation() { return location; }
    public void setLocation(long location) { this.location = location; }
    public int getActualOffset() { return actualOffset; }
    public void setActualOffset(int actualOffset) { this.actualOffset = actualOffset; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public String getNetUrl() { return netUrl; }
    public void setNetUrl(String netUrl) { this.netUrl = netUrl; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    /**
     * There is no matching getExtraInfo; getExtra below reads this field.
     */
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public int getBookType() { return bookType; }
    public void setBookType(int bookType) { this.bookType = bookType; }

    // The names BookScanTask and RecommendPagerAdapter use (query(true) column in brackets).
    public String getPath() { return absolutePath; }
    /**
     * Fills the same field as setAbsolutePath.
     */
    public void setPath(String path) { absolutePath = path; }                    // 0
    public String getTitle() { return bookName; }
    public void setContent(String content) { bookName = content; }               // 1
    /**
     * Column 2 is read_time, so the long goes into readTime.
     */
    public void setFolderId(long folderId) { readTime = folderId; }              // 2
    public int getProgress() { return percent; }
    public void setType(int type) { percent = type; }                            // 3
    public void setStatus(int status) { sectOffset = status; }                   // 4
    /** Book ids are text; a stored id that is no number, or none, reads as 0, which means none. */
    public void setBookId(long id) { bookId = id == 0 ? null : Long.toString(id); } // 5
    public void setNdocId(int ndocId) { actualOffset = ndocId; }                 // 7
    /**
     * Columns 8 and 13 are both chapter_name, so the second call stores the same value again.
     */
    public void setOperationContent(String content) { chapterName = content; }  // 8 (13 again)
    public void setRecommend(int recommend) { chapterIndex = recommend; }        // 9
    public void setFilter(String filter) { netUrl = filter; }                    // 11
    public String getExtra() { return extraInfo; }
    public void setSectionName(String sectionName) { extraInfo = sectionName; }  // 14
    /**
     * Columns 15 and 16 both hold book_type, so it does not matter whether this or setFileType
     * runs last.
     */
    public void setFinished(int finished) { bookType = finished; }               // 15
    public void setFileType(int fileType) { bookType = fileType; }               // 16
}
