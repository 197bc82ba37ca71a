/*
 * Watches the page list's scrolling. When the last row becomes visible and the page's paging
 * numbers say more records exist, it requests the next page in MORE mode.
 */
package com.qd.smreader.zone.style.view;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.qd.smreader.zone.router.ActionRouter;
import com.qd.smreader.zone.style.PageInfo;

/** Scrolling to the list's end loads the next page while the paging numbers say more records exist. */
final class ScrollHandler implements AbsListView.OnScrollListener {
    private final StyleLayout layout;

    ScrollHandler(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        PageInfo info = layout.pageInfo;
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !layout.busy && info != null
                && info.pageIndex * info.pageSize < info.recordNum && !TextUtils.isEmpty(info.nextHref)) {
            // busy is set before the request. onScroll fires on every scroll step, and without
            // this flag each step would start another load while the first one is still pending.
            layout.busy = true;
            StyleRequest request = new StyleRequest(layout.tabIndex);
            request.mode = RequestMode.MORE;
            request.historyState = layout.createHistoryState();
            request.autoPosition = true;
            request.formData = layout.getFormData();
            // The request always needs the network, never hides the loading view, and waits on no
            // latch.
            StyleLayout.requestPageData(layout, ActionRouter.getActionId(info.nextHref), info.nextHref, request, null, true,
                    false, null);
        }
    }
}
