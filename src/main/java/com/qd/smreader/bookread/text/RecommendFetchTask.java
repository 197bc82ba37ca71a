/*
 * Runs one recommendation request off the main thread and hands the result to a DataLoadCallback.
 * onPreExecute signals the start, doInBackground downloads and parses the answer, and
 * onPostExecute passes on the list, or null, on the main thread. The callback, fixed at
 * construction, is the only state.
 */
package com.qd.smreader.bookread.text;

import android.os.AsyncTask;

import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.download.RequestMethod;
import com.qd.smreaderlib.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the content server's "guess you like" books for a resource id (the first argument; ""
 * for a book not from the store):
 *
 *   GET {baseUrl}/Service/Api.ashx?act=5012&resid={resource id}
 *   answer: {"resultState": 10000, "books": [{"resid", "name", "author", "img", "link"}, ...]}
 */
final class RecommendFetchTask extends AsyncTask<String, Void, ArrayList<RecommendBook>> {
    private static final String GUESS_URL = "/Service/Api.ashx?act=5012&resid=";
    private final DataLoadCallback callback;

    RecommendFetchTask(DataLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadStart();
    }

    @Override
    protected ArrayList<RecommendBook> doInBackground(String... resIds) {
        // The resource id is URL-encoded as UTF-8, so "a b" becomes "a+b". Try-with-resources
        // closes the stream on every path.
        try (InputStream in = DownloadNetworkUtil.create(RequestMethod.get)
                .openStream(UrlUtil.buildUrl(GUESS_URL + URLEncoder.encode(resIds[0], "UTF-8")))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject answer = new JSONObject(out.toString("UTF-8"));
            // Any resultState other than 10000, including a missing one read as 0, yields null,
            // which the callback receives as a failed load.
            if (answer.optInt("resultState") != 10000) {
                return null;
            }
            // getJSONArray throws when "books" is missing, and the catch turns that into null.
            // Missing fields inside a book become empty strings.
            JSONArray books = answer.getJSONArray("books");
            ArrayList<RecommendBook> list = new ArrayList<RecommendBook>();
            for (int i = 0; i < books.length(); i++) {
                JSONObject entry = books.getJSONObject(i);
                RecommendBook book = new RecommendBook();
                book.resId = entry.optString("resid");
                book.name = entry.optString("name");
                book.author = entry.optString("author");
                book.img = entry.optString("img");
                book.link = entry.optString("link");
                list.add(book);
            }
            return list;
        } catch (Exception e) {
            // Network, encoding and JSON failures alike are logged and reported as null instead of
            // being thrown.
            ErrorLogger.error(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RecommendBook> list) {
        callback.onDataLoaded(list);
    }
}
