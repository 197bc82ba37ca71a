/*
 * Binds a list of ChatMessage2 items into chat rows, and each row shows one of three layouts: a
 * system notice, the user's own bubble, or the other party's bubble. The message list, avatar
 * loader, click listener and resend listener are supplied through setters after construction, and
 * callers pass the list's scroll state in through setScrollState. Avatars come from the
 * AvatarPullover cache when present. On a cache miss a default image is shown and a download is
 * requested, unless the list is flinging. Own messages also carry a send-state indicator, and a
 * failed send gets a ResendClickListener that routes the click to the ResendListener.
 */
package com.qd.smreader.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qd.smreader.bookshelf.synchro.TimeFormatter;
import com.qd.smreader.chat.model.ChatMessage2;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.view.RichTextHelper;
import com.qd.smreader.zone.style.view.AvatarStyle;
import com.qd.smreader.zone.style.view.StyleAvatarView;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

/** 聊天消息的Adapter */
public final class ChatMessageAdapter extends BaseAdapter {
    /** 相关动作监听 */
    ResendListener itemActionListener;
    /** 消息的长按事件监听 */
    private View.OnLongClickListener longClickListener;
    /** 头像、名称的点击事件监听 */
    private View.OnClickListener clickListener;
    /** 所属activity */
    private Activity activity;
    /** 聊天消息列表 */
    private ArrayList<ChatMessage2> chatItems;
    /** 对方消息是否按富文本显示 */
    private boolean richText = false;
    /** 头像下载监听 */
    private AvatarPullover avatarPullover;
    /** 头像尺寸 */
    private ImageSize avatarSize;
    /** 滑动状态 */
    private int scrollState;
    
    /**
     * isRichText affects only messages from the other party. avatarSize is fixed here to the small
     * avatar style, so every avatar in every row is scaled to the same width and height.
     */
    public ChatMessageAdapter(Activity activity, boolean isRichText) {
        this.activity = activity;
        this.richText = isRichText;
        avatarSize = AvatarStyle.getImageSize(AvatarStyle.SMALL);
    }
    
    public void setAvatarPullover(AvatarPullover pullover) {
        this.avatarPullover = pullover;
    }
    
    /**
     * The adapter keeps this list instance and reads it on every getCount and getView call, so a
     * caller that changes the list must call notifyDataSetChanged afterwards.
     */
    public void setChatItems(ArrayList<ChatMessage2> items) {
        this.chatItems = items;
    }

    /**
     * The listener is read when a resend button is clicked, not when the row is bound, so setting
     * a new one also affects buttons that are already on screen.
     */
    public void setItemActionListener(ResendListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }
    
