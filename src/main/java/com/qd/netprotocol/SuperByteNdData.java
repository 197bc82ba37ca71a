package com.qd.netprotocol;

import org.json.JSONObject;

/** A server answer with its result state (10000: done). */
public class SuperByteNdData {
    public static final int RESULT_OK = 10000;
    public int resultState;

    public SuperByteNdData(JSONObject json) {
        resultState = json.optInt("resultState");
    }
}
