/*
 * Parses the zone config JSON: each element of "frames" becomes a FrameEntity of tabs, kept in
 * order, and chatSocketUrl is read as given.
 */
package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The zone config: the store's tab frames and the chat server's "host:port". */
public class NdZoneConfigData extends AbstractNdFrameData {
    public List<FrameEntity> frameList = new ArrayList<FrameEntity>();
    public String chatSocketUrl;

    public NdZoneConfigData(JSONObject json) {
        JSONArray frames = json.optJSONArray("frames");
        for (int i = 0; frames != null && i < frames.length(); i++) {
            frameList.add(new FrameEntity(frames.optJSONObject(i)));
        }
        // When the key is absent this stays null rather than empty.
        chatSocketUrl = json.optString("chatSocketUrl", null);
    }
}
