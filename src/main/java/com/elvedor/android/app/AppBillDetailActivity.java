/*
 * Shows one app's bills as an expandable list with one group per month, newest first, and a pinned
 * header that repeats the month and total of the group at the top. onCreate reads the app's
 * BillData from the intent, builds the views, resets paging to the current month and requests page
 * 0; getBillList merges each reply into the adapter's month list. Pulling from the end calls
 * loadNewData, which moves to the next page, steps back a month, or retries after a failure. The
 * scroll, expand and collapse listeners share mExpandGroupPosition and mIndicatorGroupHeight to
 * decide what the pinned header shows and where it sits.
 */
package com.elvedor.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elvedor.android.protocol.ProtocolData.OrderEntity;
import com.elvedor.android.protocol.ProtocolData.OrderEntityList;
import com.elvedor.android.protocol.base.ResponseHandler.OnResponseListener;
import com.elvedor.android.protocol.bill.BillData;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.pay.AppBillRequestInfo;
import com.elvedor.android.protocol.pay.IncomeRequestInfo;
import com.elvedor.android.protocol.pay.PayRequestInfo;
import com.elvedor.android.protocol.pay.PayRequestManager;
import com.elvedor.android.util.Deviceinfo;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.qd.smreaderlt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBillDetailActivity extends BaseActivity {
	
	/**
	 * States that getShowItemState returns and configureTopShowItem acts on: header hidden, shown
	 * in its normal place, or slid up as the last row of a group leaves the top.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;
	
	/**
	 * Sent with each request, and used by loadNextPage to tell when a month's records are used up.
	 */
	private static final int mPerPageSize = 20;//每页显示20条账单记录
	
	
	PullToRefreshExpandableListView mListView;
	BillAdapter mBillAdapter;
	
	private int mBillPageIndex = 0;//账单起始页
	private int mIncomePageIndex = 0;//收入起始页
	private int mPageIndex = 0;
	
	String mDateString = "";
	int mBillType = 0;//0:消费，1：充值
	/**
	 * Keyed by mMonthDelta and filled from RecordCount only for consumption bills (mBillType 0).
	 * For recharge bills each lookup yields 0, so loadNextPage moves straight to the previous
	 * month.
	 */
	Map<Integer, Long> mOutlayMap = new HashMap<>();//每月消费记录数
	/**
	 * Number of months before mCurrentMonth that the request date lies; 0 is the current month. It
	 * is also used as the index of that month's group, since groups are appended newest first.
	 */
	int mMonthDelta = 0;//月份差
	int mCurrentMonth = 0;//当前月份(1~12月)
	private int mCurrentYear = 2013;
	
	TextView mShowMoneyTextView;
	TextView mShowMonthTextView;
	View mTopShowItem;
	
	/**
	 * Group whose month the pinned header shows, or -1. Expand and scroll set it, collapse clears
	 * it, and tapping the header toggles that group.
	 */
	int mExpandGroupPosition = -1;
	boolean mIsExpanding = false;
	/**
	 * Height of the last group row seen at the top; onScroll leaves the header alone until this is
	 * non-zero.
	 */
	int mIndicatorGroupHeight = 0;
	/**
	 * Starts true so that onResume right after onCreate does not load a second time. A failed
	 * reply sets it false, so the next resume or pull retries the same page.
	 */
	boolean mIsLoadDataSuccess = true;
	
	private BillData mBillData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adg_select_dialog_multichoice);
		// The extra is read before initView because the title uses the app name. resetList, run
		// inside initView, must set mDateString before updateList sends the first request.
		getBillData();
		initView();
		initEvent();
		updateList();
	}
	
	private void getBillData(){
		mBillData = (BillData)getIntent().getSerializableExtra("billData");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!mIsLoadDataSuccess){
			loadNewData();
		}
	}
	
	private void initView(){
		mListView = (PullToRefreshExpandableListView)findViewById(R.string.tback);
		mListView.getRefreshableView().setGroupIndicator(null);
		// Pulling is allowed only from the end, so a pull asks for older records rather than
		// refreshing the top.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mTopShowItem = findViewById(R.string.forward);
		mShowMoneyTextView = (TextView)mTopShowItem.findViewById(R.string.next_article);
		mShowMonthTextView = (TextView)mTopShowItem.findViewById(R.string.jump);
		mTopShowItem.setVisibility(View.GONE);
		showBackBtn();
		// Without a billData extra, the title is only the suffix string.
		setTitle((mBillData!=null?mBillData.AppName : "") + getString(R.id.bpush_media_list_time_text));
		initListView();
	}
	
	/**
	 * Registers the reply listener on the shared response handler before sending, so the handler
	 * already holds it when the reply for this page arrives.
	 */
	private void getBillList(String date, int pageIndex){
		showWaitCursor(0, R.id.line);
		LoginResponseManager.getInstance().getResponseHandler().setOnResponseListener(new OnResponseListener(){

			@Override
			public void OnResult(Object response) {
				hideWaitCursor();
				// Success and failure both end the pull animation and the wait cursor.
				mListView.onRefreshComplete();
				OrderEntityList list = null;
				if(response instanceof OrderEntityList){
					mIsLoadDataSuccess = true;
					list =(OrderEntityList)response;
					// The record count is saved per month so that loadNextPage knows how many
					// pages the month holds.
					if(mBillType == 0) mOutlayMap.put(mMonthDelta, list.RecordCount);
					// floorMod keeps the month in 1..12 across year ends. In February (2) with
					// delta 3: 2-3-1 = -2, floorMod gives 10, plus 1 is 11, November.
					mShowMonthTextView.setText(String.format("%2d%s", Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1, getString(R.id.daynight_button_back)));
					setTotalMoneyText(mShowMoneyTextView, list); 
					if(mBillAdapter != null){
						List<OrderEntityList> data = mBillAdapter.getData();
						if(data != null){
							int dataSize = data.size();
							int i = 0;
							for(; i<dataSize; i++){
								// Groups are matched on the "yyyy-MM" prefix, so a later page of
								// the same month is appended to the existing group instead of
								// forming a new one.
								if(data.get(i).OrdersDate.substring(0, 7)
										.equals(mDateString.substring(0, 7))){
									data.get(i).Orders.addAll(list.Orders);
									break;
								}
							}
							// The loop ran to the end, so there is no group for this month yet.
							// The reply becomes a new group, and all groups are collapsed so that
							// only the new month ends up open.
							if(i == dataSize) {
								data.add(list);
								for(int idx = 0; idx<mBillAdapter.getGroupCount(); idx++){
									mListView.getRefreshableView().collapseGroup(idx);
								}
							}
							mBillAdapter.notifyDataSetChanged();
							/**
							 * 新增加的月份默认展开
							 */
							if(mBillAdapter.getGroupCount() > mMonthDelta){
								// The group index is taken to equal the month delta; the bounds
								// check skips the expand when there are fewer groups.
								mListView.getRefreshableView().expandGroup(mMonthDelta);
							}
								
						}
					}
					
				} else {
					// Data stays untouched; loadNewData and onResume will request the same month
					// and page again.
					mIsLoadDataSuccess = false;
					ToastHelper.shortDefaultToast(R.id.iv_clear_name);
				}
			}
			
		});
		// Consumption bills are requested per app by AppID; recharge bills are requested per user
		// only.
		if(mBillType == 0){
			AppBillRequestInfo billRequest = new AppBillRequestInfo();
			billRequest.Content.AppID = mBillData.AppID;
			billRequest.Content.Date = date;
			billRequest.Content.PageSize = mPerPageSize;
			billRequest.Content.PageIndex = pageIndex;
			// An empty user id is sent as 0; any other value must parse as a long.
			billRequest.Content.UserID = TextUtils.isEmpty(UserInfo.getInstance().mUserID) ? 0 : Long.parseLong(UserInfo.getInstance().mUserID);
			PayRequestManager.getInstance().requestAppBillInfo(billRequest, this);
			
		} else {
			IncomeRequestInfo request = new IncomeRequestInfo();
			request.Content.Date = date;
			request.Content.PageSize = mPerPageSize;
			request.Content.PageIndex = pageIndex;
			request.Content.UserID = TextUtils.isEmpty(UserInfo.getInstance().mUserID) ? 0 : Long.parseLong(UserInfo.getInstance().mUserID);
			PayRequestManager.getInstance().requestIncomeInfo(request, this);
		}
		
	}
	
	private void initEvent(){
		mListView.getRefreshableView().setOnChildClickListener(mOnChildClickListener);
		mListView.getRefreshableView().setOnGroupExpandListener(mOnGroupExpandListener);
		mListView.getRefreshableView().setOnGroupCollapseListener(mOnGroupCollapseListener);
		mListView.getRefreshableView().setOnScrollListener(mOnScrollListener);
		mListView.getRefreshableView().setOnGroupClickListener(mOnGroupClickListener);
		mTopShowItem.setOnClickListener(mOnTopShowItemClickListener);
		
		// Pulling at the end of the list loads the next page, the previous month, or a retry.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadNewData();
			}
		});
		
		// This end-of-list callback only shows a toast; it loads nothing.
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				ToastHelper.shortDefaultToast("加载完毕");
				
			}
		});
	}
	
	private void initListView(){
		mBillAdapter = new BillAdapter(this);
		// The adapter keeps this same list object, so getBillList and resetList change the
		// adapter's data by mutating it.
		final List<OrderEntityList> data = new ArrayList<>();
		mBillAdapter.setData(data);
		mListView.getRefreshableView().setAdapter(mBillAdapter);
		// The list is still empty here, so nothing is expanded now; groups open as replies arrive.
		if(mBillAdapter.getGroupCount() > 0) mListView.getRefreshableView().expandGroup(0);
		resetList();
	}
	
	private void loadData(){
		updateList();
	}
	
	final void loadNewData(){
		if(mIsLoadDataSuccess){
			loadNextPage();
		} else {//加载失败重新加载当前页
			// After a failure, the date is rebuilt from year, month and delta, and mPageIndex is
			// requested again without being advanced.
			mDateString = String.format("%04d-%02d-01 00:00:00", mCurrentYear + Math.floorDiv(mCurrentMonth - mMonthDelta - 1, 12), Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1);
			getBillList(mDateString, mPageIndex);
		}
	}
	
	
	//获取随滚动条拖动而变化的topshowitem状态
	private int getShowItemState(int firstVisibleGroupPos, int firstVisibleItemPos){
		// If the first visible item is the last child of its group (child 2 of 3), the state is
		// pushed up. If it is the row of a collapsed group (child -1), the state is gone. Any
		// other child, or the row of an expanded group, gives visible. An empty month counts one
		// child, so its "no record" row is also its last.
		int state = PINNED_HEADER_GONE;
		if(firstVisibleItemPos == mBillAdapter.getChildrenCount(firstVisibleGroupPos) - 1){
			state = PINNED_HEADER_PUSHED_UP;
		} else if(firstVisibleItemPos == -1 && !mListView.getRefreshableView().isGroupExpanded(firstVisibleGroupPos)){
			state = PINNED_HEADER_GONE;
		} else {
			state = PINNED_HEADER_VISIBLE;
		}
		return state;
	}
	
	public void configureTopShowItem(int firstVisibleGroupPos, int firstVisibleItemPos){
		// There is nothing to describe until at least one month has loaded.
		if(mTopShowItem == null || mBillAdapter == null || mBillAdapter.getGroupCount() == 0) return;
		int state = getShowItemState(firstVisibleGroupPos, firstVisibleItemPos);
		switch (state) {
		case PINNED_HEADER_GONE:
			mTopShowItem.setVisibility(View.GONE);
			break;
		case PINNED_HEADER_VISIBLE:
			((ViewGroup.MarginLayoutParams)mTopShowItem.getLayoutParams()).topMargin = 0;
			mTopShowItem.setVisibility(View.VISIBLE);
			break;
		case PINNED_HEADER_PUSHED_UP:
			// When pushed up, the header's top margin follows the bottom of the first visible row.
			// With a header 60 high and a row bottom at 25, the margin is -35, so the header
			// slides up as the row scrolls away; once the bottom reaches the height, the margin is
			// 0.
			int firstRowBottom = mListView.getRefreshableView().getChildAt(0).getBottom();
			int topShowItemHeight = mTopShowItem.getHeight();
			int topShowItemTopMargin = 0;
			if(firstRowBottom < topShowItemHeight) topShowItemTopMargin = firstRowBottom - topShowItemHeight;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mTopShowItem.getLayoutParams();
			params.topMargin = topShowItemTopMargin;
			mTopShowItem.setLayoutParams(params);
			break;
		default:
			break;
		} 
	}
	
	private void updateList(){
		getBillList(mDateString, mPageIndex);
	}
	
	
	/**
	 * Example with 20 per page and 45 records: after page 1, (1+1)*20 = 40 is not above 45, so
	 * page 2 is fetched. After page 2, 60 > 45, so the previous month starts.
	 */
	private void loadNextPage(){
		//当前月已加载完则切换到上一个月
		Long outlayObject = mOutlayMap.get(mMonthDelta);
		long count = outlayObject == null ? 0 : outlayObject;
		if((mPageIndex+1) * mPerPageSize > count){
			mMonthDelta++;
			// Set to -1 so that the pre-increment below requests page 0 of the new month.
			mPageIndex = -1;
			mDateString = String.format("%04d-%02d-01 00:00:00", mCurrentYear + Math.floorDiv(mCurrentMonth - mMonthDelta - 1, 12), Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1);
		}
		// Only deltas 0 to 3 are fetched, the current month and three before it. Beyond that the
		// pull is ended with a toast and no request is sent.
		if(mMonthDelta > 3){
			mPageIndex = 0;
			mListView.onRefreshComplete();
			ToastHelper.shortDefaultToast(R.id.speek_button);
			return;
		}
		getBillList(mDateString, ++mPageIndex);
	}
	
	//重置列表
	private void resetList(){
		// Clears the list that the adapter shows, so every month group is removed.
		mBillAdapter.getData().clear();
		mPageIndex = 0;
		mDateString = "2013-11-01 00:00:00";
		mMonthDelta = 0;
		// Calendar.MONTH counts from zero, hence +1 to get 1..12.
		mCurrentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		// The delta is 0 here, so this is the first day of the current month.
		mDateString = String.format("%04d-%02d-01 00:00:00", mCurrentYear + Math.floorDiv(mCurrentMonth - mMonthDelta - 1, 12), Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1);

		mExpandGroupPosition = -1;
		mIsExpanding = false;
		mIndicatorGroupHeight = 0;
	}
	
	//设置月统计文字
	final void setTotalMoneyText(TextView moneyTV, OrderEntityList onemonthData){
		// A month with no records shows an empty-state text. Otherwise it shows a label and the
		// month total to two decimals: money out for consumption bills, money in for recharge
		// bills.
		if(onemonthData.RecordCount == 0){
			moneyTV.setText(getString(mBillType == 0 ? R.id.more_gender : R.id.sp_gender));
		} else {
			moneyTV.setText(String.format("%s：%.2f", 
					mBillType == 0 ? getString(R.id.bpush_download_progress) : getString(R.id.bpush_progress_text),
					mBillType == 0 ? onemonthData.TotalOutMoney : onemonthData.TotalInMoney));
		}
	}
	
	final void gotoBillDetail(OrderEntity data){
		// The order is copied into a BillData and passed under the same "billData" key this
		// activity reads.
		Intent intent = new Intent(AppBillDetailActivity.this, BillDetailActivity.class);
		BillData billModelData = new BillData();
		billModelData.copy(data);
		intent.putExtra("billData", billModelData);
		startActivity(intent);
	}
	
	//跳转支付
	private void doPay(OrderEntity data){
		Deviceinfo.setContext(this);
		PayRequestInfo request = new PayRequestInfo();
		request.Content.UserID = 704458214L;
		request.Content.UserName = "demo_user";
		request.Content.MerchandiseID = 10000001L;
		request.Content.MerchandiseName = "Test Goods";
		request.Content.CooperatorOrderSerial = "1000003230"; 
		request.Content.OrderMoney = "1.00";
		request.Content.ReturnUrl = "checkout.example";
		request.Content.NotifyUrl = "checkout.example";
		request.Content.ExtInfo = "sppay";
		request.Content.IPAddress = 19216801L;
		request.Content.Remark = "pay";
		PayRequestManager.getInstance().requestPay(request, this);
	}
	
	private void gotoPay(OrderEntity data){
		Intent intent = new Intent(AppBillDetailActivity.this, i91PayCenterActivity.class);
		intent.putExtra("payordernumber", data.OrderSerial);
		intent.putExtra("paymoney", String.valueOf(data.OrderMoney));
		intent.putExtra("paymerchandise", data.AppName);
		intent.putExtra("paymerchandiseid", data.ApplicationID);
		startActivity(intent);
	}
	
	//展开/关闭监听
	private ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener(){

		@Override
		public void onGroupExpand(int groupPosition) {
			mExpandGroupPosition = groupPosition;
			mTopShowItem.setVisibility(View.VISIBLE);
			mIsExpanding = true;
			if(mExpandGroupPosition != -1){
				OrderEntityList data = (OrderEntityList) mBillAdapter.getGroup(mExpandGroupPosition);
				// Characters 5 to 7 of OrdersDate are the month digits of its "yyyy-MM" start.
				mShowMonthTextView.setText(data.OrdersDate.substring(5, 7) + getString(R.id.daynight_button_back));
				setTotalMoneyText(mShowMoneyTextView, data); 
			}
		}
	};
	
	private View.OnClickListener mOnTopShowItemClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Tapping the header opens or closes the group it currently shows.
			if(mExpandGroupPosition != -1){
				if(mListView.getRefreshableView().isGroupExpanded(mExpandGroupPosition))
					mListView.getRefreshableView().collapseGroup(mExpandGroupPosition);
				else
					mListView.getRefreshableView().expandGroup(mExpandGroupPosition);
			}
		}
	};
	
	private ExpandableListView.OnGroupCollapseListener mOnGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener(){

		@Override
		public void onGroupCollapse(int groupPosition) {
			// Clearing the group stops onScroll from moving the header until a scroll sets a group
			// again.
			mExpandGroupPosition = -1;
			mIsExpanding = false;
		}
		
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//得到最上面可见group的位置
			int topPosition = view.pointToPosition(0, 0);
			if(topPosition != ListView.INVALID_POSITION){
				long topPackedPos = mListView.getRefreshableView().getExpandableListPosition(topPosition);
				int childPos = ExpandableListView.getPackedPositionChild(topPackedPos);
				int groupPos = ExpandableListView.getPackedPositionGroup(topPackedPos);
				
				// A child of -1 marks a group row. getChildAt takes an index among the visible
				// views, hence the subtraction of the first visible position.
				if(childPos == -1){
					View topGroupView = mListView.getRefreshableView().getChildAt(topPosition - mListView.getRefreshableView().getFirstVisiblePosition());
					//获取当前顶部的group高度
					mIndicatorGroupHeight = topGroupView.getHeight();
				}
				if(mIndicatorGroupHeight == 0) return ;
				
				// The header follows whichever group is at the top, expanded or not.
				mExpandGroupPosition = groupPos;
				if(mExpandGroupPosition != -1){
					OrderEntityList data = (OrderEntityList) mBillAdapter.getGroup(mExpandGroupPosition);
					mShowMonthTextView.setText(data.OrdersDate.substring(5, 7) + getString(R.id.daynight_button_back));
					setTotalMoneyText(mShowMoneyTextView, data); 
				}
				
			}
			if(mExpandGroupPosition != -1){
				// firstVisibleItem is a flat position; it is unpacked into group and child for
				// configureTopShowItem.
				long firstVisibleItemPackPos = mListView.getRefreshableView().getExpandableListPosition(firstVisibleItem);
				int groupPos = ExpandableListView.getPackedPositionGroup(firstVisibleItemPackPos);
				int childPos = ExpandableListView.getPackedPositionChild(firstVisibleItemPackPos);
				configureTopShowItem(groupPos, childPos);
			}
		}
	};
	
	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener(){
		@Override
		public boolean onGroupClick(ExpandableListView elv, View view, int groupPosition, long id) {
			// Returning false leaves the list's own expand and collapse on click in place.
			return false;
		}
	};
	
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// getChild gives null for an empty month's "no record" row, so only real orders open
			// details. Returning true marks the click as handled.
			Object obj = mBillAdapter.getChild(groupPosition, childPosition);
			if(obj instanceof OrderEntity){
				OrderEntity data = (OrderEntity)obj;
				gotoBillDetail(data);
			}
			return true;
		}
		
	};
	
	/**
	 * Each OrderEntityList is a group and its Orders are the children; an empty month shows one
	 * placeholder child.
	 */
	public class BillAdapter extends BaseExpandableListAdapter{
		private List<OrderEntityList> mMonthBillDatas;
		private Context mContext;
		
		public BillAdapter(Context context){
			mContext = context;
		}
		
		public List<OrderEntityList> getData() {
			return mMonthBillDatas;
		}

		public void setData(List<OrderEntityList> datas) {
			if (mMonthBillDatas != null) mMonthBillDatas = null;
			// The caller's list is kept, not a copy; getBillList relies on this when it mutates
			// getData().
			mMonthBillDatas = datas;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// An index out of range gives null instead of throwing.
			return (mMonthBillDatas != null 
					&& mMonthBillDatas.size() > groupPosition 
					&& mMonthBillDatas.get(groupPosition).Orders != null 
					&& mMonthBillDatas.get(groupPosition).Orders.size() > childPosition) 
					? mMonthBillDatas.get(groupPosition).Orders.get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			View view = convertView;
			// There are two row kinds, marked by isNoRecord in the view's tag. A recycled view of
			// the other kind is dropped and a new one inflated. The "no record" row binds no data.
			if(mMonthBillDatas.get(groupPosition).Orders.size() == 0){
				// a recycled order row can't be reused for the "no record" row
				if(view != null && !((ChildViewHolder)view.getTag()).isNoRecord) {
					view = null;
				}
				if(view == null){
					view = View.inflate(mContext, R.layout.bookshelf_row_item, null);
					holder = new ChildViewHolder();
					holder.isNoRecord = true;
					view.setTag(holder);
				}
			} else {
				if(view != null && ((ChildViewHolder)view.getTag()).isNoRecord){
					view = null;
				}
				if(view == null){
					view = View.inflate(mContext, R.layout.adg_select_dialog_singlechoice, null);
					holder = new ChildViewHolder();
					holder.Number = (TextView)view.findViewById(R.string.font);
					holder.Money = (TextView)view.findViewById(R.string.localfile);
					holder.Time = (TextView)view.findViewById(R.string.setting_font);
					holder.Status = (TextView)view.findViewById(R.string.setting_other);
					view.setTag(holder);
				} else {
					holder = (ChildViewHolder)view.getTag();
				}
				OrderEntity data = (OrderEntity)getChild(groupPosition, childPosition);
				holder.Number.setText(String.valueOf(data.OrderSerial));
				// The sign is "+" for recharge (type 1) and "-" otherwise; the amount has two
				// decimals.
				holder.Money.setText(String.format("%s%.2f", 1 == mBillType ? "+" : "-", data.OrderMoney));
				holder.Time.setText(Utils.getTime(data.StartDateTime, AppBillDetailActivity.this));
				// The status text and colour both depend on whether OrderStatus is non-zero.
				holder.Status.setText(data.OrderStatus != 0 ? R.id.bpush_media_list_return_btn : R.id.bpush_media_none_layout);
				holder.Status.setTextColor(AppBillDetailActivity.this.getResources().getColor(data.OrderStatus != 0 ? R.style.SettingLabelStyle : R.style.ListScrollBar));
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(mMonthBillDatas != null && mMonthBillDatas.size() > groupPosition && mMonthBillDatas.get(groupPosition).Orders!= null){
				int childrenCount = mMonthBillDatas.get(groupPosition).Orders.size();
				// an empty month still shows one "no record" row
				return childrenCount == 0 ? 1 : childrenCount;
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return (mMonthBillDatas != null 
					&& mMonthBillDatas.size() > groupPosition) ? mMonthBillDatas.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return (mMonthBillDatas != null ? mMonthBillDatas.size() : 0);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ParentViewHolder holder = null;
			View view = convertView;
			if(view == null){
				view = View.inflate(mContext, R.layout.app_dowmload_notification_layout, null);
				holder = new ParentViewHolder();
				holder.Time = (TextView)view.findViewById(R.string.jump);
				holder.Income = (TextView)view.findViewById(R.string.pre_article);
				holder.Outlay = (TextView)view.findViewById(R.string.next_article);
				view.setTag(holder);
			} else {
				holder = (ParentViewHolder)view.getTag();
			}
			OrderEntityList data = (OrderEntityList)getGroup(groupPosition);
			// Only the month and outlay views are filled; the outlay gets the same text as the
			// pinned header.
			holder.Time.setText(Utils.getMonth(data.OrdersDate, AppBillDetailActivity.this));
			AppBillDetailActivity.this.setTotalMoneyText(holder.Outlay, data);
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift as months are added, so they are reported as
			// not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	 }
	
	static class ParentViewHolder {
		TextView Time;
		TextView Outlay;
		TextView Income;
	}
	
	static class ChildViewHolder{
		TextView Number;
		TextView Money;
		TextView Time;
		TextView Status;
		/**
		 * Tells getChildView which layout a recycled view holds.
		 */
		boolean isNoRecord = false;
	}

	
	
}
