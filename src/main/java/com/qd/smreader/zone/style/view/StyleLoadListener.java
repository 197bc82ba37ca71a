package com.qd.smreader.zone.style.view;

import com.qd.netprotocol.NdStyleFormData;

/** Told when a StyleLayout's page has loaded or failed. */
public interface StyleLoadListener {
    void onLoadFinished(NdStyleFormData formData);

    void onLoadFailed();
}
