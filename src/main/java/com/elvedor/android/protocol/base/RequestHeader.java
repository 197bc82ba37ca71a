package com.elvedor.android.protocol.base;

/** The header of a request to the pay server: the action it asks for. */
public class RequestHeader {
    public int mActionID;

    public RequestHeader(int actionId) {
        mActionID = actionId;
    }
}
