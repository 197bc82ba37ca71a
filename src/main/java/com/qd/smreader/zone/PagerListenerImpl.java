package com.qd.smreader.zone;

import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.zone.style.view.StyleLayout;

/** A page about a book with a saved chat room shows the room's hint; any other page hides it. */
final class PagerListenerImpl implements PagerListener {
    private final BookStoreActivity activity;

    PagerListenerImpl(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded(StyleLayout page, NdStyleFormData formData) {
        page.showChatHint(formData == null ? null : formData.chatId, activity);
    }
}
