package com.qd.netprotocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The month-ticket info of a book, parsed from the server's JSON answer: resultState (10000 = found), the help
 * link "label|href", the book's name, the reader's tickets left and the vote options, each with its hint.
 */
public class RequestMonthTicketInfoNdData {
    public int resultState;
    public String ticketHelpUrl;
    public String bookName;
    public int ticketsLeft;
    public String[] options = new String[0];
    public String[] hints = new String[0];

    public RequestMonthTicketInfoNdData(byte[] bytes) throws JSONException {
        JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        resultState = json.optInt("resultState");
        ticketHelpUrl = json.optString("helpUrl", null);
        bookName = json.optString("bookName", "");
        ticketsLeft = json.optInt("ticketsLeft");
        JSONArray list = json.optJSONArray("options");
        if (list != null) {
            options = new String[list.length()];
            hints = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                options[i] = list.getJSONObject(i).optString("title");
                hints[i] = list.getJSONObject(i).optString("hint");
            }
        }
    }
}
