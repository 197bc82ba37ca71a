/*
 * Dispatches clicks from the reading menu's buttons to TextViewerActivity, chosen by view id. Each
 * click first closes the menu window if it is open, then runs one action: chapter navigation,
 * catalog, the settings dialog, day/night switching, read-aloud, comments, back, download or book
 * search. While a comment is being edited, the back and download buttons show a dialog instead of
 * acting.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreader.Analytics;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.setting.view.dialog.ReadSettingDialog;
import com.qd.smreader.zone.comment.CommentState;
import com.qd.smreaderlt.R;

/**
 * 阅读菜单按钮的点击事件
 */
public final class MenuClickListener implements View.OnClickListener
{
    final TextViewerActivity activity;

    public MenuClickListener(final TextViewerActivity activityz)
    {
        activity = activityz;
    }

    @Override
    public final void onClick(final View view)
    {
        // When the menu window is showing, it is dismissed and the text view's menu flag cleared
        // before the button is handled.
        if (activity.menuWindow.isShowing())
        {
            activity.menuWindow.dismiss();
            if (activity.textView != null)
            {
                activity.textView.setMenuShow(false);
            }
        }
        switch (view.getId())
        {
        case R.id.b_menu_pre_btn:
        {
            // Chapter navigation goes through textPanelListener.activity, the activity the panel
            // listener was built with. An analytics event is logged before each move.
            TextPanelListener listener = activity.textPanelListener;
            Analytics.onEvent(listener.activity, 20008, "文本阅读_上一篇");
            listener.activity.gotoPreviousChapter(false, false, true);
            break;
        }
        case R.id.b_menu_next_btn:
        {
            TextPanelListener listener = activity.textPanelListener;
            Analytics.onEvent(listener.activity, 20009, "文本阅读_下一篇");
            listener.activity.gotoNextChapter(false, false, 0, false, true);
            break;
        }
        case R.id.b_menu_catalog_btn:
            activity.showCatalog();
            break;
        case R.id.b_menu_setting_btn:
            // The settings dialog is created on the first tap and reused on later taps, keeping
            // the same panel listener.
            if (activity.settingDialog == null)
            {
                activity.settingDialog = new ReadSettingDialog(activity, activity.textPanelListener);
            }
            activity.settingDialog.show();
            break;
        case R.id.b_menu_day_btn:
            activity.switchDayNight();
            break;
        case R.id.b_menu_play_btn:
            activity.startReadAloud();
            break;
        case R.id.b_menu_comment_btn:
            activity.showComment();
            break;
        case R.id.top_back:
            // While a comment is being edited, back opens dialog 460 rather than leaving the
            // reader.
            if (CommentState.isEditing())
            {
                activity.showDialog(460);
            }
            else
            {
                activity.exitReader();
            }
            break;
        case R.id.txt_download:// 下载
            // Download checks its cases in order. Comment editing opens dialog 462, and no network
            // shows a toast. On Wi-Fi the download starts at once, and on any other connection
            // dialog 461 is shown first.
            if (CommentState.isEditing())
            {
                activity.showDialog(462);
            }
            else if (!DownloadNetworkUtil.isNetworkAvailable())
            {
                ToastUtil.show(R.string.common_message_netConnectFail);
            }
            else
            {
                if (DownloadNetworkUtil.isWifiConnected())
                {
                    activity.startDownload();
                }
                else
                {
                    activity.showDialog(461);
                }
            }
            break;
        case R.id.txt_booksearch:
            activity.showBookSearch();
            break;
        // An unknown id still gets the menu window closed at the top of the method, but nothing
        // else happens.
        default:
            break;
        }
    }
}
