package com.qd.smreader.zone;

import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.zone.style.view.StyleLayout;

/** A page about a book shows the hint of the book's chat room. */
final class PagerListenerImpl implements PagerListener {
    private final BookStoreActivity activity;

    PagerListenerImpl(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded(StyleLayout page, NdStyleFormData formData) {
        if (formData != null && formData.chatId != null) {
            page.showChatHint(formData.chatId, activity);
        }
    }
}
