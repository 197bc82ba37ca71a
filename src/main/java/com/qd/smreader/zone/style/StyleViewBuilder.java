package com.qd.smreader.zone.style;

import com.qd.netprotocol.NdZoneConfigData;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.zone.router.ActionRouter;

/** Loads the zone config (the store's tabs, the chat server) and keeps the last one loaded. */
public class StyleViewBuilder {
    /** The zone config request. */
    public static final int ACT_ZONE_CONFIG = 1001;
    /** Style type of a tab: a plain page, or the search page with its keyword box. */
    public static final int STYLE_PAGE = 0;
    public static final int STYLE_SEARCH = 1;
    /** The search page's action. */
    public static final int ACT_SEARCH = 5003;

    private static volatile NdZoneConfigData zoneConfig;

    /** The builder keeps no per-page state of its own, so a reset leaves nothing to drop. */
    public void reset() {
    }

    public static NdZoneConfigData getZoneConfig() {
        return zoneConfig;
    }

    public static int getStyleType(String href) {
        return ActionRouter.getActionId(href) == ACT_SEARCH ? STYLE_SEARCH : STYLE_PAGE;
    }

    /** Cached config first unless isNeedNet; the listener gets the NdZoneConfigData. */
    public static void loadConfig(DataPullover dataPullover, boolean isNeedNet, final DataPullListener listener) {
        String url = "/Service/Api.ashx?act=" + ACT_ZONE_CONFIG;
        dataPullover.pull(RequestAction.ACT, ACT_ZONE_CONFIG, UrlUtil.buildUrl(url), NdZoneConfigData.class, null,
                DataPullover.makeCacheKey(RequestAction.ACT, ACT_ZONE_CONFIG, url, null, NdZoneConfigData.class),
                new DataPullListener() {
                    @Override
                    public void onPulled(int id, Object data, PullRequest request) {
                        zoneConfig = (NdZoneConfigData) data;
                        listener.onPulled(id, data, request);
                    }

                    @Override
                    public void onError(int id, int code, PullRequest request) {
                        listener.onError(id, code, request);
                    }
                }, isNeedNet, null);
    }
}
