/*
 * Binds ChatRoom entries into list rows showing name, time, latest content, unread badge and
 * avatar, with a divider between rows. Avatars come through the inherited mDrawablePullover. A
 * cached drawable is scaled and shaped immediately; otherwise a default avatar is shown and a pull
 * is requested for the holder, unless the inherited scrollState says the list is flinging. The
 * holder carries the image url, type, shape and list, so an image can later be pulled from the
 * holder alone, as ChatRoomScrollListener does.
 */
package com.qd.smreader.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.qd.smreader.bookshelf.synchro.TimeFormatter;
import com.qd.smreader.chat.model.ChatRoom;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.zone.personal.adapter.SuperAdapter;
import com.qd.smreader.zone.style.view.AvatarStyle;
import com.qd.smreader.zone.style.view.StyleAvatarView;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

/** 聊天列表的Adapter */
public final class ChatRoomListAdapter extends SuperAdapter {
    /** 数据项 */
    private ArrayList<ChatRoom> items;
    /** 活动上下文 */
    private Activity activity;
    /** 头像尺寸 */
    private ImageSize avatarSize;
    
    /**
     * 构造函数
     * @param activity activity
     */
    public ChatRoomListAdapter(Activity activity) {
        this.activity = activity;
        // Every row's avatar is scaled to this one small-style size.
        avatarSize = AvatarStyle.getImageSize(AvatarStyle.SMALL);
    }
    
    /**
     * The adapter keeps this list instance, so changes to it show only after notifyDataSetChanged.
     */
    public void setItems(ArrayList<ChatRoom> items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new row or takes the holder from a recycled row's tag, then rebinds every
        // field.
        ChatRoomListViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.layout_chat_room_list_item, null);
            holder = new ChatRoomListViewHolder();
            convertView.setTag(holder);
            StyleAvatarView avatarView = (StyleAvatarView) convertView.findViewById(R.id.avatar);
            avatarView.setAvatarStyle(AvatarStyle.SMALL);
            avatarView.setAvatarDrawable(null);
            holder.imageView = avatarView.getAvatarImageView();
            // imageType and imageShape are set once per holder, for the drawable pullover to read
            // when it loads this holder's image.
            holder.imageType = 1001;
            holder.imageShape = avatarSize;
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.unreadBadge = convertView.findViewById(R.id.num);
            holder.divider = convertView.findViewById(R.id.driver);
        } else {
            Object obj = convertView.getTag();
            if (obj != null && obj instanceof ChatRoomListViewHolder) {
                holder = (ChatRoomListViewHolder) obj;
            } else {
                holder = null;
            }
        }
        // The position and list view are refreshed on each bind, because recycled holders carry
        // values from their earlier row.
        holder.position = position;
        holder.absListView = (AbsListView) parent;
        // The divider is hidden only on the last row. For example, with 5 rooms, positions 0 to 3
        // show it and position 4 does not.
        if (position < getCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        ChatRoom item = items.get(position);
        if (item != null) {
            holder.item = item;
            String name = item.getRoomName();
            // 用户头像需要异步加载
            holder.imageUrl = item.getAvatarUrl();
            // imageUrl has just been set to this room's url, so a pull started here, or later from
            // the scroll listener, fetches the right avatar.
            if (mDrawablePullover != null) {
                Drawable drawable = mDrawablePullover.getDrawable(holder.imageUrl);
                if (drawable != null) {
                    // The drawable is cast to BitmapDrawable, scaled to avatarSize, and shaped by
                    // createAvatarBitmap before it is set as the background.
                    Bitmap map = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), avatarSize.width, avatarSize.height, true);
                    map = BitmapUtils.createAvatarBitmap(map, avatarSize.width, avatarSize.height);
                    holder.imageView.setBackgroundDrawable(new BitmapDrawable(map));
                    holder.isDrawableShowed = true;
                } else {
                    // The default avatar replaces whatever a recycled row showed. isDrawableShowed
                    // stays false until a real image is set.
                    holder.imageView.setBackgroundResource(R.drawable.default_avatar);
                    holder.isDrawableShowed = false;
                    // During a fling no pull is requested, and the row keeps the default avatar.
                    if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
                        mDrawablePullover.pullDrawable(null, holder, 0, true);
                    }
                }
            }
            holder.nameText.setText(name);
            holder.timeText.setText(TimeFormatter.formatTime(item.getTime()));
            holder.contentText.setText(item.getContent());
            // 判断是否有未读消息
            if (item.getUnreadCount() == 0) {
                // A count of zero makes the badge INVISIBLE rather than GONE, so the row layout
                // does not shift.
                holder.unreadBadge.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadBadge.setVisibility(View.VISIBLE);
            }
            // Room type 0 gets the group selector as the image, and all other types get the
            // regular avatar selector. The selector is drawn over the avatar bitmap set as
            // background above.
            if (item.getRoomType() == 0) {
                // 群头像
                holder.imageView.setImageResource(R.drawable.group_chat_avatar_selector);
            } else {
                holder.imageView.setImageResource(R.drawable.btn_avatar_selector);
            }
        }

        return convertView;
    }

}
