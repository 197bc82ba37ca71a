package com.qd.smreader.zone.style.view;

import android.os.Bundle;

import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.pullover.PullRequest;

/** A page request of a StyleLayout; flag is the layout's tab index. */
public class StyleRequest extends PullRequest {
    public Bundle args;
    public RequestMode mode;
    public HistoryState historyState;
    public boolean autoPosition;
    public boolean clearAll;
    /** MORE: the page shown when the next page was asked for. */
    public NdStyleFormData formData;

    public StyleRequest(int flag) {
        this.flag = flag;
    }
}
