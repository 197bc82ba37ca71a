package com.qd.smreader.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qd.smreader.chat.model.ChatMessage2;

/**
 * 消息列表元素布局
 */
public final class ChatMessageViewHolder {
    /** 数据项 */
    public ChatMessage2 item;
    /** 数据项位置 */
    public int position;
    /** 发送时间 */
    public TextView timeText;
    /** 系统消息 */
    public TextView systemMsg;
    /** 重发按钮 */
    public Button sendButton;

    /** 对方面板 */
    public View otherPanel;
    /** 对方头像 */
    public ImageView otherAvatar;
    /** 对方头像载体 */
    public View otherAvatarView;
    /** 是否对方头像已被加载 */
    public boolean otherAvatarLoaded;
    /** 对方名称 */
    public TextView otherName;
    /** 对方内容 */
    public TextView otherContent;
    /** 对方内容面板 */
    public View otherContentPanel;
    /** 自己面板 */
    public View minePanel;
    /** 自己头像 */
    public ImageView mineAvatar;
    /** 自己头像载体 */
    public View mineAvatarView;
    /** 是否自己头像已被加载 */
    public boolean mineAvatarLoaded;
    /** 自己内容 */
    public TextView mineContent;
    /** 自己内容面板 */
    public View mineContentPanel;
    /** 进度条 */
    public ProgressBar progressBar;
}
