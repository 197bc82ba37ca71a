/*
 * Shows one chat user's profile and lets the viewer ask for a private chat with them. onCreate
 * reads user_id, user_name and user_pic from the intent, shows that name and avatar at once, and
 * starts a detail request through DataPullover. showUserDetail puts such detail data into the
 * header and ChatUserDetailAdapter. Tapping private chat posts code 0 to ChatRequestHandler;
 * onPrivateRoomReceived later posts code 1 with the room id, or code 2 on failure. The avatar
 * loader, the request manager and the broadcast receiver are released in onDestroy.
 */
package com.qd.smreader.chat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qd.netprotocol.ChatUserDetailData;
import com.qd.netprotocol.NdPersonalData;
import com.qd.netprotocol.SuperByteNdData;
import com.qd.smreader.BaseActivity;
import com.qd.smreader.Constants;
import com.qd.smreader.chat.socket.SocketBroadcastManager;
import com.qd.smreader.common.ActivityStack;
import com.qd.smreader.common.GraphicUtil;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.common.view.RefreshGroup;
import com.qd.smreader.home.ShuCheng;
import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlt.R;

public class ChatUserDetailActivity extends BaseActivity implements View.OnClickListener {
    // 网络请求
    private DataPullover    requestManager;
    // 图片缓存
    AvatarPullover          imageLoader;
    // 用户id
    long                    userId;
    // 用户名
    String                  userName;
    // 用户头像
    private String          userPicUrl;
    // 列表刷新组件
    private RefreshGroup    refreshGroup;
    // 头部视图
    private View            headView;
    // 用户信息列表
    ListView                detailList;
    // 用户信息适配器
    ChatUserDetailAdapter   detailAdapter;
    // 头像视图
    ImageView               avatarView;
    // 头像大小
    ImageSize               avatarSize;
    // 是否是自己
    private boolean         isSelf        = false;
    boolean                 loadFinished  = false;
    // A private room was asked for and its id is awaited
    boolean                 enterPending  = false;

