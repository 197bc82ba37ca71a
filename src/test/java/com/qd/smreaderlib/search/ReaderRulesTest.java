package com.qd.smreaderlib.search;

import static org.junit.Assert.assertEquals;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.bookshelf.FileFilterRules;
import com.qd.smreader.bookshelf.FilterResult;
import com.qd.smreaderlt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The rules the reader's search and the unread-books scan rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @Test
    public void searchFindsEachNextMatchFromTheStartOffset() throws Exception {
        File book = File.createTempFile("book", ".txt");
        Files.write(book.toPath(), "Abc 书abc xaBc".getBytes(StandardCharsets.UTF_8));
        TextSearcher searcher = new TextSearcher(book.getPath(), 1);
        searcher.init();
        assertEquals(5, searcher.next("abc"));
        assertEquals(10, searcher.next("abc"));
        assertEquals(-1, searcher.next("abc"));
        searcher.reset(0, true);
        assertEquals(0, searcher.next("ABC"));
        assertEquals(4, searcher.next("书"));
    }

    @Test
    public void scanShowsBookFilesAndFoldersButNotHiddenOrFilteredOnes() throws Exception {
        FileFilterRules rules = new FileFilterRules(
                ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter),
                ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfIncludeFolder),
                ApplicationInit.appContext.getResources().getStringArray(R.array.list_file));
        File root = Files.createTempDirectory("root").toFile();
        assertEquals(FilterResult.NeedDisplay, rules.check(dir(root, "novels")));
        assertEquals(FilterResult.NoDisplay, rules.check(dir(root, "temp")));
        assertEquals(FilterResult.NoDisplay, rules.check(dir(root, ".hidden")));
        assertEquals(FilterResult.NeedDisplay, rules.check(file(root, "A Book.TXT")));
        assertEquals(FilterResult.NeedDisplay, rules.check(file(root, "mag.qdo")));
        assertEquals(FilterResult.NoDisplay, rules.check(file(root, "cover.jpg")));
        assertEquals(FilterResult.NoDisplay, rules.check(file(root, ".b.txt")));
    }

    private static File dir(File root, String name) {
        File f = new File(root, name);
        f.mkdirs();
        return f;
    }

    private static File file(File root, String name) throws Exception {
        File f = new File(root, name);
        f.createNewFile();
        return f;
    }
}
