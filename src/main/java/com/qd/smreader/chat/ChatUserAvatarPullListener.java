/*
 * Puts a downloaded avatar into the user detail screen's avatar view, scaled to
 * activity.avatarSize and shaped by createAvatarBitmap. When the drawable is empty, the default
 * menu avatar is shown instead.
 */
package com.qd.smreader.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.pullover.DrawablePullListener;
import com.qd.smreaderlt.R;

/**
 * 用户头像下载监听
 */
final class ChatUserAvatarPullListener implements DrawablePullListener {
    /** Activity */
    final ChatUserDetailActivity activity;

    /**
     * 构造函数
     * @param activity activity
     */
    ChatUserAvatarPullListener(ChatUserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int type, Drawable drawable, String url) {
        // Scaling is attempted only when the view exists and the drawable is not empty. The
        // drawable is cast to BitmapDrawable.
        if (activity.avatarView != null && !BitmapUtils.isEmptyDrawable(drawable)) {
            Bitmap map = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), activity.avatarSize.width,
                    activity.avatarSize.height, true);
            map = BitmapUtils.createAvatarBitmap(map, activity.avatarSize.width, activity.avatarSize.height);
            activity.avatarView.setImageBitmap(map);
        } else {
            // 无有效头像时显示默认头像
            activity.avatarView.setImageResource(R.drawable.menu_avatar_default);
        }
    }

}
