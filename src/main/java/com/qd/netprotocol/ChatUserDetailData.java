/*
 * Parses a user's detail answer into flat fields and a two-level list of entries, each holding its
 * resources. The superclass reads resultState first. Then nickName, headLogo and showType are
 * read, and each element of "entries" becomes an Entry whose "res" elements become ResEntry
 * objects, all in the order the JSON gives them.
 */
package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user's detail: nickName, headLogo, showType (which entry type a "more" page asked for) and the
 * entries ("entries": title, type 1 rooms / 2 books, moreUrl, "res" list of resources).
 */
public class ChatUserDetailData extends SuperByteNdData {
    public String nickName;
    public String headLogo;
    public int showType;
    public ArrayList<Entry> entryList = new ArrayList<Entry>();

    public ChatUserDetailData(JSONObject json) {
        super(json);
        nickName = json.optString("nickName");
        headLogo = json.optString("headLogo");
        showType = json.optInt("showType");
        JSONArray entries = json.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject item = entries.optJSONObject(i);
            Entry entry = new Entry();
            entry.title = item.optString("title");
            entry.type = item.optInt("type");
            // Unlike the other strings, moreUrl defaults to null rather than "" when absent, so a
            // null check tells an entry without a more link.
            entry.moreUrl = item.optString("moreUrl", null);
            JSONArray res = item.optJSONArray("res");
            // Each entry's "res" array fills that entry's own resList. An entry without one keeps
            // an empty list, and a resource's missing fields fall back to 0 or an empty string.
            for (int j = 0; res != null && j < res.length(); j++) {
                JSONObject r = res.optJSONObject(j);
                ResEntry resEntry = new ResEntry();
                resEntry.type = r.optInt("type");
                resEntry.resId = r.optLong("resId");
                resEntry.resName = r.optString("resName");
                resEntry.resLogo = r.optString("resLogo");
                resEntry.url = r.optString("url");
                resEntry.chapterName = r.optString("chapterName");
                resEntry.lastReadTime = r.optString("lastReadTime");
                entry.resList.add(resEntry);
            }
            entryList.add(entry);
        }
    }

    public static class Entry {
        public String title;
        public int type;
        public String moreUrl;
        public ArrayList<ResEntry> resList = new ArrayList<ResEntry>();
    }

    /** A room (type 1) or a book (type 2). */
    public static class ResEntry {
        public int type;
        public long resId;
        public String resName;
        public String resLogo;
        public String url;
        public String chapterName;
        public String lastReadTime;
    }
}
