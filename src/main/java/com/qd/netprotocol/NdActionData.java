package com.qd.netprotocol;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The server's answer to an action (a month-ticket vote, a comment): resultState 10000 when the request was
 * taken, isActionNewStatus whether the action was done, message for the reader, errMsg when refused.
 */
public class NdActionData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int resultState;
    public boolean isActionNewStatus;
    public String message;
    public String errMsg;

    public NdActionData(JSONObject json) {
        resultState = json.optInt("resultState");
        isActionNewStatus = json.optBoolean("isActionNewStatus");
        message = json.optString("message", null);
        errMsg = json.optString("errMsg", null);
    }
}
