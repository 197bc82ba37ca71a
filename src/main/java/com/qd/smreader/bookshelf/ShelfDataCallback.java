package com.qd.smreader.bookshelf;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdDataConst;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.PullRequest;

/**
 * Applies an act 1021 answer: its READ_PROGRESS form gives the recommendations, a TOP_TXT or
 * LINEAR_SCROLLING form the broadcast strip, and its update times go to the history items. Without
 * an answer the panel still shows the history.
 */
class ShelfDataCallback implements DataPullListener {
    final BookshelfPanel panel;

    ShelfDataCallback(BookshelfPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPulled(int id, Object data, PullRequest request) {
        NdStyleFormData formData = (NdStyleFormData) data;
        for (FormEntity form : formData.formList) {
            if (form.style == NdDataConst.FormStyle.READ_PROGRESS) {
                panel.recommendItems.clear();
                panel.recommendItems.addAll(form.dataItemList);
            } else {
                BookshelfPanel.showBroadcastForm(panel, form);
            }
        }
        panel.setUpdateTimes(formData.updateTimes);
    }

    @Override
    public void onError(int id, int code, PullRequest request) {
        panel.refreshPanel();
    }
}
