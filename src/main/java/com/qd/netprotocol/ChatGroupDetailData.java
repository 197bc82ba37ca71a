/*
 * Parses a group room's detail answer from JSON: the superclass takes resultState, then the title,
 * the bottom text and one ChatMember per element of the members array, kept in array order.
 */
package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A group room's detail: title, members ("members": uId, nickName, headLogo) and bottomText (styled text). */
public class ChatGroupDetailData extends SuperByteNdData {
    public String title;
    public ArrayList<ChatMember> chatMemberList = new ArrayList<ChatMember>();
    public String bottomText;

    public ChatGroupDetailData(JSONObject json) {
        super(json);
        title = json.optString("title");
        bottomText = json.optString("bottomText");
        JSONArray members = json.optJSONArray("members");
        // A missing or non-array "members" leaves chatMemberList empty instead of failing, because
        // the null check sits in the loop condition and is tested before each element.
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            ChatMember chatMember = new ChatMember();
            chatMember.uId = member.optLong("uId");
            chatMember.nickName = member.optString("nickName");
            chatMember.headLogo = member.optString("headLogo");
            chatMemberList.add(chatMember);
        }
    }

    public static class ChatMember {
        public long uId;
        public String nickName;
        public String headLogo;
    }
}
