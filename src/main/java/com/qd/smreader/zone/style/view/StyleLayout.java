/*
 * Hosts a page of styled list items inside a pull-to-refresh frame, with a floating bottom
 * StyleView, a chat-room hint, an error view and a loading view stacked above the list. The load,
 * refresh and back calls build a StyleRequest and give NdActionHandler the first chance to handle
 * the URL. Otherwise requestData pulls NdStyleFormData through the injected DataPullover, from
 * cache when a restored SavedState is pending and from the network otherwise. onDataLoaded updates
 * the history stack according to the request mode (PUSH, RESET or POP), restores the page and
 * per-item bundles, fills the adapter, positions the list and configures the floating view. The
 * fields tabIndex, layer, historyIndex, currentUrl, requestUrl and pageBundle are shared across
 * these steps, and their update order decides which page a saved state belongs to.
 */
package com.qd.smreader.zone.style.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.FormEntity.StyleForm;
import com.qd.netprotocol.FormEntity.StyleForm7;
import com.qd.netprotocol.FormEntity.StyleForm8;
import com.qd.netprotocol.NdDataConst.MockType;
import com.qd.netprotocol.NdDataHelper;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.chat.model.ChatMessage;
import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.guide.GuideHelper;
import com.qd.smreader.common.guide.GuideType;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.common.view.HeaderRefreshListener;
import com.qd.smreader.common.view.InterceptTouchListener;
import com.qd.smreader.common.view.RefreshGroup;
import com.qd.smreader.util.DisplayUtil;
import com.qd.smreader.util.event.Refreshable;
import com.qd.smreader.zone.ndaction.NdActionHandler;
import com.qd.smreader.zone.router.ActionRouter;
import com.qd.smreader.zone.style.PageInfo;
import com.qd.smreader.zone.style.StyleChangeListener;
import com.qd.smreader.zone.style.StyleDrawableObserver;
import com.qd.smreader.zone.style.StyleHelper;
import com.qd.smreader.zone.style.StyleItem;
import com.qd.smreader.zone.style.StyleManager;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreaderlt.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class StyleLayout extends RefreshGroup implements Refreshable
{
	// 是否第一次加载
	private boolean				firstLoad			= true;
	// 是否显示数据加载提示
	private boolean				loadingEnabled		= true;
	/** 位置定位标记 **/
	private boolean				selectionApplied	= false;
	/**
	 * Handed to the floating styleView each time a result is applied in onDataLoaded.
	 */
	boolean						viewPageDampingSupport	= true;
	/**
	 * Cleared whenever a RESET result is applied.
	 */
	boolean						reloading			= false;
	boolean						busy;

	// 页面场景
	int							modelCode;
	// 页面对应的tab索引
	int							tabIndex;
	// 当前的历史记录索引
	private int					historyIndex;
	// 页面树内的层索引
	private int					layer;
	// 数据请求的url
	private String				requestUrl;
	// 当前页的url
	private String				currentUrl;
	// 页面访问堆栈
	private HistoryStack		historyStack;
	/**
	 * Only read and written through getHistoryState and setmHistoryState; the load and history
	 * logic here works with historyStack and local HistoryState values instead.
	 */
	private HistoryState		historyState;
	/**
	 * Top padding for the floating styleView, set by setFristStyleViewTopPandding and applied only
	 * when the next result is loaded.
	 */
	int							topPadding;
	/**
	 * Passed unchanged to the floating styleView through setArguments in onDataLoaded.
	 */
	Bundle						arguments;
	/**
	 * The last successfully loaded page. onLoadFailed checks it: when a page is already shown, a
	 * failure only shows a toast and the error view stays hidden.
	 */
	private NdStyleFormData		formData;
	/**
	 * Set by onRestoreInstanceState. While it is non-null, requestData reads from cache instead of
	 * the network. onDataLoaded consumes it when it carries a historyState; otherwise it stays
	 * until clearSavedState is called.
	 */
	SavedState					savedState;
	/**
	 * Paging info for the current page; dropped on every RESET result.
	 */
	PageInfo					pageInfo;
	// 页面参数
	private Bundle				pageBundle;
	// 列表底部视图
	FrameLayout					footerLayout;
	/**
	 * Layout params used each time updateFooter re-adds footerView.
	 */
	FrameLayout.LayoutParams	footerParams;
	/**
	 * Created in the constructor but not attached; updateFooter adds it to footerLayout or removes
	 * it depending on whether more pages remain.
	 */
	View						footerView;
	// 异步请求回调
	private DataCallback		dataCallback;
	// 请求拉取器
	DataPullover				dataPullover;
	// 图片拉取器
	AvatarPullover				avatarPullover;
	// 图片状态观察者
	StyleDrawableObserver		styleDrawableObserver;
	// 视图构造器
	StyleViewBuilder			styleViewBuilder;
	// 样式适配器
	private StyleAdapter		styleAdapter;
	// 点击回调
	StyleClickListener			styleClickListener;
	// 模板描述监听器
	StyleChangeListener			styleChangeListener	= new StyleChangeHandler(this);
	// 模板加载监听器
	private StyleLoadListener	styleLoadListener;
	// 样式基础控件
	StyleListView				listView;
	/**
	 * Chat-room entry shown at the bottom right, hidden until showChatHint finds a saved message.
	 */
	FrameLayout					chatHintLayout;
	/**
	 * Floating view pinned to the bottom of the frame; its shell stays hidden until a loaded page
	 * supplies a float item.
	 */
	private StyleView			styleView;
	private View				errorView;
	private View				loadingView;
	private View				loadView;
	private ImageView			loadBar;
	private ProgressBar			progressBar;
	/**
	 * When set, it replaces the default interception decision in onInterceptTouchEvent.
	 */
	private InterceptTouchListener			interceptTouchListener;
	// 设置视图效果
	ColorFilter					colorFilter;

	public StyleLayout(final Context context)
	{
		this(context, null);
	}

	public StyleLayout(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * Children are added in a fixed order: list, chat hint, floating view, error view, then
	 * loading view. A FrameLayout draws later children on top, so the loading view covers
	 * everything else.
	 */
	public StyleLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		historyStack = new HistoryStack(); // 历史记录堆栈

		pageBundle = new Bundle();

		this.dataCallback = new DataCallback(this);

		// Instance field initializers, including headerRefreshListener declared near the end of
		// the class, have already run after super(), so the listener registered here is not null.
		super.hideErrorView();
		super.setMode(3);
		super.setOnHeaderViewRefreshListener(headerRefreshListener);
		footerLayout = new FrameLayout(getContext());
		footerParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and only attached by updateFooter when another page exists.
		footerView = View.inflate(getContext(), R.layout.meta_footer, null);

		styleAdapter = new StyleAdapter(this);

		// Falls back to a plain StyleListView when the inflated layout root is not one, so
		// listView is never null after this point.
		final View listViewContach = View.inflate(getContext(), R.layout.layout_stylelistview, null);
		if ((listViewContach != null) && (listViewContach instanceof StyleListView)) {
			listView = (StyleListView)listViewContach;
		}
		else {
			listView = new StyleListView(context);
		}
		addView(listView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		// The footer container is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footerLayout);
		listView.setAdapter(styleAdapter);
		// 关闭listview滚动缓存
		listView.setScrollingCacheEnabled(false);
		listView.setFadingEdgeLength(0);

		// Places the hint 100dp above the bottom edge and 5dp from the right edge, hidden until
		// showChatHint decides to show it.
		if (chatHintLayout == null) {
			final View chatHintLayoutContach = View.inflate(getContext(), R.layout.layout_chat_hint, null);
			if (chatHintLayoutContach != null) {
				chatHintLayout = (FrameLayout)chatHintLayoutContach.findViewById(R.id.chat_hint_layout);
				chatHintLayout.setVisibility(View.GONE);

				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = DisplayUtil.dipToPx(100.0F);
				layoutParams.rightMargin = DisplayUtil.dipToPx(5.0F);
				addView(chatHintLayout, layoutParams);
			}
		}

		// Fills the width and sits on the bottom edge. onDataLoaded later decides whether it shows
		// a float item and pads the list to make room for it.
		if (styleView == null) {
			styleView = new StyleView(getContext());
			styleView.setShellViewVisibility(View.GONE);
			styleView.setTag("isFloatView");
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			addView(styleView, layoutParams);
		}

		// The error view is clickable so touches do not fall through to the list; its reload
		// button is the way back to loading.
		errorView = View.inflate(getContext(), R.layout.layout_error, null);
		errorView.setClickable(true);
		Button reloadbtn = (Button)errorView.findViewById(R.id.reloadbtn);
		reloadbtn.setOnClickListener(new ReloadClickListener(this));
		errorView.setVisibility(GONE);

		addView(errorView);

		// The loadBar background is cast to AnimationDrawable and started at once, so the
		// animation runs whenever the loading view is visible.
		loadingView = View.inflate(getContext(), R.layout.layout_page_loading, null);
		addView(loadingView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		if (loadingView != null) {
			loadView = loadingView.findViewById(R.id.loadView);
			loadBar = (ImageView)loadingView.findViewById(R.id.loadBar);
			AnimationDrawable anim = (AnimationDrawable)loadBar.getBackground();
			anim.start();
			progressBar = (ProgressBar)loadingView.findViewById(R.id.progressBar);
		}
		// Pull-to-refresh stays off until showContent enables it after the first result or
		// failure.
		super.setRefreshEnable(false);

		// Shared StyleManager singleton, cleared by releaseViews and by every RESET result.
		this.styleManager = StyleManager.getInstance();
	}

	// 供同包的回调类清除暂存状态
	static void clearSavedState(StyleLayout layout)
	{
		layout.savedState = null;
	}

	/**
	 * 设置模板场景
	 * @param modelCode
	 */
	public void setModelCode(int modelCode)
	{
		this.modelCode = modelCode;
	}

	public void setViewPageDampingSupport(boolean support)
	{
		viewPageDampingSupport = support;
	}
	
	/**
	 * 根据模板场景找到目标位置
	 * 
	 * @return
	 */
	private boolean selectTargetPosition(ArrayList<StyleItem> dataList)
	{
		// Acts only for modelCode 1, and only once per layout because selectionApplied is never
		// reset. It returns true whenever it ran, even if nothing matched and index 0 was
		// selected, so onDataLoaded then skips restoring the history position.
		boolean existed = false;
		switch (modelCode)
		{
		case 1:
			// 打赏，定位到打赏区域
			if ((dataList != null) && !dataList.isEmpty() && (listView != null) && !selectionApplied) {
				selectionApplied = true;
				boolean quited = false;
				int selectIndex = 0;
				StyleItem styleItem;
				ArrayList<FormEntity> formList;
				int itemCount = dataList.size();
				// The outer loop stops only when quited is set. An item that needs sign-in ends
				// the whole search, while a reward match only ends the scan of that item's forms.
				// Example: for items [reward, web, reward] the result is index 2; for [reward,
				// sign-in needed, reward] it is index 1.
				for (int i = 0; (i < itemCount) && !quited; i++) {
					styleItem = dataList.get(i);
					if ((styleItem == null) || (styleItem.forms == null) || styleItem.forms.isEmpty()) {
						continue;
					}
					formList = styleItem.forms;
					int formCount = formList.size();
					FormEntity form;
					// 当前条目内已找到目标
					boolean found = false;
					for (int j = 0; (j < formCount) && !found; j++) {
						form = formList.get(j);
						if (form == null) {
							continue;
						}
						switch (form.style)
						{
						// A sign-in form counts only when NdDataHelper.needSignIn() is true;
						// otherwise the scan continues.
						case SIGN_IN: // 签到
						{
							if (NdDataHelper.needSignIn()) {
								found = quited = true;
								selectIndex = i;
							}
						}
							break;
						// A reward button is recognized by its first data item being a StyleForm7
						// with mockType DETAIL_COMMENT_REWARD. Later reward items overwrite
						// selectIndex, so the last one wins unless a sign-in match stops the
						// search first.
						case OPT_WIDGET_BUTTON: // 打赏
						{
							ArrayList<StyleForm> formDataItemList = form.dataItemList;
							boolean hasAward = false;
							if (formDataItemList != null && !formDataItemList.isEmpty())
							{
								StyleForm firstForm = formDataItemList.get(0);
								if (firstForm != null && firstForm instanceof StyleForm7)
								{
									StyleForm7 formData = (StyleForm7) firstForm;
									if (formData != null)
									{
										if (formData.mockType == MockType.DETAIL_COMMENT_REWARD)
										{
											hasAward = true;
										}
									}
								}
							}
							if (hasAward) {
								found = true;
								selectIndex = i;
							}
						}
							break;
						// Detail forms never set found. They only copy flower and egg counts and
						// flags into pageBundle, where the page's views can read them back with
						// getInt and getBoolean.
						case DETAIL_WEB:
						{
							ArrayList<StyleForm> formDataItemList = form.dataItemList;
							if (formDataItemList != null && !formDataItemList.isEmpty())
							{
								StyleForm formData1 = formDataItemList.get(0);
								if (formData1 != null && formData1 instanceof StyleForm8)
								{
									StyleForm8 formData = (StyleForm8) formData1;
									if (formData != null)
									{
										putInt("data_num_flower", formData.flowerNum);
										putInt("data_num_egg", formData.eggNum);
										putBoolean("data_has_flower", formData.hasFlower);
										putBoolean("data_has_egg", formData.hasEgg);// 是否已鸡蛋
										// Boxed into an Integer so it can be stored with
										// putSerializable and later read back through
										// getSerializable.
										Integer oldPandaRestype = Integer.valueOf(formData.oldPandaResType);
										if (pageBundle != null)
										{
											pageBundle.containsKey("data_old_panda_restype");
											pageBundle.putSerializable("data_old_panda_restype", oldPandaRestype);
										}
									}
								}
							}
						}
							break;
						default:
							break;
						}
					}
				}
				// Falls back to index 0 when no form matched.
				listView.setSelection(selectIndex);
				existed = true;
			}
			break;
		default:
			break;
		}
		return existed;
	}
	
	public void setArguments(Bundle bundle) {
		arguments = bundle;
	}
	
	/** 获取参数 */
	public final Bundle getArguments() {
		return arguments;
	}

	/**
	 * 加载请求的url
	 * 
	 * @param url
	 */
	public final void loadUrl(final String url)
	{
		// tabIndex -1 makes later history operations act on the top of the stack instead of a slot
		// after a tab index.
		this.loadUrl(-1, url);
	}

	/**
	 * 加载请求的url
	 * 
	 * @param url
	 */
	public final void loadUrl(final String url, CountDownLatch countDownLatch)
	{
		// Uses cached data when available (isNeedNet false), hides the list while loading,
		// restores the history position, and passes the latch on to the pull.
		this.load(-1, url, RequestMode.PUSH, false, true, true, countDownLatch);
	}

	/**
	 * 加载请求的url
	 * 
	 * @param url
	 */
	public final void loadUrl(final int tabIndex, final String url)
	{
		// Same as the other loads but keeps the list visible under the loading indicator and
		// targets the given tab's history slot.
		this.load(tabIndex, url, RequestMode.PUSH, false, false, true, null);
	}

	/**
	 * 加载请求的url，不恢复列表位置
	 * 
	 * @param url
	 */
	public final void loadUrlQuiet(final String url)
	{
		// Because autoPosition is false, onDataLoaded scrolls to the top instead of restoring a
		// saved position.
		this.load(-1, url, RequestMode.PUSH, false, true, false, null);
	}

	public final void loadUrl(String url, Bundle data)
	{
		// Forces the network, attaches the bundle as request arguments, scrolls to the top and,
		// with clearAll true, empties pageBundle when the result arrives.
		this.load(-1, url, data, RequestMode.PUSH, true, false, false, true, null);
	}

	private void load(final int tabIndex, final String url, final RequestMode requestMode, boolean isNeedNet, boolean hideLoading, boolean isAutoPosition, CountDownLatch countDownLatch)
	{
		load(tabIndex, url, null, requestMode, isNeedNet, hideLoading, isAutoPosition, false, countDownLatch);
	}

	/**
	 * 加载请求的url
	 * 
	 * @param url url地址
	 * @param tabIndex tab索引
	 */
	private void load(int tabIndex, String url, Bundle args, RequestMode requestMode, boolean isNeedNet, boolean hideLoading, boolean isAutoPosition, boolean clearAll, CountDownLatch countDownLatch)
	{
		// Both fields are overwritten before the request goes out. onDataLoaded compares the
		// result's request flag with tabIndex and later records requestUrl as currentUrl, so a
		// newer load replaces what the older one would have applied.
		this.tabIndex = tabIndex;
		this.requestUrl = url; // 赋值当前url

		final StyleRequest request = new StyleRequest(this.tabIndex);
		request.args = args;
		request.mode = requestMode;
		// Requests built here carry no history state, so a POP result pops the stack in
		// onDataLoaded instead of reusing a stored state.
		request.historyState = null;
		request.autoPosition = isAutoPosition;
		request.clearAll = clearAll;
		// 特殊Action未命中时走正常加载流程
		if (!NdActionHandler.handle(this.requestUrl, new RequestCallback(this, request, isNeedNet, hideLoading, countDownLatch)))
		{
			// Reached only when NdActionHandler did not consume the URL. requestData does nothing
			// if ActionRouter yields -1.
			this.requestData(ActionRouter.getActionId(requestUrl), this.requestUrl, request, null, isNeedNet, hideLoading, countDownLatch);
		}
	}

	/**
	 * 返回上一页：加载历史记录中的上一页并恢复其位置；没有上一页时返回false
	 */
	public final boolean back()
	{
		// Only peeks here; the entry is removed when the POP result arrives and onDataLoaded calls
		// popHistory. A second back before that result would peek the same entry again.
		HistoryState last = (historyStack == null) ? null : historyStack.peek();
		if (last == null) {
			return false;
		}
		this.load(-1, last.url, null, RequestMode.POP, false, false, true, false, null);
		return true;
	}

	/**
	 * 刷新
	 */
	public final void refresh(boolean isAutoPosition, boolean clearAll)
	{
		// Delegates with an empty removal key, which the key loop skips because it is empty.
		this.refresh(isAutoPosition, clearAll, null);
	}

	/**
	 * 刷新
	 */
	public final void refresh(boolean isNeedNet, boolean clearAll, CountDownLatch countDownLatch)
	{
		this.refresh(isNeedNet, clearAll, countDownLatch, "");
	}
	
	public final void refresh(String... removekey)
	{
		// Forces a network reload, keeps pageBundle, and strips each given query fragment from the
		// URL first.
		this.refresh(true, false, null, removekey);
	}

	private void refresh(boolean isNeedNet, boolean clearAll, CountDownLatch countDownLatch, String... removekey)
	{
		// When the network is needed, the loading view appears immediately, without hiding the
		// list.
		if (isNeedNet)
		{
			showLoading(false);
		}

		// This flag persists beyond this call. After a refresh with isNeedNet false, requestData
		// stops showing the loading view for later loads until another refresh sets it back.
		loadingEnabled = isNeedNet;

		// Starts from the last requested URL, which may differ from currentUrl if a newer request
		// has not been applied yet.
		String reloadUrl = requestUrl;
		if (!TextUtils.isEmpty(reloadUrl) && removekey != null && removekey.length > 0)
		{
			for (String str : removekey)
			{
				if (!TextUtils.isEmpty(str))
				{
					// A key found after "?" is removed together with its trailing "&". For
					// example, "p?k=1&b=2" with "k=1" becomes "p?b=2", and "p?k=1", where it is the
					// only key, becomes "p". A key found after "&" is removed with that leading "&".
					// replace() removes every occurrence, not only the first.
					if (-1 != reloadUrl.indexOf("?" + str))
					{
						reloadUrl = (-1 != reloadUrl.indexOf("?" + str + "&")) ? reloadUrl.replace(str + "&", "") : reloadUrl.replace("?" + str, "");
					}
					else if (-1 != reloadUrl.indexOf("&" + str))
					{
						reloadUrl = reloadUrl.replace("&" + str, "");
					}
				}
			}
		}

		// Reloads with RESET from the server; the first argument keeps the list position, clearAll
		// clears the page values.
		this.load(tabIndex, reloadUrl, null, RequestMode.RESET, true, false, isNeedNet, clearAll, countDownLatch);
	}

	/**
	 * 暂停所有视图
	 */
	public final void pauseViews()
	{
		// Only rows currently attached to the ListView are reached; rows recycled off-screen and
		// the footer container are not StyleView children and are skipped.
		if ((listView != null) && (listView.getChildCount() > 0))
		{
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View childView = listView.getChildAt(i);
				if ((childView != null) && (childView instanceof StyleView))
				{
					((StyleView)childView).pause();
				}
			}
		}
	}

	/**
	 * 恢复所有视图
	 */
	public final void resumeViews()
	{
		// Mirrors pauseViews over the same attached StyleView rows.
		if ((listView != null) && (listView.getChildCount() > 0))
		{
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View childView = listView.getChildAt(i);
				if ((childView != null) && (childView instanceof StyleView))
				{
					((StyleView)childView).resume();
				}
			}
		}
	}

	/**
	 * Assigned in the constructor from StyleManager.getInstance(), so every layout shares and
	 * clears the same instance.
	 */
	StyleManager	styleManager;

	/**
	 * 释放队列
	 */
	public final void releaseViews()
	{
		// Clears the shared manager before releasing the visible rows.
		if (styleManager != null)
		{
			styleManager.clear();
		}
		if ((listView != null) && (listView.getChildCount() > 0))
		{
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View childView = listView.getChildAt(i);
				if ((childView != null) && (childView instanceof StyleView))
				{
					((StyleView)childView).release();
				}
			}
		}
	}

	public void setOnStyleClickListener(StyleClickListener listener)
	{
		// Stores a StyleClickHandler wrapping the listener. The floating view receives it only at
		// the next onDataLoaded, so it should be set before loading.
		styleClickListener = new StyleClickHandler(this, listener);
	}

	public void setHistoryState(final HistoryState data)
	{
		// Restores the first visible position and its pixel offset from the top, as recorded by
		// createHistoryState. A null state scrolls to the top.
		if ((data != null) && (listView != null)) {
			final int position = data.position;
			final int offset = data.offset;
			listView.setSelectionFromTop(position, offset);
		}
		else {
			listView.setSelectionFromTop(0, 0);
		}
	}

	// 供同包的回调类请求样式数据
	static void requestPageData(StyleLayout layout, int targetId, String url, StyleRequest request, ContentValues newValues, boolean isNeedNet, boolean hideLoading, CountDownLatch countDownLatch)
	{
		layout.requestData(targetId, url, request, newValues, isNeedNet, hideLoading, countDownLatch);
	}

	/**
	 * 请求样式数据
	 * 
	 * @param targetId 请求目标id
	 * @param url 数据请求地址
	 * @param request 请求参数
	 * @param newValues 更新值
	 */
	private void requestData(int targetId, String url, StyleRequest request, ContentValues newValues, boolean isNeedNet, boolean hideLoading, CountDownLatch countDownLatch)
	{
		// Silently does nothing without a target id, a URL or an injected DataPullover, so no
		// loading view or callback follows in that case.
		if ((targetId != -1) && !TextUtils.isEmpty(url) && (this.dataPullover != null)) {

			// 生成缓存Key
			String cacheKey = DataPullover.makeCacheKey(RequestAction.ACT, targetId, url, newValues, NdStyleFormData.class);

			// 有暂存状态时直接走存储数据，否则正常联网
			if (savedState != null) {
				// The cache key is built from the original URL, so the cache lookup here and the
				// CDN network pull below share the same key.
				this.dataPullover.pullCache(RequestAction.ACT, targetId, NdStyleFormData.class, request, cacheKey, true, new SavedStateCallback(this, countDownLatch));
			}
			else {
				if (loadingEnabled) {
					showLoading(hideLoading);
				}
				// 请求数据
				String cdnUrl = UrlUtil.toCdnUrl(url);
				this.dataPullover.pull(RequestAction.ACT, targetId, cdnUrl, NdStyleFormData.class, request, cacheKey, dataCallback,
						isNeedNet, countDownLatch);
			}

		}
	}

	/**
	 * 加载完毕
	 * 
	 * @param data
	 * @param request
	 */
	public final void onDataLoaded(NdStyleFormData data, PullRequest request)
	{
		// The header refresh is completed before the flag check, so even a stale result stops the
		// pull-down indicator.
		doHeaderViewRefreshComplete();
		if ((request != null) && (request.flag == tabIndex))
		{
			// 是否清空页面参数
			boolean isReStart = false;
			// 初始化状态
			boolean isInitState = true;
			HistoryState sHistoryState = null;
			if (request instanceof StyleRequest) {
				StyleRequest styleRequest = (StyleRequest)request;
				isReStart = styleRequest.clearAll;
				isInitState = styleRequest.autoPosition;
				// 处理页面栈
				if (styleRequest.mode == RequestMode.PUSH) {
					// When a history slot was recorded for the previous page, its entry is removed
					// first. popHistory lowers layer, and the increment below raises it again, so
					// layer only grows on pushes made without a prior slot.
					if (historyIndex >= 0)
					{
						// 栈顶出退栈操作
						sHistoryState = this.popHistory();
					}
					// 如果当前页已显示，则记录页面
					if ((historyStack != null) && !TextUtils.isEmpty(currentUrl)) {
						// Captured before the adapter receives the new items, so it records the
						// leaving page's URL, history index, scroll position and pageBundle.
						HistoryState mHistoryState = this.createHistoryState();
						if (historyIndex < 0)
						{
							historyStack.push(mHistoryState);
						}
						else
						{
							historyStack.pushAt(historyIndex + 1, mHistoryState);
						}
					}

					// 记录历史记录索引
					historyIndex = tabIndex;
					// 重新赋值currentUrl
					currentUrl = requestUrl;
					// Example: starting at layer 1 with historyIndex -1, a PUSH stores one entry
					// and ends at layer 2; with historyIndex 0 the pop and push cancel and layer
					// stays at 1.
					layer = (layer + 1);
				}
				else if (styleRequest.mode == RequestMode.RESET)
				{
					isInitState = styleRequest.autoPosition;

					// The state is pushed or replaced, but the whole stack is cleared further
					// down. What survives is sHistoryState when tabIndex is negative, which
					// preserves the current position and pageBundle; with a non-negative tabIndex
					// it is dropped.
					if (historyStack != null && !TextUtils.isEmpty(requestUrl))
					{
						sHistoryState = this.createHistoryState();
						if (tabIndex < 0)
						{
							historyStack.pop();
							historyStack.push(sHistoryState);
						}
						else
						{
							historyStack.pushAt(tabIndex + 1, sHistoryState);
							sHistoryState = null;
						}
					}

					if (styleManager != null)
					{
						styleManager.clear();
					}
					reloading = false;

					pageInfo = null;

					// The scroll listener stays off after a reset until a same-package callback
					// enables it again through enableScrollListener.
					setScrollListenerEnabled(false);

					if (footerLayout.getChildCount() > 0) {
						footerLayout.removeView(footerView);
					}

					// A fresh adapter is installed only when the position is not kept, which also
					// drops the list's scroll state.
					if (!isInitState && (listView != null)) {
						styleAdapter = new StyleAdapter(this);
						listView.setAdapter(styleAdapter);
					}

					if (historyStack != null)
					{
						historyStack.clear();
					}

					if (styleViewBuilder != null)
					{
						styleViewBuilder.reset();
					}

					if (styleAdapter != null)
					{
						styleAdapter.clear();
					}
				}
				else {
					// A request may bring its own history state; otherwise the stack entry for
					// this tab is popped, which also lowers layer.
					if (styleRequest.historyState != null) {
						sHistoryState = styleRequest.historyState;
						historyIndex = tabIndex;
						currentUrl = requestUrl;
					}
					else {
						sHistoryState = this.popHistory();
						// 记录历史记录索引
						historyIndex = tabIndex;
						// 重新赋值currentUrl
						currentUrl = requestUrl;
					}
				}
			}

			// 检查暂存数据情况
			if ((savedState != null) && (savedState.historyState != null)) {
				// A restored instance state wins over any state chosen above.
				sHistoryState = savedState.historyState;
				// 消耗掉savedState
				savedState = null;
			}

			// 设置formData数据
			formData = data;
			
			// formData is assigned first, so the listener and the float-item lookup below both see
			// the new page.
			if (styleLoadListener != null)
			{
				styleLoadListener.onLoadFinished(formData);
			}
			// 恢复pageBundle 和 pageBundlesSV的数据
			SparseArray<Bundle> sPageBundles = null; // pageBundlesSV
			// pageBundle becomes the Bundle stored in the history state, and only Bundle values of
			// the saved item states are kept. A clearAll request then empties the restored
			// pageBundle itself, which is the same object the history entry held.
			if (sHistoryState != null)
			{
				pageBundle = sHistoryState.pageBundle;
				SparseArray<Object> hPageBundles = sHistoryState.itemStates;
				if ((hPageBundles != null) && (hPageBundles.size() > 0))
				{
					sPageBundles = new SparseArray<Bundle>();
					int sCount = hPageBundles.size();
					for (int i = 0; i < sCount; i++)
					{
						int sKey = hPageBundles.keyAt(i);
						Object sData = hPageBundles.get(sKey);
						// 检查数据类型
						if ((sData != null) && (sData instanceof Bundle))
						{
							sPageBundles.put(sKey, (Bundle)sData);
						}
					}
				}
			}
			// 检查是否需要清空
			if (isReStart)
			{
				// 清空数据
				pageBundle.clear();
			}
			boolean existed = false;
			if (styleAdapter != null) {
				// Item state bundles are replaced on every result, with an empty array when
				// nothing was restored.
				styleAdapter.stateBundles = (sPageBundles == null ? new SparseArray<Bundle>() : sPageBundles);
				final ArrayList<StyleItem> styleArrayList = StyleHelper.toStyleItems(formData);
				styleAdapter.setStyleItems(styleArrayList);
				styleAdapter.notifyDataSetChanged();

				// Runs after the adapter has the new items so that setSelection refers to valid
				// positions.
				existed = selectTargetPosition(styleArrayList);
			}

			// 检查是否需要恢复历史位置
			if (!existed && (listView != null)) {
				// Example: a state with position 4 and offset -30 puts row 4 at 30px above the top
				// edge.
				if (isInitState) {
					// 是初始化状态，需要恢复
					setHistoryState(sHistoryState);
				}
				else {
					// 不是初始化状态，不需要恢复
					listView.setSelectionFromTop(0, 0);
				}
			}

			// The floating view is configured as item 9999 with the same collaborators the list
			// rows use, and its init arguments are read from pageBundle under the keys suffixed
			// with 9999.
			if (styleView != null) {
				styleView.setViewPageDampingSupport(viewPageDampingSupport);
				// key设置用来标记关联的styleview
				styleView.setStateKey(this.buildStateKey(0));
				styleView.setTopPadding(topPadding);
				styleView.setStyleListView(listView);
				styleView.setStyleViewBuilder(styleViewBuilder);
				styleView.setDataPullover(dataPullover);
				styleView.setDrawablePullover(avatarPullover);
				styleView.setStyleDrawableObserver(styleDrawableObserver);
				styleView.setOnStyleClickListener(styleClickListener);
				styleView.setOnItemStateChangedListener(itemStateListener);
				styleView.setOnStyleLayoutMoreListener(moreListener);
				// See makeStateKey; 9999 goes into the low bits together with layer.
				final int stateKey = this.makeStateKey(9999);
				Bundle initArgument = new Bundle();
				initArgument.putBoolean("is_view_init", true);
				initArgument.putBoolean("is_styleview_frist", true);
				// Reads "item_tabindex_9999" and the related keys from the current pageBundle,
				// with 0 or false when absent.
				initArgument.putInt("item_tabindex", this.getInt(StyleLayout.tabIndexKey(9999)));
				initArgument.putBoolean("item_tabindex_query", this.getBoolean(StyleLayout.tabIndexQueryKey(9999)));
				initArgument.putInt("item_sub_tab_index", this.getInt(StyleLayout.subTabIndexKey(9999)));
				initArgument.putInt("item_position", 9999);
				initArgument.putInt("layout_tab_index", tabIndex);
				initArgument.putInt("state_key", stateKey);
				// 传递参数
				styleView.setArguments(getArguments());
				styleView.init(initArgument);
				styleView.setHasNext(false);
				styleView.setModelCode(modelCode);
				styleView.setOnlyOne(true);
				// When a float item exists, the list receives bottom padding equal to the float
				// view height so the view does not cover the last rows. The padding is not removed
				// here when a later page has no float item.
				if (styleView.isFloatView()) // 判断是否要添加悬浮窗口View
				{
					StyleItem styleItem = StyleHelper.getFloatStyleItem(formData);
					if (styleItem != null)
					{
						styleView.setStyleItem(styleItem);
						styleView.setShellViewVisibility(View.VISIBLE);
						styleView.setBackgroundResource(R.drawable.mocktype4_bg);
						if (listView != null) {
							listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), (int) getContext().getResources().getDimension(R.dimen.style_float_view_height));
						}
					}
				}
				// Reapplies any filter set through setColorFilter, which on its own only redraws
				// the adapter rows.
				styleView.setColorFilter(colorFilter);
				// Runs when the bundle holds data_chang equal to 1 after passing through
				// styleView.init. It then marks the view for re-layout and loads the data at
				// url_data_chang.
				if (initArgument.getInt("data_chang", 0) == 1)
				{
					styleView.putArgument("is_request_layout", true);
					StyleHelper.applyDataChange(styleView, initArgument);
					String text = initArgument.getString("url_data_chang");
					StyleHelper.loadDataChange(text, styleView, initArgument, dataPullover, false);
				}
			}
		}

		// Called even for a result whose flag did not match, so the loading view is dismissed
		// either way. The error view is made INVISIBLE rather than GONE.
		showContent();
		// 完成后关闭错误提示
		if (errorView != null)
		{
			errorView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 加载失败
	 */
	public final void onLoadFailed()
	{
		// With a page already shown, a failure keeps the content and only shows a toast. The error
		// view and the listener's onLoadFailed run only when nothing has loaded yet.
		doHeaderViewRefreshComplete();
		showContent();
		if (formData != null) {
			ToastUtil.show(R.string.tip_net_process);
		}
		else {
			showError();
			if(styleLoadListener != null)
			{
				styleLoadListener.onLoadFailed();
			}
		}
	}

	/**
	 * 出栈操作
	 * 
	 * @return
	 */
	private HistoryState popHistory()
	{
		// With a negative tabIndex the top entry is popped; otherwise the slot after the tab index
		// is removed. layer is decreased even when the stack is null.
		HistoryState sHistoryState = null;
		if (historyStack != null)
		{
			if (tabIndex < 0)
			{
				sHistoryState = historyStack.pop();
			}
			else
			{
				sHistoryState = historyStack.popAt(tabIndex + 1);
			}
		}
		layer = (layer - 1);

		return sHistoryState;
	}

	/**
	 * 创建状态
	 * 
	 * @return
	 */
	public final HistoryState createHistoryState()
	{
		// Returns null while no page has been applied. position is the first visible row, and
		// offset is that row's top edge, which is negative when the row is partly scrolled off.
		HistoryState historyState = null;
		if (!TextUtils.isEmpty(currentUrl))
		{ // 记录当前的url和指定的tab标识
			// 需要记录列表当前的位置
			int position = 0;
			int offset = 0;
			if ((listView != null) && (listView.getChildCount() > 0))
			{
				position = listView.getFirstVisiblePosition();

				final View childView = listView.getChildAt(0);
				if ((childView != null) && (childView.getVisibility() == View.VISIBLE))
				{
					offset = childView.getTop();
				}
			}

			historyState = HistoryState.create(historyIndex, currentUrl, position, offset);
			// Stores the same Bundle object as the live page, not a copy, so later put calls on
			// this page also change the saved entry.
			historyState.pageBundle = pageBundle;
		}
		return historyState;
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		// Only the adapter rows are redrawn now; the floating view picks up the filter at the next
		// onDataLoaded.
		colorFilter = cf;
		notifyAdapterChanged();
	}
	
	public void setFristStyleViewTopPandding(int top)
	{
		topPadding = top;
	}

	/** 存储页面参数*/
	public final void putInt(String key, int value) {
		// Writes go to whichever Bundle pageBundle currently points at. onDataLoaded can swap it
		// for a history entry's bundle, so stored values follow the page through back and forward
		// navigation. Reads on a missing key return 0 or false.
		if (pageBundle != null) {
			pageBundle.containsKey(key);
			pageBundle.putInt(key, value);
		}
	}
	public final int getInt(String key) {
		return (pageBundle==null) ? 0 : pageBundle.getInt(key, 0);
	}
	public final void putBoolean(String key, boolean value) {
		if (pageBundle != null) {
			pageBundle.containsKey(key);
			pageBundle.putBoolean(key, value);
		}
	}
	public final boolean getBoolean(String key) {
		return (pageBundle==null) ? false : pageBundle.getBoolean(key, false);
	}
	public final Serializable getSerializable(String key)
	{
		return (pageBundle == null) ? null : pageBundle.getSerializable(key);
	}

	// 还有下一页时显示列表底部视图，否则移除
	static void updateFooter(StyleLayout layout, PageInfo info)
	{
		// A footer is shown while records remain. Example: pageIndex 2 and pageSize 20 with
		// recordNum 45 gives 40 < 45, so the footer is shown; at pageIndex 3, 60 >= 45 removes it.
		// A null info also removes it, and the child count check prevents adding it twice.
		if ((layout.footerLayout != null) && (layout.footerView != null) && (layout.footerParams != null))
		{
			if ((info != null) && (info.pageIndex * info.pageSize < info.recordNum))
			{
				if (layout.footerLayout.getChildCount() <= 0)
				{
					layout.footerLayout.addView(layout.footerView, layout.footerParams);
				}
			}
			else if (layout.footerLayout.getChildCount() > 0)
			{
				layout.footerLayout.removeView(layout.footerView);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev)
	{
		// When a listener is set, it decides whether the touch event is intercepted.
		return (interceptTouchListener != null) ? interceptTouchListener.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
	}

	/** 刷新适配器*/
	public final void notifyAdapterChanged() {
		// Redraws rows without changing the item list, used for example after the colour filter
		// changes.
		if (styleAdapter != null) {
			styleAdapter.notifyDataSetChanged();
		}
	}

	public final void setStyleLoadListener(StyleLoadListener listener)
	{
		this.styleLoadListener = listener;
	}

	public void setOnInterceptTouchListener(InterceptTouchListener listener)
	{
		this.interceptTouchListener = listener;
	}

	public void setStyleViewBuilder(StyleViewBuilder builder)
	{
		this.styleViewBuilder = builder;
	}

	/**
	 * Must be set before any load, since requestData does nothing while this is null.
	 */
	public void setDataPullover(final DataPullover callback)
	{
		this.dataPullover = callback;
	}

	public void setDrawablePullover(final AvatarPullover callback)
	{
		this.avatarPullover = callback;
	}

	public void setStyleDrawableObserver(final StyleDrawableObserver observer)
	{
		styleDrawableObserver = observer;
	}

	/**
	 * 显示聊天室入口提示
	 */
	public final void showChatHint(String chatId, Activity activity)
	{
		// The hint dot stays visible only while the message reports unread messages.
		boolean hasHint = true;
		ChatSocket.getInstance();
		ChatMessage chatMessage = (chatId == null) ? null : ChatSocket.loadMessage(chatId);
		// The hint is hidden, and no longer follows the scrolling, when the page has no saved chat
		// room. The unread count only controls the small hint dot, while the entry itself stays visible.
		if ((chatMessage != null) && (chatHintLayout != null) && (chatHintLayout != null))
		{
			chatHintLayout.setVisibility(View.VISIBLE);
			if (activity != null)
			{
				GuideHelper.showGuide(activity, GuideType.book_room);
			}
			if (listView != null)
			{
				listView.setOnChatScrollListener(new ChatScrollListener(this));
			}
			String text;
			// With users present the label uses chat_room_usercount formatted with the count;
			// otherwise it uses the plain chat string.
			if (chatMessage.getUserCount() > 0)
			{
				text = getContext().getString(R.string.chat_room_usercount, String.valueOf(chatMessage.getUserCount()));
			}
			else
			{
				text = getContext().getString(R.string.chat);
			}
			if (chatMessage.getUnreadMessageCount() <= 0)
			{
				hasHint = false;
			}
			TextView userCountView = (TextView)chatHintLayout.findViewById(R.id.chat_user_count);
			if ((userCountView != null) && !TextUtils.isEmpty(text))
			{
				userCountView.setText(text);
			}
			View hintView = chatHintLayout.findViewById(R.id.chat_hint);
			if (hintView != null)
			{
				hintView.setVisibility(hasHint ? View.VISIBLE : View.GONE);
			}
			// The click handler receives the dot view and chat id so it can act on both.
			chatHintLayout.setOnClickListener(new ChatHintClickListener(this, hintView, chatId));
		}
		else if (chatHintLayout != null)
		{
			chatHintLayout.setVisibility(View.GONE);
			listView.setOnChatScrollListener(null);
		}
	}

	// 供同包的回调类控制滚动监听
	static void enableScrollListener(StyleLayout layout, boolean enable)
	{
		layout.setScrollListenerEnabled(enable);
	}

	// 供同包的回调类生成状态key
	static int stateKeyOf(StyleLayout layout, int position)
	{
		return layout.makeStateKey(position);
	}

	private int makeStateKey(final int position)
	{
		// Packs tabIndex, layer and position into one int. Example: tabIndex 1, layer 1, position
		// 3 gives 65536 | 256 | 3 = 65795. The parts occupy separate bits only while position and
		// layer stay below 256.
		return (tabIndex << 16) | (layer << 8) | position;
	}

	final static String tabIndexKey(final int baseViewId)
	{
		// Example: base id 9999 gives "item_tabindex_9999", the key onDataLoaded reads for the
		// floating view.
		return "item_tabindex_" + baseViewId;
	}

	final static String tabIndexQueryKey(final int baseViewId)
	{
		return "item_tabindex_query_" + baseViewId;
	}

	final static String subTabIndexKey(final int baseViewId)
	{
		return "item_sub_tab_index_" + baseViewId;
	}

	/**
	 * @return 是否显示loading
	 */
	public final boolean isLoadingVisible()
	{
		return (this.loadingView != null) && (this.loadingView.getVisibility() == View.VISIBLE);
	}

	/**
	 * 显示读取提示
	 */
	private void showLoading(boolean hideListView)
	{
		// Skipped while a pull-down refresh is running, since its header already shows progress.
		// Otherwise pull-to-refresh is disabled until showContent.
		if (!isHeaderViewRefresh()) {
			setRefreshEnable(false);
			if (loadingView != null)
			{
				loadingView.setVisibility(View.VISIBLE);
			}
			if (loadView != null) {
				// The large loadView is used only before the first content is shown; later loads
				// show the smaller progress bar unless hideListView forces the large view back.
				if (!firstLoad) {
					loadView.setVisibility(View.INVISIBLE);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
				else {
					loadView.setVisibility(View.VISIBLE);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
			if (hideListView)
			{
				if (listView != null)
				{
					listView.setVisibility(View.GONE);
	
				}
				if (loadView != null)
				{
					loadView.setVisibility(View.VISIBLE);
					if (progressBar != null)
					{
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 显示页面详情内容
	 */
	public final void showContent()
	{
		// Re-enables pull-to-refresh and clears firstLoad, so every later loading state uses the
		// progress bar.
		setRefreshEnable(true);
		firstLoad = false;
		if (loadingView != null)
		{
			loadingView.setVisibility(INVISIBLE);
		}
		if (listView != null)
		{
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示页面异常提示
	 */
	public final void showError()
	{
		// Hidden again by the next successful onDataLoaded.
		if (errorView != null)
		{
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public void setFirstLoad(boolean firstLoad)
	{
		this.firstLoad = firstLoad;
	}

	/**
	 * 获取列表
	 * 
	 * @return
	 */
	public final StyleListView getListView()
	{
		return listView;
	}

	/**
	 * 获取页面数据
	 * 
	 * @return
	 */
	public final NdStyleFormData getFormData()
	{
		return formData;
	}

	public final String buildStateKey(final int position)
	{
		// Example: tabIndex 1, layer 2, position 0 gives "cIndex=1, layer=2, position=0", which is
		// used as the floating view's state key.
		return "cIndex=" + tabIndex + ", layer=" + layer + ", position=" + position;
	}

	/**
	 * 获取当前记录的信息
	 * 
	 * @return
	 */
	public final HistoryState getHistoryState()
	{
		return historyState;
	}

	public void setmHistoryState(HistoryState mHistoryState)
	{
		this.historyState = mHistoryState;
	}

	public final Parcelable getSavedState()
	{
		// Lets a holder keep the page state outside the view tree; passing the result to
		// restoreState makes the next load read from cache and restore the position.
		return onSaveInstanceState();
	}

	public final void restoreState(final Parcelable state)
	{
		onRestoreInstanceState(state);
	}

	/**
	 * These listeners are created during construction, before the constructor body runs, and each
	 * keeps a reference to this layout.
	 */
	private HeaderRefreshListener			headerRefreshListener	= new HeaderRefreshHandler(this);
	StyleItemStateListener					itemStateListener		= new ItemStateHandler(this);
	StyleLayoutMoreListener					moreListener			= new MoreHandler(this);
	private AbsListView.OnScrollListener	scrollListener			= new ScrollHandler(this);

	/**
	 * 控制滚动监听器启用或禁用
	 * 
	 * @param enable
	 */
	private void setScrollListenerEnabled(final boolean enable)
	{
		if (listView != null)
		{
			// Passing null detaches the listener entirely instead of muting it.
			listView.setOnScrollListener(enable ? scrollListener : null);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// Captures the current page's history state plus its non-null item bundles. historyState
		// stays null when no page has been applied, and itemStates stays null when there are no
		// bundles.
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		HistoryState currentState = createHistoryState();
		if ((currentState != null) && (styleAdapter != null))
		{
			final SparseArray<Bundle> pageBundlesSV = styleAdapter.stateBundles;
			SparseArray<Object> tmpState = null;
			// 处理当前已解析数据
			if ((pageBundlesSV != null) && (pageBundlesSV.size() > 0))
			{
				tmpState = new SparseArray<Object>();
				int hCount = pageBundlesSV.size();
				for (int i = 0; i < hCount; i++)
				{
					int hKey = pageBundlesSV.keyAt(i);
					Bundle hData = pageBundlesSV.get(hKey);
					if (hData != null)
					{
						tmpState.put(hKey, hData);
					}
				}
			}
			currentState.itemStates = tmpState;
		}
		savedState.historyState = currentState;
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The cast requires a state produced by onSaveInstanceState here. Storing it makes the
		// next requestData read from cache and lets onDataLoaded restore the saved position.
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.savedState = savedState;
	}
}
