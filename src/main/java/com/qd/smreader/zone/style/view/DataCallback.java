package com.qd.smreader.zone.style.view;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.zone.style.PageInfo;

import java.util.ArrayList;

/**
 * Hands a loaded page to its StyleLayout. The next page of a list (MORE) is added below the forms
 * shown, and dropped when another page shows than the one it was asked from. Afterwards the paging
 * numbers decide the "more" footer and the scroll-to-load.
 */
class DataCallback implements DataPullListener {
    final StyleLayout layout;

    DataCallback(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPulled(int id, Object data, PullRequest request) {
        NdStyleFormData page = (NdStyleFormData) data;
        boolean current = request != null && request.flag == layout.tabIndex;
        boolean more = current && ((StyleRequest) request).mode == RequestMode.MORE;
        layout.busy = false;
        if (more && ((StyleRequest) request).formData != layout.getFormData()) {
            return;
        }
        if (more) {
            ArrayList<FormEntity> shown = new ArrayList<FormEntity>();
            for (FormEntity form : layout.getFormData().formList) {
                if (!form.isFloat) {
                    shown.add(form);
                }
            }
            page.formList.addAll(0, shown);
        }
        layout.onDataLoaded(page, request);
        if (current) {
            PageInfo info = new PageInfo();
            info.pageIndex = page.pageIndex;
            info.pageSize = page.pageSize;
            info.recordNum = page.recordNum;
            info.nextHref = page.nextHref;
            layout.pageInfo = info;
            StyleLayout.updateFooter(layout, info);
            StyleLayout.enableScrollListener(layout, true);
        }
    }

    @Override
    public void onError(int id, int code, PullRequest request) {
        layout.busy = false;
        layout.onLoadFailed();
    }
}