    /**
     * This listener is attached to both avatar views of every bound row. Each avatar view's tag is
     * set to its message, so the listener can tell which message was clicked.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
    
    /**
     * Returning false for every position means no row acts as a clickable list item. Taps and long
     * presses are handled only by the per-view listeners that getView attaches.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list before
        // setChatItems is called.
        return chatItems != null ? chatItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chatItems != null ? chatItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when messages are inserted before a
        // row.
        return position;
    }

    /**
     * Builds or reuses a row, then sets the visibility of every section on each bind, because a
     * recycled row may last have shown a different kind of message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessageViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.layout_chat_room_item, null);
            
            holder = new ChatMessageViewHolder();
            // The holder is stored as the row's tag so that recycled rows can skip the
            // findViewById lookups.
            convertView.setTag(holder);
            // 对方信息
            holder.otherPanel = convertView.findViewById(R.id.panel_other);
            StyleAvatarView avatarView = (StyleAvatarView) convertView.findViewById(R.id.other_avatar);
            // The style is set and the drawable cleared only once, when the row is created.
            // Per-message avatars are later set as the background of the inner image view.
            avatarView.setAvatarStyle(AvatarStyle.SMALL);
            avatarView.setAvatarDrawable(null);
            holder.otherAvatarView = avatarView;
            holder.otherAvatar = avatarView.getAvatarImageView();
            holder.otherName = (TextView) convertView.findViewById(R.id.other_name);
            holder.otherContent = (TextView) convertView.findViewById(R.id.other_content);
            holder.otherContentPanel = convertView.findViewById(R.id.panel_other_content);
            // 自己的聊天信息
            holder.minePanel = convertView.findViewById(R.id.panel_mine);
            StyleAvatarView myAvatarView = (StyleAvatarView) convertView.findViewById(R.id.mine_avatar);
            myAvatarView.setAvatarStyle(AvatarStyle.SMALL);
            myAvatarView.setAvatarDrawable(null);
            holder.mineAvatarView = myAvatarView;
            holder.mineAvatar = myAvatarView.getAvatarImageView();
            holder.mineContent = (TextView) convertView.findViewById(R.id.mine_content);
            holder.mineContentPanel = convertView.findViewById(R.id.panel_mine_content);
            // 消息时间
            holder.timeText = (TextView) convertView.findViewById(R.id.inv_time);
            // 系统提示，比如新邀请等
            holder.systemMsg = (TextView) convertView.findViewById(R.id.system_msg);
            // 消息发送状态
            holder.sendButton = (Button) convertView.findViewById(R.id.btn_send);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        } else {
            // On reuse the holder comes from the tag that was set when the row was inflated.
            Object obj = convertView.getTag();
            if (obj != null && obj instanceof ChatMessageViewHolder) {
                holder = (ChatMessageViewHolder) obj;
            } else {
                holder = null;
            }
        }
        // The position is written on every bind, because a recycled holder still carries the
        // previous row's position.
        holder.position = position;
        
        // The list is read directly here. The list view only asks for positions below getCount,
        // and getCount is zero while the list is null.
        ChatMessage2 item = chatItems.get(position);
        if (item != null) {
            holder.item = item;
            // 显示时间
            if (holder.item.isShowTime()) {
                // The time header appears only on messages flagged by isShowTime. All other rows
                // hide it with GONE, so it takes no space.
                holder.timeText.setText(TimeFormatter.formatTime(item.getTime()));
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            // 是否系统消息
            if (item.isSystemMessage()) {
                // An empty system message hides the notice as well, so such a row can show at most
                // the time header.
                if (!TextUtils.isEmpty(item.getContent())) {
                    holder.systemMsg.setText(item.getContent());
                    holder.systemMsg.setVisibility(View.VISIBLE);
                } else {
                    holder.systemMsg.setVisibility(View.GONE);
                }
                // Both bubble panels are hidden for system messages, because a recycled row may
                // still have one of them visible.
                holder.otherPanel.setVisibility(View.GONE);
                holder.minePanel.setVisibility(View.GONE);
            } else {
                holder.systemMsg.setVisibility(View.GONE);
                // 是否自己发送的聊天消息
                if (item.isMine()) {
                    // For own messages, the other party's panel is hidden and the own panel is
                    // shown.
                    holder.otherPanel.setVisibility(View.GONE);
                    holder.minePanel.setVisibility(View.VISIBLE);
                    // 自己头像
                    if (avatarPullover != null) {
                        // Cache lookup under the "sms_avatar" key. On a hit the bitmap is cast
                        // from BitmapDrawable, scaled to avatarSize, and then shaped by
                        // createAvatarBitmap.
                        Drawable drawable = avatarPullover.getAvatarDrawable("sms_avatar", item.getAvatarUrl());
                        if (drawable != null) {
                            Bitmap map = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 
                                    avatarSize.width, avatarSize.height, true);
                            map = BitmapUtils.createAvatarBitmap(map, avatarSize.width, avatarSize.height);
                            holder.mineAvatar.setBackgroundDrawable(new BitmapDrawable(map));
                            // mineAvatarLoaded records whether a real avatar, rather than the
                            // default, is now shown in this row.
                            holder.mineAvatarLoaded = true;
                        } else {
                            // On a miss the default avatar is shown first, so a recycled row never
                            // shows the previous message's picture.
                            holder.mineAvatar.setBackgroundResource(R.drawable.default_avatar);
                            holder.mineAvatarLoaded = false;
                            // While the list is flinging, no download is requested from here, and
                            // the row keeps the default image.
                            if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
                                // The list, position and target image view are passed along so the
                                // pullover can deliver the downloaded image into this row.
                                avatarPullover.pullAvatarDrawable((AbsListView)parent, position, 
                                        holder.mineAvatar, "sms_avatar", item.getAvatarUrl(), avatarSize);
                            }
                        }
                    }
                    // 聊天内容
                    holder.mineContent.setText(item.getContent());
                    // Each message is stored as the tag on its avatar, content text and content
                    // panel, so the shared click and long-click listeners can recover the message
                    // from the view they receive.
                    holder.mineAvatarView.setOnClickListener(clickListener);
                    holder.mineContent.setTag(item);
                    holder.mineContent.setOnLongClickListener(longClickListener);
                    holder.mineContentPanel.setTag(item);
                    holder.mineContentPanel.setOnLongClickListener(longClickListener);
                    holder.mineAvatarView.setTag(item);
                    // Send state 0 hides both indicators, 1 shows only the progress bar, and any
                    // other value shows the resend button.
                    if (item.getSendState() == 0) {
                        holder.sendButton.setVisibility(View.GONE);
                        // The click listener is cleared so that a resend listener left over from a
                        // recycled row cannot fire for this message.
                        holder.sendButton.setOnClickListener(null);
                        holder.progressBar.setVisibility(View.GONE);
                    } else if (item.getSendState() == 1) {
                        holder.sendButton.setVisibility(View.GONE);
                        holder.sendButton.setOnClickListener(null);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        // For any other state value, the spinner is hidden and the resend button
                        // is shown. A new listener is created on each bind, holding this holder
                        // and this item.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.sendButton.setVisibility(View.VISIBLE);
                        // 发送失败，需要处理重新发送事件
                        holder.sendButton.setOnClickListener(new ResendClickListener(this, holder, item));
                    }
                } else {
                    // 聊天对方信息
                    holder.otherPanel.setVisibility(View.VISIBLE);
                    // This branch mirrors the own-message branch, using the other party's views
                    // and the otherAvatarLoaded flag.
                    holder.minePanel.setVisibility(View.GONE);
                    if (avatarPullover != null) {
                        // 对方头像
                        Drawable drawable = avatarPullover.getAvatarDrawable("sms_avatar", item.getAvatarUrl());
                        // The same cache hit path as for own avatars: cast, scale to avatarSize,
                        // then shape.
                        if (drawable != null) {
                            Bitmap map = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 
                                    avatarSize.width, avatarSize.height, true);
                            map = BitmapUtils.createAvatarBitmap(map, avatarSize.width, avatarSize.height);
                            holder.otherAvatar.setBackgroundDrawable(new BitmapDrawable(map));
                            holder.otherAvatarLoaded = true;
                        } else {
                            holder.otherAvatar.setBackgroundResource(R.drawable.default_avatar);
                            holder.otherAvatarLoaded = false;
                            // As with own avatars, a miss during a fling leaves the default image
                            // and requests nothing.
                            if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
                                avatarPullover.pullAvatarDrawable((AbsListView)parent, position, 
                                        holder.otherAvatar, "sms_avatar", item.getAvatarUrl(), avatarSize);
                            }
                        }
                    }
                    // 聊天内容
                    if (richText) {
                        // With richText on, the content is rendered through RichTextHelper.
                        // Otherwise it is set as plain text.
                        RichTextHelper.setRichText(activity, holder.otherContent, 
                                item.getContent(), null);
                    } else {
                        holder.otherContent.setText(item.getContent());
                    }
                    // Only the other party's rows show a user name. The avatar and content views
                    // get the same tags and listeners as own rows.
                    holder.otherAvatarView.setOnClickListener(clickListener);
                    // 对方名字
                    holder.otherName.setText(item.getUserName());
                    holder.otherContent.setTag(item);
                    holder.otherContent.setOnLongClickListener(longClickListener);
                    holder.otherContentPanel.setTag(item);
                    holder.otherContentPanel.setOnLongClickListener(longClickListener);
                    holder.otherAvatarView.setTag(item);
                }
            }
        }
        
        return convertView;
    }

    /**
     * The stored state is read only by later getView calls, to decide whether to request avatars.
     * Rows that are already bound are not rebound here.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }
}
