package com.qd.smreader.zone.style;

import android.os.Bundle;
import android.view.View;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.zone.router.ActionRouter;
import com.qd.smreader.zone.style.view.StyleView;

import java.util.ArrayList;

/** Turns a server page into list rows. */
public final class StyleHelper {
    private StyleHelper() {
    }

    /** One row per form, leaving out the floating forms. */
    /** The server's styled text (HTML markup, links as <a href>) as text to show. */
    public static CharSequence parseStyleText(String text) {
        return android.text.Html.fromHtml(text == null ? "" : text, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    public static ArrayList<StyleItem> toStyleItems(NdStyleFormData formData) {
        ArrayList<StyleItem> items = new ArrayList<StyleItem>();
        for (int i = 0; formData != null && i < formData.formList.size(); i++) {
            FormEntity form = formData.formList.get(i);
            if (form != null && !form.isFloat) {
                StyleItem item = new StyleItem();
                item.forms.add(form);
                items.add(item);
            }
        }
        return items;
    }

    /** The page's floating forms as one row, or null. */
    public static StyleItem getFloatStyleItem(NdStyleFormData formData) {
        StyleItem item = new StyleItem();
        for (int i = 0; formData != null && i < formData.formList.size(); i++) {
            FormEntity form = formData.formList.get(i);
            if (form != null && form.isFloat) {
                item.forms.add(form);
            }
        }
        return item.forms.isEmpty() ? null : item;
    }

    /** Shows a view whose data is to change. */
    public static void applyDataChange(StyleView view, Bundle bundle) {
        view.setShellViewVisibility(View.VISIBLE);
    }

    /** Loads the changed data from url and shows it in the view. */
    public static void loadDataChange(String url, final StyleView view, Bundle bundle, DataPullover dataPullover,
            boolean isNeedNet) {
        if (url == null || dataPullover == null) {
            return;
        }
        dataPullover.pull(RequestAction.ACT, ActionRouter.getActionId(url), UrlUtil.toCdnUrl(url), NdStyleFormData.class,
                null, null, new DataPullListener() {
                    @Override
                    public void onPulled(int id, Object data, PullRequest request) {
                        ArrayList<StyleItem> items = toStyleItems((NdStyleFormData) data);
                        view.setStyleItem(items.isEmpty() ? null : items.get(0));
                    }

                    @Override
                    public void onError(int id, int code, PullRequest request) {
                    }
                }, isNeedNet, null);
    }
}