    // 消息处理
    private ChatRequestHandler     handler;
    // 网络监听事件
    private BroadcastReceiver socketReceiver;
    // 消息处理回调
    private ChatActionListener socketCallback = new ChatUserCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_user_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing user_id reads as 0.
            userId = intent.getLongExtra("user_id", 0);
            userName = intent.getStringExtra("user_name");
            userPicUrl = intent.getStringExtra("user_pic");
        }
        NdPersonalData userBase = ShuCheng.getNdPersonalData();
        // The logged-in user's id is a string, so userId is compared in its decimal text form. A
        // null profile or a null id counts as another user.
        if (userBase != null && userBase.userId != null && userBase.userId.equals("" + userId)) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        requestManager = new DataPullover();
        imageLoader = new AvatarPullover();
        detailAdapter = new ChatUserDetailAdapter(this, this);
        avatarSize = GraphicUtil.getDrawableSize(R.drawable.menu_avatar_bg);
        // Shrinks the target size by 5 dp in both width and height from the avatar background
        // drawable's size. loadAvatar scales and clips avatars to this size.
        avatarSize.height -= CacheStore.dipToPx(5.0F);
        avatarSize.width -= CacheStore.dipToPx(5.0F);
        handler = new ChatRequestHandler(this, socketCallback);

        ((TextView) findViewById(R.id.name_label)).setText(userName);
        findViewById(R.id.common_back).setOnClickListener(this);

        refreshGroup = (RefreshGroup) findViewById(R.id.scrollView);
        refreshGroup.setMode(2);
        refreshGroup.removeFooterView();
        refreshGroup.hideErrorView();

        headView = View.inflate(this, R.layout.layout_chat_user_detail_head, null);
        avatarView = (ImageView) headView.findViewById(R.id.avatar);
        avatarView.setScaleType(ImageView.ScaleType.CENTER);
        // Shows the intent's picture at once; showUserDetail may later replace it with the
        // profile's headLogo.
        loadAvatar(userPicUrl);
        headView.findViewById(R.id.private_chat).setOnClickListener(this);
        if (isSelf) {
            // Hiding the button means users cannot open a private chat with themselves.
            headView.findViewById(R.id.private_chat).setVisibility(View.GONE);
        }
        detailList = (ListView) findViewById(R.id.detail_list);
        detailList.addHeaderView(headView);
        detailList.setDrawSelectorOnTop(false);
        detailList.setScrollingCacheEnabled(false);
        detailList.setSelector(getResources().getDrawable(R.color.transparent));
        detailList.setDivider(getResources().getDrawable(R.color.transparent));
        detailList.setDividerHeight(0);
        detailList.setCacheColorHint(getResources().getColor(R.color.transparent));
        detailList.setFadingEdgeLength(0);

        if (detailList != null && detailList.getAdapter() == null) {
            detailList.setAdapter(detailAdapter);
        }
        showWaiting(false, 1);
        if (requestManager != null) {
            // The user id is appended as a query parameter to the detail endpoint before UrlUtil
            // builds the final URL. The reply goes to ChatUserDetailPullListener.
            StringBuffer request = new StringBuffer(Constants.CHAT_USER_DETAIL_URL);
            request.append("&userID=").append(userId);
            requestManager.pullData(RequestAction.ACT, 1024, UrlUtil.buildUrl(request.toString()), ChatUserDetailData.class, null,
                    DataPullover.getCachePath(RequestAction.ACT, 1024, null, null, ChatUserDetailData.class),
                    new ChatUserDetailPullListener(this), true);
        }
        socketReceiver = new SocketBroadcastManager(this);
        registerReceiver(socketReceiver, ((SocketBroadcastManager) socketReceiver).getIntentFilter());
    }

    // 显示请求到的用户信息
    static void showUserDetail(ChatUserDetailActivity activity, ChatUserDetailData data) {
        // Only a successful result changes the screen. An empty nickname or headLogo leaves the
        // intent's values in place, while entryList always replaces the adapter's entries in this
        // branch.
        if (data != null && data.resultState == SuperByteNdData.RESULT_OK) {
            if (!TextUtils.isEmpty(data.nickName)) {
                ((TextView) activity.findViewById(R.id.name_label)).setText(data.nickName);
            }
            if (!TextUtils.isEmpty(data.headLogo)) {
                activity.loadAvatar(data.headLogo);
            }
            if (activity.detailAdapter == null) {
                activity.detailAdapter = new ChatUserDetailAdapter(activity, activity);
            }
            activity.detailAdapter.setEntries(data.entryList);
            if (activity.detailList != null && activity.detailList.getAdapter() == null) {
                activity.detailList.setAdapter(activity.detailAdapter);
            }
            activity.detailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        if (socketReceiver != null) {
            unregisterReceiver(socketReceiver);
        }
        if (requestManager != null) {
            requestManager.release();
            requestManager = null;
        }
        if (imageLoader != null) {
            imageLoader.clearRequests();
            imageLoader.clearCache();
            imageLoader.release();
            // loadAvatar checks this field, so an avatar load requested after destroy does
            // nothing.
            imageLoader = null;
        }
        super.onDestroy();
    }

    /**
     * A valid cached drawable is scaled to avatarSize and clipped by GraphicUtil. Otherwise the
     * image is fetched and handed to ChatUserAvatarPullListener. The cached drawable is cast to
     * BitmapDrawable, so the cache must hold bitmap drawables.
     */
    final void loadAvatar(String avatarUrl) {
        if (avatarView != null && imageLoader != null) {
            Drawable avatar = imageLoader.getCachedDrawable(avatarUrl);
            if (!GraphicUtil.isInvalid(avatar)) {
                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) avatar).getBitmap(),
                        avatarSize.width, avatarSize.height, true);
                avatarView.setImageBitmap(GraphicUtil.clipBitmap(bitmap, avatarSize.width, avatarSize.height));
                avatarView.setTag(Boolean.valueOf(false));
            } else {
                imageLoader.pullDrawable(avatarUrl, 0, new ChatUserAvatarPullListener(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are throttled through CacheStore.isClickAllowed, keyed by the view's hash
        // code.
        if (CacheStore.isClickAllowed(v.hashCode(), 1000)) {
            switch (v.getId()) {
            case R.id.common_back:
                finish();
                break;
            case R.id.private_chat:
                if (handler != null) {
                    // Without a handler, the tap does nothing.
                    handler.sendEmptyMessage(0);
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    // 关闭已打开的更多详情页
    static void closeMoreDetailActivity(ChatUserDetailActivity activity) {
        // Looks up another open screen in ActivityStack through the filter. The screen is finished
        // only when it is a ChatMoreDetailActivity.
        BaseActivity moreDetail = ActivityStack.getInstance().findActivity(new ChatMoreDetailActivityFilter(activity));
        if (moreDetail != null && moreDetail instanceof ChatMoreDetailActivity) {
            ((ChatMoreDetailActivity) moreDetail).finish();
        }
    }

    /**
     * A non-empty room id is posted as message 1 with the id in obj. A null or empty id becomes
     * the failure message 2.
     */
    public final void onPrivateRoomReceived(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = roomId;
                handler.sendMessage(msg);
            }
        } else {
            showLoadFailed();
        }
    }

    /**
     * Failure goes through the same handler as success, as code 2; without a handler nothing
     * happens.
     */
    public final void showLoadFailed() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
}
