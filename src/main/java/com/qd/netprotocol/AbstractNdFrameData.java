package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The frames of the zone config: each frame is a row of tabs. */
public abstract class AbstractNdFrameData {

    public static class FrameEntity {
        public List<FrameTabEntity> frameTabList = new ArrayList<FrameTabEntity>();

        FrameEntity(JSONObject json) {
            JSONArray tabs = json.optJSONArray("tabs");
            for (int i = 0; tabs != null && i < tabs.length(); i++) {
                JSONObject tab = tabs.optJSONObject(i);
                frameTabList.add(new FrameTabEntity(tab.optString("title"), tab.optInt("type"), tab.optString("href")));
            }
        }

        public boolean isEmpty() {
            return frameTabList.isEmpty();
        }
    }

    /** A tab: its title, kind and the href of its first page. */
    public static class FrameTabEntity {
        public String title;
        public int type;
        public String href;

        public FrameTabEntity(String title, int type, String href) {
            this.title = title;
            this.type = type;
            this.href = href;
        }
    }
}
