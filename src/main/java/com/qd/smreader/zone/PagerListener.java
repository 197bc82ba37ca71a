package com.qd.smreader.zone;

import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.zone.style.view.StyleLayout;

/** Told when a tab page has loaded a page. */
interface PagerListener {
    void onPageLoaded(StyleLayout page, NdStyleFormData formData);
}
