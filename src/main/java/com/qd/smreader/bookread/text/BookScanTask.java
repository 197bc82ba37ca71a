/*
 * Collects books to offer on a background thread in two phases: first favorites read from
 * FavoriteDatabase that pass the favorite filter, then files found by walking the storage tree
 * from PathUtils.getRootDir(), skipping files already represented by an added favorite. The
 * constructor's path, type and name describe a book that both filters leave out. Accepted entries
 * gather in pendingBooks and are handed over in batches of up to eight through publishProgress,
 * which AsyncTask routes to onProgressUpdate and the subclass's onBatchLoaded on the main thread;
 * onLoadFinished follows once doInBackground returns. onPreExecute has to run first, since it
 * creates the buffer and the directory filter that doInBackground uses.
 */
package com.qd.smreader.bookread.text;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qd.smreader.bookread.meta.BookMeta;
import com.qd.smreader.bookread.meta.BookMetaReader;
import com.qd.smreader.bookread.text.model.BookEntry;
import com.qd.smreader.favorite.FavoriteDatabase;
import com.qd.smreader.favorite.model.FavoriteBook;
import com.qd.smreaderlib.parser.ndb.NdbFile;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlib.util.file.PathUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public abstract class BookScanTask extends AsyncTask {
    private String path;
    /**
     * Replaced by the constructor's type; compared with the book type of favorites and of .qdo
     * metadata, and only when a name filter is set.
     */
    private int fileType = -1;
    private String name;
    /**
     * Entries not yet published: created in onPreExecute, cleared after each batch and set to null
     * when the scan ends.
     */
    private ArrayList<com.qd.smreader.bookread.text.model.BookEntry> pendingBooks;
    private FileFilter fileFilter;

    /**
     * True on every eighth book counted, so counts 8 and 16 each send a full batch while counts in
     * between keep accumulating. Because count is shared by both phases, one batch can mix
     * favorites and files.
     */
    private static boolean shouldPublishBatch(int index) {
        return index % 8 == 0;
    }

    public BookScanTask(String path, String name, int type) {
        this.path = path;
        this.name = name;
        fileType = type;
    }

    @Override
    protected void onPreExecute() {
        pendingBooks = new ArrayList<com.qd.smreader.bookread.text.model.BookEntry>();
        fileFilter = new BookFileFilter(this);
        // Unless NdbFile recognizes the path, it is normalized so it can compare equal, ignoring
        // case, with the normalized paths isMatch builds from files and favorites.
        if (!TextUtils.isEmpty(path)) {
            NdbFile ndb = new NdbFile(path);
            if (!ndb.isNdbFile()) {
                path = PathUtils.normalize(path);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        // Counts every accepted book across both phases and serves only to time the batches.
        int count = 0;
        /* 第一步，先添加收藏的  */
        ArrayList<FavoriteBook> targetList = new ArrayList<FavoriteBook>();
        // queryFavorites returns null both when there are no rows and when the query fails, so the
        // guard below skips phase one in either case.
        ArrayList<FavoriteBook> favoriteList = queryFavorites();
        if (favoriteList != null && !favoriteList.isEmpty()) {
            for (int i = 0, size = favoriteList.size(); i < size; ++i) {
                FavoriteBook book = favoriteList.get(i);
                if (isMatch(path, fileType, name, book)) {
                    pendingBooks.add(new com.qd.smreader.bookread.text.model.BookEntry(book, null));
                    // Only favorites actually added are kept here; phase two uses them to drop
                    // files with the same path or, for .qdo files, the same type and name.
                    targetList.add(book);
                    count++;

                    if (shouldPublishBatch(count)) {
                        publishBatch();
                        // The published batch is a separate array, so clearing here only resets
                        // the buffer for the next eight.
                        pendingBooks.clear();
                    }
                }
            }
        }

        /* 第二步，再添加没有被收藏的  */
        Stack<File> stacks = new Stack<File>();
        // Depth-first walk with an explicit stack; children come off in reverse of listFiles
        // order, and that order is itself unspecified.
        stacks.push(new File(com.qd.smreaderlib.util.file.PathUtils.getRootDir()));
        while (!stacks.isEmpty()) {
            File file = stacks.pop();
            // An entry may vanish between being listed and being popped; such entries are skipped.
            if (file == null || !file.exists()) {
                continue;
            }

            if (file.isDirectory()) {
                // The filter applies to directories too, so a rejected folder is never descended;
                // listFiles returns null for an unreadable directory, which pushes nothing.
                File[] files = file.listFiles(fileFilter);
                if ((files != null) && (files.length > 0)) {
                    for (File f : files) {
                        stacks.push(f);
                    }
                }
            } else {
                // This overload receives the favorites added in phase one, so a file already shown
                // as a favorite is not listed twice.
                if (isMatch(path, fileType, name, file, targetList)) {
                    pendingBooks.add(new BookEntry(null, file));
                    count++;

                    if (shouldPublishBatch(count)) {
                        publishBatch();
                        pendingBooks.clear();
                    }
                }
            }
        }

        // Sends the leftover partial batch: with 19 books, batches go out at counts 8 and 16 and
        // the final 3 are sent here.
        if (pendingBooks != null && !pendingBooks.isEmpty()) {
            publishBatch();
            pendingBooks.clear();
        }

        pendingBooks = null;
        // The result is not inspected; onPostExecute only calls onLoadFinished.
        return true;
    }

    /**
     * 批量添加书籍，最多8本
     * @param books 书籍列表
     */
    protected abstract void onBatchLoaded(com.qd.smreader.bookread.text.model.BookEntry... books);

    /**
     * Called on the main thread once doInBackground has returned.
     */
    protected abstract void onLoadFinished();

    @Override
    protected void onProgressUpdate(Object... progress) {
        // The cast holds because publishBatch passes a BookEntry array as the whole varargs array.
        onBatchLoaded((com.qd.smreader.bookread.text.model.BookEntry[]) progress);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoadFinished();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private void publishBatch() {
        if (pendingBooks == null || pendingBooks.isEmpty()) {
            return;
        }

        // toArray copies the references into a new BookEntry array, and the cast to Object[] makes
        // publishProgress take that array as its varargs rather than as a single element.
        publishProgress((Object[]) pendingBooks.toArray(new BookEntry[pendingBooks.size()]));
    }

    /**
     * Returns null when there are no rows or a query error occurs. Columns are read by fixed
     * position in the query(true) result. The cursor and the database are closed even when an error
     * occurs.
     */
    private static ArrayList<FavoriteBook> queryFavorites() {
        ArrayList<FavoriteBook> ret = null;
        FavoriteDatabase db = new FavoriteDatabase();
        Cursor data = null;
        try {
            db.open();
            data = db.query(true);

            if (data != null) {
                final int count = data.getCount();
                if (count > 0) {
                    ret = new ArrayList<FavoriteBook>();
                    // The cursor starts before the first row; each pass reads the current row and
                    // then advances, so exactly count rows are read.
                    data.moveToFirst();
                    for (int i = 0; i < count; ++i) {
                        String str = data.getString(0);
                        String path = PathUtils.toAbsolute(str);
                        int ndocid = data.getInt(7);
                        long bookid = data.getLong(5);
                        long folderid = data.getLong(2);
                        String content = data.getString(1);
                        int type = data.getInt(3);
                        int status = data.getInt(4);
                        String operationContent = data.getString(8);
                        int recommend = data.getInt(9);
                        String filter = data.getString(11);
                        String chapterName = data.getString(13);
                        String sectionName = data.getString(14);
                        int finished = data.getInt(15);
                        int fileType = data.getInt(16);

                        FavoriteBook book = new FavoriteBook();
                        // Falls back to the stored string when toAbsolute gives null.
                        book.setPath(path != null ? path : str);
                        book.setNdocId(ndocid);
                        book.setBookId(bookid);
                        book.setFolderId(folderid);
                        book.setContent(content);
                        book.setType(type);
                        book.setFinished(finished);
                        book.setOperationContent(operationContent);
                        book.setRecommend(recommend);
                        book.setChapterName(chapterName);
                        book.setSectionName(sectionName);
                        book.setStatus(status);
                        book.setFilter(filter);

                        book.setFileType(fileType);

                        ret.add(book);

                        data.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            FavoriteDatabase.closeCursor(data);
            db.close();
        }

        return ret;
    }

    /**
     * Returns true when a walked file should be listed. A missing file is never listed; .qdo files
     * are judged by their metadata name and type, other files by their normalized path.
     */
    private boolean isMatch(String pathFilter, int contentFilter, String nameFilter, File file, ArrayList<FavoriteBook> favorites) {
        boolean ret = true;
        if (file == null || !file.exists()) {
            ret = false;
        } else {
            String filePath = PathUtils.normalize(file.getAbsolutePath());
            // Lower-casing makes the extension test ignore case.
            if (filePath.toLowerCase(Locale.getDefault()).endsWith(".qdo")) {
                BookMeta meta = BookMetaReader.read(file.getAbsolutePath());
                // A .qdo file whose metadata cannot be read stays listed.
                if (meta != null) {
                    String name = meta.getName();
                    String actionField = meta.getNdAction();
                    // The type comes from the metadata's action string, e.g. one containing
                    // ndaction:readcomic gives 1; the file is dropped when it matches the task's
                    // name filter with the same type, or duplicates an added favorite of that type
                    // and name.
                    int fileType = parseActionType(actionField);
                    /* 只提供name过滤，而无path过滤 */
                    if (!TextUtils.isEmpty(nameFilter) && contentFilter == fileType && nameFilter.equalsIgnoreCase(name)) {
                        ret = false;
                    } else if (containsFavorite(favorites, parseActionType(actionField), name)) {
                        ret = false;
                    }
                }
            } else {
                // The path checks below run only when the task has a path filter.
                if (!TextUtils.isEmpty(pathFilter)) {
                    // The book at the task's own path is left out.
                    if (pathFilter.equalsIgnoreCase(filePath)) {
                        ret = false;
                    } else if (filePath.toLowerCase(Locale.getDefault()).endsWith(".pdf")
                            && com.qd.smreader.plugin.PluginManager.getPluginState(1, "pdfparser") != 2) {
                        // PDFs are dropped unless the pdfparser plugin state equals 2.
                        ret = false;
                    } else if (containsPath(favorites, filePath)) {
                        // A file already listed through a favorite with the same normalized path
                        // is dropped.
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 用于过滤数据库中已有的书籍
     */
    private boolean isMatch(String pathFilter, int contentFilter, String nameFilter, FavoriteBook favorite) {
        boolean ret = true;
        if (favorite == null) {
            ret = false;
        } else if (favorite.getProgress() >= 100) {    /* 进度达到100的不添加 */
            ret = false;
        } else {
            // Normalized so it compares with the task path normalized in onPreExecute.
            String path = PathUtils.normalize(favorite.getPath());
            String name = favorite.getBookName();
            int fileType = favorite.getBookType();

            // A set name filter takes precedence: the path checks below are then skipped, and only
            // a favorite of the same type whose name matches, ignoring case, is dropped.
            if (!TextUtils.isEmpty(nameFilter)) {
                if (contentFilter == fileType && nameFilter.equalsIgnoreCase(name)) {
                    ret = false;
                }
            } else if (!TextUtils.isEmpty(pathFilter)) {
                if (pathFilter.equalsIgnoreCase(path)) {
                    ret = false;
                } else if (path.toLowerCase(Locale.getDefault()).endsWith(".pdf")
                        && com.qd.smreader.plugin.PluginManager.getPluginState(1, "pdfparser") != 2) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 将ndaction参数转化为对应的类型
     */
    private static int parseActionType(String ndaction) {
        // Substrings are tested in order and the first match wins; an empty string or no match
        // leaves -1, e.g. an action containing ndaction:readmag gives 3.
        int type = -1;
        if (!TextUtils.isEmpty(ndaction)) {
            if (ndaction.contains("ndaction:readonline") || ndaction.contains("ndaction:listenonline")) {
                type = 0;
            } else if (ndaction.contains("ndaction:readcomic")) {
                type = 1;
            } else if (ndaction.contains("ndaction:readbook") || ndaction.contains("ndaction:listenbook")) {
                /* 正常的intent的 */
                type = 2;
            } else if (ndaction.contains("ndaction:readmag")) {
                /* 期刊类型的收藏 */
                type = 3;
            }
        }
        return type;
    }

    /**
     * 已加入的收藏中是否有同类型同名的书籍
     * @param list    已加入的收藏列表
     */
    private static boolean containsFavorite(ArrayList<FavoriteBook> list, int type, String name) {
        boolean ret = false;
        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); ++i) {
                FavoriteBook favorite = list.get(i);
                String bookName = favorite.getBookName();
                // Favorites with an empty name never match; names compare ignoring case, types
                // exactly.
                if (!TextUtils.isEmpty(bookName) && favorite.getBookType() == type && bookName.equalsIgnoreCase(name)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 已加入的收藏中是否有同路径的书籍
     * @param list    已加入的收藏列表
     */
    private static boolean containsPath(ArrayList<FavoriteBook> list, String path) {
        boolean ret = false;
        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); ++i) {
                FavoriteBook favorite = list.get(i);
                // Each favorite path is normalized on every call so it compares with the
                // normalized file path; the lookup is linear in the favorites for each walked
                // file.
                String favoritePath = PathUtils.normalize(favorite.getPath());
                if (!TextUtils.isEmpty(favoritePath) && favoritePath.equalsIgnoreCase(path)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
