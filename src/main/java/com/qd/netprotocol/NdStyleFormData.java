package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** A server page: its forms and, for a paged list, the paging numbers and the next page's href. */
public class NdStyleFormData {
    public ArrayList<FormEntity> formList = new ArrayList<FormEntity>();
    public int pageIndex;
    public int pageSize;
    public int recordNum;
    public String nextHref;
    /** On a book's page: the book id whose chat room the page hints at. */
    public String chatId;
    /** The shelf's answer: the last update (unix seconds) of each book id asked about. */
    public HashMap<String, Long> updateTimes = new HashMap<String, Long>();

    public NdStyleFormData(JSONObject json) {
        JSONArray forms = json.optJSONArray("forms");
        for (int i = 0; forms != null && i < forms.length(); i++) {
            formList.add(new FormEntity(forms.optJSONObject(i)));
        }
        pageIndex = json.optInt("pageIndex");
        pageSize = json.optInt("pageSize");
        recordNum = json.optInt("recordNum");
        nextHref = json.optString("nextHref", null);
        chatId = json.optString("chatId", null);
        JSONObject times = json.optJSONObject("updateTimes");
        for (Iterator<String> ids = times == null ? null : times.keys(); ids != null && ids.hasNext();) {
            String id = ids.next();
            updateTimes.put(id, times.optLong(id));
        }
    }
}
