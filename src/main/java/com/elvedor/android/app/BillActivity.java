/*
 * Displays a user's bills as an expandable list with one group per month and one child row per
 * order, and switches between outlay bills (type 0) and income bills (type 1). Pages of 20 orders
 * are requested through PayRequestManager. The response listener that getBillList installs appends
 * each page to its month group, or adds a new group, and records that month's total record count.
 * loadNextPage uses those counts to walk page by page, then month by month, back from the current
 * month, and it stops requesting after the month three back. A pinned header above the list shows
 * the month and total of the group at the top, and the scroll listener shows, hides or shifts it;
 * resetList must set the shared paging fields (mMonthDelta, mPageIndex, mDateString) before the
 * first request.
 */
package com.elvedor.android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elvedor.android.protocol.ProtocolData.OrderEntity;
import com.elvedor.android.protocol.ProtocolData.OrderEntityList;
import com.elvedor.android.protocol.base.ResponseHandler.OnGetBillListener;
import com.elvedor.android.protocol.bill.BillData;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.pay.BillRequestInfo;
import com.elvedor.android.protocol.pay.IncomeRequestInfo;
import com.elvedor.android.protocol.pay.PayRequestManager;
import com.elvedor.android.util.ContextUtil;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.qd.smreaderlt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends BaseActivity {

    /**
     * Number of orders requested per page; loadNextPage also compares (page + 1) times this value
     * against a month's record count to find the month's last page.
     */
    private static final int mPerPageSize = 20;
	
    /**
     * Header states that getShowItemState returns and configureTopShowItem applies: hidden, shown
     * at its normal position, or shifted up by the next group.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;
    
    private int mBillPageIndex = 0;
    private int mIncomePageIndex = 0;
    /**
     * Zero-based page index within the month being loaded; it restarts from 0 whenever loading
     * moves to an earlier month.
     */
    private int mPageIndex = 0;

    /**
     * First day of the month being loaded, as "yyyy-MM-01 00:00:00"; the response callback
     * compares its first seven characters with each group's OrdersDate, so it must hold at least
     * seven characters before any result arrives.
     */
    String mDateString = "";
    // 0：支出账单，1：收入账单
    int mBillType = 0;
    
    /**
     * Drawable shown at the right end of the title, loaded once by initTitle and reused when the
     * views are rebuilt.
     */
    private Drawable mTitleDownDrawable = null;
    private Drawable mTitleUpDrawable = null;
    
    PullToRefreshExpandableListView mListView;
    BillAdapter mBillAdapter;
    View mTopShowItem;
    TextView mShowMoneyTextView;
    TextView mShowMonthTextView;
    //数据已清除的全局标志
    public static boolean mDataCleared = false;
   
    // 保存各个月份订单总数
    Map<Integer, Long> mOutlayMap = new HashMap<Integer, Long>();
    
    /**
     * Income record counts, keyed like mOutlayMap by months back from the current month;
     * loadNextPage reads the entry for mMonthDelta when the bill type is 1.
     */
    Map<Integer, Long> mIncomeMap = new HashMap<Integer, Long>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before updateList because it builds the adapter and, through
        // resetList, sets mDateString to the current month, which both the request and its
        // callback rely on. mDataCleared is cleared afterwards so that onResume, which follows
        // onCreate, does not rebuild everything a second time.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_add_dia);
        
        initView();
        initEvent();
        
        // 初始化列表
        updateList();
        mDataCleared = false;
    }
  
    @Override
    protected void onResume() {
    	// When mDataCleared is set, the views, listeners and list are rebuilt as in onCreate.
    	// Otherwise a failed last load is retried through loadNewData, which requests the same
    	// month and page again while mIsLoadDataSuccess is false.
    	super.onResume();
    	
    	//数据被清除后，重新初始化
    	if(mDataCleared){
    		initView();
	        initEvent();
	        
	        // 初始化列表
	        updateList();
	        mDataCleared = false;
    	}else{
    		if(!mIsLoadDataSuccess){
    			loadNewData();
    		}
    	}
    }
    
	private void initView() {
		// PULL_FROM_END means only a pull-up at the bottom fires onRefresh, which loads the next
		// page. The pinned header stays hidden until a group expands or the list scrolls, and
		// initListView runs last because it needs mListView.
		mListView = (PullToRefreshExpandableListView) findViewById(R.string.tback);
		mListView.getRefreshableView().setGroupIndicator(null);
		//只允许上拉加载
        mListView.setMode(Mode.PULL_FROM_END);

		mTopShowItem = findViewById(R.string.forward);
		mShowMoneyTextView = (TextView) mTopShowItem.findViewById(R.string.next_article);
		mShowMonthTextView = (TextView) mTopShowItem.findViewById(R.string.jump);
		mTopShowItem.setVisibility(View.GONE);
		
		initTitle();
		initListView();
	}
	
	private void initTitle() {
		getTitleTextView();
		
		// Bounds are set on each drawable because setCompoundDrawables draws a drawable at its
		// existing bounds, so without setBounds it would have no size.
		if(mTitleDownDrawable == null){
        	mTitleDownDrawable = getResources().getDrawable(R.drawable.btn_red_sel);
        	mTitleDownDrawable.setBounds(0,0,mTitleDownDrawable.getMinimumWidth(), mTitleDownDrawable.getMinimumHeight());
        }
        if(mTitleUpDrawable == null){
        	mTitleUpDrawable = getResources().getDrawable(R.drawable.btn_red_selector);
        	mTitleUpDrawable.setBounds(0,0,mTitleUpDrawable.getMinimumWidth()
        			, mTitleUpDrawable.getMinimumHeight());
        }
        if (mTitleTextView != null) {
			mTitleTextView.setCompoundDrawables(null, null, mTitleDownDrawable, null);
			mTitleTextView.setOnClickListener(mTitleClickListener);
			updateTitle();
		}
	}
	
	 /** title点击事件 */
	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the type chooser with the current type; the chosen type comes back in
			// onActivityResult under the same request code 9110. Build.VERSION.SDK is a string, so
			// it is parsed before the ECLAIR comparison that decides whether the fade transition
			// is applied.
			Intent intent = new Intent(BillActivity.this, BillTypeChooseActivity.class);
			intent.putExtra("billType", mBillType);
            startActivityForResult(intent, 9110);
            // 页面切换动画
            int currentapiVersion = Integer.valueOf(Build.VERSION.SDK);
            if (currentapiVersion > Build.VERSION_CODES.ECLAIR) {
                overridePendingTransition(R.anim.fade_in_eye, R.anim.fade_in_syn);
            }
		}
	};
	
	private void updateTitle() {
		
	    // Sets the title for type 0 or 1; any other value leaves the title as it is.
	    switch (mBillType) {
	    case 0:
	    	setTitle(getString(R.id.download_button));
	    	break;
	    case 1:
	    	setTitle(getString(R.id.exit_button));
	    	break;
	    }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//默认使用的是BillActivity作为Context
		ContextUtil.setContext(this);
        switch (requestCode) {
	        case 9110:
	        	if(resultCode == RESULT_OK && intent != null){
		        	int newBillType = intent.getIntExtra("billType", mBillType);
		        	if(mBillType != newBillType){
		        		switchBillType(newBillType);
		        	}
	        	}
	        	break;
	        default:
	        	break;
        }
    }
	
	private void switchBillType(int billType){
		// Order matters here: resetList clears the groups and returns paging to page 0 of the
		// current month before updateList requests it, so results of the new type never merge into
		// groups of the old one.
		mBillType = billType;
		updateTitle();
		resetList();
    	updateList();
	}
	
	// 获取账单列表（账务查询明细）
	private void getBillList(String dateString, int pageIndex) {
		// Each call installs a fresh listener and then sends a request for the given month and
		// page. The listener reads mMonthDelta and mDateString when the result arrives, not when
		// the request was made, so they must still describe the requested month then.
		showLoading();
		LoginResponseManager.getInstance().getResponseHandler().setOnGetBillListener(new OnGetBillListener() {
			@Override
			public void onResult(Object result) {
				hideLoading();
				mListView.onRefreshComplete();
				
				// Any other result type counts as a failure. mIsLoadDataSuccess becomes false, so
				// the next loadNewData requests the same page again instead of advancing.
				if (result instanceof OrderEntityList) {
					mIsLoadDataSuccess = true;
					OrderEntityList billInfo = (OrderEntityList)result;
					if (0 == mBillType) {
						// The count is stored per month offset; loadNextPage uses it to tell when
						// this month has no further pages.
						mOutlayMap.put(mMonthDelta, billInfo.RecordCount);
					} else {
						mIncomeMap.put(mMonthDelta, billInfo.RecordCount);
					}
					// The header month is derived from the offset: with current month 2 and
					// mMonthDelta 3, floorMod(2 - 3 - 1, 12) + 1 = 11, and %2d pads one-digit
					// months with a leading space.
					mShowMonthTextView.setText(String.format("%2d%s", Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1, getString(R.id.daynight_button_back)));
					setTotalMoneyText(mShowMoneyTextView, billInfo);
					if (mBillAdapter != null && mBillAdapter.getData() != null) {
						int i = 0, count = mBillAdapter.getData().size();
						List<OrderEntityList> data = mBillAdapter.getData();
						for ( ; i < count; i++) {
							// Groups are matched on the "yyyy-MM" prefix, so a later page of a
							// month already shown is appended to that group's orders rather than
							// creating a second group.
							if (data.get(i).OrdersDate.substring(0, 7).equals(mDateString.substring(0, 7))) {
								data.get(i).Orders.addAll(billInfo.Orders);
								break;
							}
						}

						//不存在，添加到最下面
						if (i == count) {
							// A month not yet present becomes the new last group, and every group
							// is collapsed so that only the group expanded below ends up open.
							data.add(billInfo);
							for (int j = 0; j < mBillAdapter.getGroupCount(); j++) {
								mListView.getRefreshableView().collapseGroup(j);
							}
						}
						mBillAdapter.notifyDataSetChanged();
						// Expanding index mMonthDelta assumes group index equals month offset,
						// which holds while months are added one by one, in order, from the
						// current month back.
						if (mBillAdapter.getGroupCount() > mMonthDelta) {
							mListView.getRefreshableView().expandGroup(mMonthDelta);
						}
					}
				} else {
					mIsLoadDataSuccess = false;
					ToastHelper.shortDefaultToast(R.id.et_name);
				}
			}
		});
		// Outlay and income use separate request types with the same fields. A missing user ID is
		// sent as 0; mUserID must otherwise be numeric, since Long.parseLong throws
		// NumberFormatException on other text.
		if (0 == mBillType) {
			BillRequestInfo billRequestInfo = new BillRequestInfo();
			billRequestInfo.Content.Date = dateString;
			billRequestInfo.Content.PageSize = mPerPageSize;
			billRequestInfo.Content.PageIndex = pageIndex;
			billRequestInfo.Content.UserID = (TextUtils.isEmpty(UserInfo.getInstance().mUserID)) ? 0 : Long.parseLong(UserInfo.getInstance().mUserID);
			PayRequestManager.getInstance().requestBillInfo(billRequestInfo, this);
		} else {
			IncomeRequestInfo incomeRequestInfo = new IncomeRequestInfo();
			incomeRequestInfo.Content.Date = dateString;
			incomeRequestInfo.Content.PageSize = mPerPageSize;
			incomeRequestInfo.Content.PageIndex = pageIndex;
			incomeRequestInfo.Content.UserID = (TextUtils.isEmpty(UserInfo.getInstance().mUserID)) ? 0 : Long.parseLong(UserInfo.getInstance().mUserID);
			PayRequestManager.getInstance().requestIncomeInfo(incomeRequestInfo, this);
		}
	}

	private void initEvent() {
		//对其监听设置
		mListView.getRefreshableView().setOnChildClickListener(mOnChildClickListener);
		mListView.getRefreshableView().setOnGroupExpandListener(mOnGroupExpandListener);
		mListView.getRefreshableView().setOnGroupCollapseListener(mOnGroupCollapseListener);
		mListView.getRefreshableView().setOnScrollListener(mOnScrollListener);
		mListView.getRefreshableView().setOnGroupClickListener(mOnGroupClickListener);
		mTopShowItem.setOnClickListener(mOnTopShowItemClickListener);
		
		mListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // 上拉加载更多
            	loadNewData();
            }
        });
		
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 加载完毕
            	ToastHelper.shortDefaultToast("加载完毕");
            }
        });
	}
	
	private void initListView() {
		// The adapter keeps this empty list by reference, getBillList adds groups to it and
		// resetList clears it. The expandGroup guard is false for the empty list, and resetList
		// then sets the date and paging fields for the current month.
		mBillAdapter = new BillAdapter(this);
		
		List<OrderEntityList> data = new ArrayList<OrderEntityList>();
		mBillAdapter.setData(data);
	    mListView.getRefreshableView().setAdapter(mBillAdapter);
	    if (mBillAdapter.getGroupCount() > 0) {
	    	mListView.getRefreshableView().expandGroup(0);
	    }
	    resetList();
	}
	
	private void loadData() {
    	// Requests the current month and page again without advancing.
    	updateList();
    }
	
	/** 上拉加载更多 */
    final void loadNewData() {
    	// After a success, the next page or month is fetched. After a failure, mDateString is
    	// rebuilt from mMonthDelta and the same page is requested again.
    	if (mIsLoadDataSuccess) {
    		loadNextPage();
    	} else {//上次获取数据失败时使用
    		// With current month 1 and mMonthDelta 1, floorDiv(-1, 12) is -1 and floorMod(-1, 12)
    		// + 1 is 12, so the request is for December of the previous year.
    		mDateString = String.format("%04d-%02d-01 00:00:00", mCurrentYear + Math.floorDiv(mCurrentMonth - mMonthDelta - 1, 12), Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1);
    		getBillList(mDateString, mPageIndex);
    	}
    }
	
	private int getShowItemState(int groupPosition, int childPosition){
	       // The last child of a group gives PUSHED_UP so the header can slide away as the next
	       // group nears. An empty month counts too, because its placeholder is child 0 of a
	       // one-row group. Any other child, or the header row (child -1) of an expanded group,
	       // keeps the header visible; a collapsed group's header row hides it.
	       if (childPosition == mBillAdapter.getChildrenCount(groupPosition) - 1) {
	           return PINNED_HEADER_PUSHED_UP;
	       } else if (childPosition != -1
	               || mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
	           return PINNED_HEADER_VISIBLE;
	       }
	       
	       return PINNED_HEADER_GONE;
	   }

	   //计算置顶标题的位置
	   private int calculate(){
		   // Probes the row just below the pinned header's height. If that row belongs to a group
		   // other than mExpandGroupPosition, its top is returned; otherwise, or when no row is
		   // there, the header height is returned.
		   int indicatorGroupHeight = mIndicatorGroupHeight;
		   int firstVisible = 0;
		   
		   firstVisible = mListView.getRefreshableView().pointToPosition(0, indicatorGroupHeight);
		   
		   if(firstVisible != AdapterView.INVALID_POSITION){//无效值-1
		       long expandablePos = mListView.getRefreshableView().getExpandableListPosition(firstVisible);
		       int groupPosition = ExpandableListView.getPackedPositionGroup(expandablePos);
		       //联动组变了
		       if(groupPosition != mExpandGroupPosition){
			       // getChildAt takes an index among the visible rows, so the flat position is
			       // offset by getFirstVisiblePosition.
			       View groupView = mListView.getRefreshableView().getChildAt(firstVisible
			               - mListView.getRefreshableView().getFirstVisiblePosition()); 
			       if(groupView != null){
			           return groupView.getTop();
			       }    
		       }
		   }
		   return indicatorGroupHeight;
	   }
	   
	   public void configureTopShowItem(int groupPosition, int childPosition) {  
	       // Does nothing while the header or the adapter is missing, or while there are no
	       // groups.
	       if (mTopShowItem != null && mBillAdapter != null && mBillAdapter.getGroupCount() != 0) {
	           int state = getShowItemState(groupPosition, childPosition);
	           switch (state) {
	           case PINNED_HEADER_GONE:{
	        	   
	        	   mTopShowItem.setVisibility(View.GONE);
	               break;
	           }
	           case PINNED_HEADER_VISIBLE:{
	               // VISIBLE resets the top margin that PUSHED_UP may have made negative.
	               MarginLayoutParams lp = (MarginLayoutParams) mTopShowItem.getLayoutParams();
	               lp.topMargin = 0;

	               mTopShowItem.setVisibility(View.VISIBLE);
	               break;
	           }
	           case PINNED_HEADER_PUSHED_UP:{
	        	   // Uses the bottom of the top visible row. For example, a header height of 60
	        	   // and a row bottom of 25 give topMargin -35, which lifts the header so its
	        	   // bottom meets the row's bottom; when the row reaches below the header, the
	        	   // margin stays 0.
	        	   int firstRowBottom = mListView.getRefreshableView().getChildAt(0).getBottom();
	               int topItemHeight = mTopShowItem.getHeight();
	               int topMargin = 0;
	               if (firstRowBottom < topItemHeight) {
	                   topMargin = firstRowBottom - topItemHeight;
	               }
	               MarginLayoutParams lp = (MarginLayoutParams) mTopShowItem.getLayoutParams();
	               lp.topMargin = topMargin;
	               mTopShowItem.setLayoutParams(lp);
	               break;
	           }
	           }  
	       }  
	   }
	   
	/**
	 * Keeps a group row's text views in the view tag so recycled rows skip findViewById.
	 */
	static class ParentViewHolder {
		/** 时间 */
		TextView Time;
		/** 收入*/
		TextView Income;
		/** 支出 */
		TextView Outlay;		
	}

	/**
	 * Holder for order rows and for the placeholder row of an empty month; isNoRecord tells the
	 * two layouts apart when a recycled view comes back.
	 */
	static class ChildViewHolder {
		/** 应用名称 */
		TextView Name;
		/** 应用名称标签 */
		TextView Icon;
		/** 金额 */
		TextView Money;
		/** 交易时间 */
		TextView Time;
		/** 订单状态 */
		TextView Status;
		/** 是否是无记录显示 */
		boolean isNoRecord = false;
	}
    //列表
    public class BillAdapter extends BaseExpandableListAdapter {
    	
    	/**
    	 * Groups are the entries of mMonthBillDatas and children are their Orders; as an inner
    	 * class, the adapter reads the activity's current mBillType when it formats rows.
    	 */
    	public BillAdapter(Context context) {
    		this.mContext = context;
    	}
    	//按月份存储的账单
        private List<OrderEntityList> mMonthBillDatas;
        private Context mContext;
        
        /**
         * Returns the stored list itself, so callers edit the adapter's data directly and must
         * call notifyDataSetChanged afterwards.
         */
        public List<OrderEntityList> getData() {
			return mMonthBillDatas;
		}

		/**
		 * Keeps the given list by reference; the previous list is dropped, not cleared.
		 */
		public void setData(List<OrderEntityList> data) {
			if (mMonthBillDatas != null) {
				mMonthBillDatas = null;
			}
			mMonthBillDatas = data;
		}

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Gives null for positions out of range and for the placeholder row of an empty month,
            // which lets onChildClick skip navigation for it.
            return (mMonthBillDatas != null && mMonthBillDatas.size() > groupPosition
            		&& mMonthBillDatas.get(groupPosition).Orders != null
            		&& mMonthBillDatas.get(groupPosition).Orders.size() > childPosition)
            		? mMonthBillDatas.get(groupPosition).Orders.get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, in line with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        @Override
        public boolean hasStableIds() {
            return false;
        }
        
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
        		boolean isLastChild, View convertView, ViewGroup parent) {
        	View view = null;
        	ChildViewHolder holder = null;
        	// Both row kinds are recycled through one convertView pool, so a view is reused only
        	// when its holder's isNoRecord matches the kind needed; otherwise the right layout is
        	// inflated. An empty month gets the placeholder layout with no data bound.
        	if (mMonthBillDatas.get(groupPosition).Orders.size() == 0) {
        		view = (convertView != null && !((ChildViewHolder)convertView.getTag()).isNoRecord) ? null : convertView;
        		if (view == null) {
        			view = View.inflate(mContext, R.layout.bookshelf_row_item, null);
        			holder = new ChildViewHolder();
        			holder.isNoRecord = true;
        			view.setTag(holder);
        		}
        		return view;
        	}
        	
        	view = (convertView != null && ((ChildViewHolder)convertView.getTag()).isNoRecord) ? null : convertView;
            if (view == null) {
                view = View.inflate(mContext, R.layout.bookshelf_item, null);
                
                holder = new ChildViewHolder();
                holder.Name = (TextView)view.findViewById(R.string.next_chapter);
                holder.Icon = (TextView)view.findViewById(R.string.pre_chapter);
                holder.Money = (TextView)view.findViewById(R.string.page_setting);
                holder.Time = (TextView)view.findViewById(R.string.keep_one_line);
                holder.Status = (TextView)view.findViewById(R.string.lockorientation);
                
                view.setTag(holder);
            }
            
            // The holder is read back from the tag so new views and reused views are handled
            // alike.
            holder = (ChildViewHolder)view.getTag();
            OrderEntity info = (OrderEntity)getChild(groupPosition, childPosition);
            if (info != null && holder != null) {
	            holder.Name.setText(info.MerchandiseName);
	            holder.Icon = (TextView)view.findViewById(R.string.pre_chapter);
	            // The sign follows the bill type: an OrderMoney of 12.5 shows as "+12.50" for
	            // income and "-12.50" for outlay.
	            holder.Money.setText(String.format("%s%.2f"
	            		, (1 == BillActivity.this.mBillType) ? "+" : "-"
	            				, info.OrderMoney));
	            holder.Time.setText(Utils.getTime(info.StartDateTime, BillActivity.this));
	            // A zero and a nonzero OrderStatus select different status text and colour.
	            holder.Status.setText((info.OrderStatus != 0) ? R.id.bpush_media_list_return_btn : R.id.bpush_media_none_layout);
	            holder.Status.setTextColor(BillActivity.this.getResources().getColor((info.OrderStatus != 0) ? R.style.SettingLabelStyle : R.style.ListScrollBar));
	            // The row's order is stored on the Icon view's tag so mIconOnClickListener can
	            // recover it from the clicked view.
	            holder.Icon.setTag(getChild(groupPosition, childPosition));
	            holder.Icon.setText(info.AppName);
	            holder.Icon.setOnClickListener(BillActivity.this.mIconOnClickListener);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // An empty Orders list reports 1 so the month still shows a placeholder row, while a
            // missing group or null Orders reports 0; for example, 0 orders give 1 and 7 orders
            // give 7.
            return (mMonthBillDatas != null && mMonthBillDatas.size() > groupPosition 
            		&& mMonthBillDatas.get(groupPosition).Orders != null) ? 
            				((mMonthBillDatas.get(groupPosition).Orders.size() == 0) ? 1 : mMonthBillDatas.get(groupPosition).Orders.size()) : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return (mMonthBillDatas != null && mMonthBillDatas.size() > groupPosition) ? mMonthBillDatas.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return mMonthBillDatas != null ? mMonthBillDatas.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	View view = null;
    		ParentViewHolder holder = null;
    		
    		// Group rows share one layout, so any convertView is reused as is. Each row shows the
    		// month from OrdersDate and, in the Outlay view, the total for the current bill type.
    		if (convertView == null) {
    		    view = View.inflate(mContext, R.layout.app_dowmload_notification_layout, null);
    		    
    		    holder = new ParentViewHolder();
    		    holder.Time = (TextView)view.findViewById(R.string.jump);
    		    holder.Income = (TextView)view.findViewById(R.string.pre_article);
    		    holder.Outlay = (TextView)view.findViewById(R.string.next_article);
    		    
    		    view.setTag(holder);
    		} else {
    			view = convertView;
    			holder = (ParentViewHolder)view.getTag();
    		}
    		
    		OrderEntityList info = (OrderEntityList)getGroup(groupPosition);
    		holder.Time.setText(Utils.getMonth(info.OrdersDate, BillActivity.this));
    		BillActivity.this.setTotalMoneyText(holder.Outlay, info);
    		return view;
        }
    }
    
    int mVisibleItemCount;
    /**
     * Flat position of the last visible row, updated in onScroll and compared in
     * onScrollStateChanged.
     */
    int mVisibleLastIndex;

    /**
     * Months back from the current month being loaded, where 0 is the current month; loadNextPage
     * raises it and stops requesting once it exceeds 3.
     */
    int mMonthDelta = 0;
    /**
     * resetList replaces this with the calendar year; together with mCurrentMonth it is the base
     * of every month calculation.
     */
    private int mCurrentYear = 2013;
    /**
     * One-based month (1 to 12), set in resetList from the zero-based Calendar.MONTH.
     */
    int mCurrentMonth = 0;
    /**
     * Group whose month the pinned header shows, or -1 for none; expand and scroll set it and
     * collapse clears it.
     */
    int mExpandGroupPosition = -1;
    boolean mIsExpanding = false;
    /**
     * Height of a group header row, measured in onScroll; while it is zero, onScroll skips the
     * header update.
     */
    int mIndicatorGroupHeight = 0;
    /**
     * Starts true so the first loadNewData advances; a failed result sets it false so the retry
     * repeats the same page.
     */
    boolean mIsLoadDataSuccess = true;
    
    // 置顶标题点击
    private View.OnClickListener mOnTopShowItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Toggles the group shown in the header; nothing happens when no group is tracked.
        	if (mExpandGroupPosition != -1) {
        		if (mListView.getRefreshableView().isGroupExpanded(mExpandGroupPosition)) {
        			mListView.getRefreshableView().collapseGroup(mExpandGroupPosition);
        		} else {
        			mListView.getRefreshableView().expandGroup(mExpandGroupPosition);
        		}
        	}
        }
    };
    
    private ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
        	// An expanded group becomes the header's group. Its month comes from characters 5 to 7
        	// of OrdersDate, the "MM" of "yyyy-MM-...", and its total is shown beside it.
        	mExpandGroupPosition = groupPosition;
        	mTopShowItem.setVisibility(View.VISIBLE); 
        	mIsExpanding = true;

        	if (mExpandGroupPosition != -1) {
        		OrderEntityList billInfo = (OrderEntityList)mBillAdapter.getGroup(mExpandGroupPosition);
	            mShowMonthTextView.setText(billInfo.OrdersDate.substring(5, 7) + getString(R.id.daynight_button_back));
	            setTotalMoneyText(mShowMoneyTextView, billInfo);
            }
        }  
    };

    private ExpandableListView.OnGroupCollapseListener mOnGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
        	// Collapsing drops the tracked group, so header clicks do nothing until another expand
        	// or scroll sets one.
        	mExpandGroupPosition = -1;
        	mIsExpanding = false;
        }  
    };

    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override 
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// Logs when scrolling stops with the last visible flat position equal to group 0's row
        	// count (the -1 and +1 cancel out); it loads nothing, since paging runs through the
        	// pull-up refresh.
        	if (((mBillAdapter.getChildrenCount(0) - 1 + 1) == mVisibleLastIndex)
                        && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
            	Log.e("LOADMORE","loading...");
            }
        }

        @Override 
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	mVisibleItemCount = visibleItemCount;
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        	
        	// The row at the very top edge of the list decides which group the header describes.
        	int pos = view.pointToPosition(0, 0);
        	
        	//调整置顶标题状态
        	if (pos != AdapterView.INVALID_POSITION) {
        		long expandPos = mListView.getRefreshableView().getExpandableListPosition(pos);
        		int childPos = ExpandableListView.getPackedPositionChild(expandPos);
        		int groupPos = ExpandableListView.getPackedPositionGroup(expandPos);
        		
        		// Only a group header row has child position -1. Its height is stored as the
        		// header height that onScroll and calculate use.
        		if (childPos == AdapterView.INVALID_POSITION) {//分组标题
	    			View indicatorGroup = mListView.getRefreshableView().getChildAt(pos - mListView.getRefreshableView().getFirstVisiblePosition());
	    			mIndicatorGroupHeight = indicatorGroup.getHeight();
	    		}

        		// No header height is known until a group header row has been seen, so the header
        		// is left untouched until then.
        		if (mIndicatorGroupHeight == 0) {
        			return;
        		}
        		
        		mExpandGroupPosition = groupPos;
	        	//顶部项对应的分组数据显示在置顶标题上
	        	if (mExpandGroupPosition != -1) {
		        	OrderEntityList billInfo = (OrderEntityList)mBillAdapter.getGroup(mExpandGroupPosition);
		            mShowMonthTextView.setText(billInfo.OrdersDate.substring(5, 7) + getString(R.id.daynight_button_back));
		            setTotalMoneyText(mShowMoneyTextView, billInfo);
	        	}
        	}
        	
        	//控制置顶标题外观
        	if(mExpandGroupPosition != -1){
        	    // The group and child of the first visible item select the header state; a group
        	    // header row gives child -1.
        	    long packFirst = mListView.getRefreshableView().getExpandableListPosition(firstVisibleItem);
        	    int firstGroup = ExpandableListView.getPackedPositionGroup(packFirst);
        	    int firstChild = ExpandableListView.getPackedPositionChild(packFirst);
        	    configureTopShowItem(firstGroup, firstChild);
        	}
        }
    };
    
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id)  
        {
            return false; //不消耗点击事件，由列表自动展开或收起分组
        }
    };
    
    View.OnClickListener mIconOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in getChildView holds the row's order. BillData.copy fills a BillData
			// from it, and that BillData travels in the intent as "billData".
			OrderEntity info = (OrderEntity)v.getTag();
			if (info != null) {
				if (mBillType == 0) {//支出账单进入应用账单详情，否则进入账单详情
					BillData billData = new BillData();
					billData.copy(info);
					Intent intent = new Intent(BillActivity.this, AppBillDetailActivity.class);
					intent.putExtra("billData", billData);
					startActivity(intent);
				} else {
					gotoBillDetail(info);
				}
            }
		}
    	
    };
    
    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
        	// Placeholder rows yield null from getChild and open nothing; the click is reported as
        	// handled either way.
        	Object data = mBillAdapter.getChild(groupPosition, childPosition);
        	if (data instanceof OrderEntity) {
        		OrderEntity info = (OrderEntity)data;
        		gotoBillDetail(info);
        	}
            return true;
        }  
    };
    
    /**
	 * 设置总额
	 * @param infoList
	 */
    final void setTotalMoneyText(TextView view, OrderEntityList infoList) {
    	//没有记录时显示无记录文字
    	view.setText((infoList.RecordCount == 0) ? getString((mBillType == 0) ? R.id.more_gender : R.id.sp_gender) : String.format("%s：%.2f"
				, (mBillType == 0) ? getString(R.id.bpush_download_progress) : getString(R.id.bpush_progress_text)
				, (mBillType == 0) ? infoList.TotalOutMoney : infoList.TotalInMoney));
    }

	/** 更新列表 */
	private void updateList() {
		// Requests the month and page held in the paging fields without changing them.
		getBillList(mDateString, mPageIndex);
	}
	
	/**
	 * 获取下一页，当月取完后转到上一个月
	 */
	private void loadNextPage() {
		// A month with no stored count is treated as having no records.
		Long recordCount;
		if (mBillType == 1) {
			recordCount = mIncomeMap.get(mMonthDelta);
		} else {
			 recordCount = mOutlayMap.get(mMonthDelta);
		}
		recordCount = (recordCount == null) ? 0 : recordCount;
		// A month is done when the next page would start past its record count. With 45 records,
		// pages 0, 1 and 2 are fetched, and then (2 + 1) * 20 = 60 > 45 moves loading to the
		// previous month.
		if ((mPageIndex + 1) * mPerPageSize > recordCount) {
			//获取上个月订单，从第一页开始
			mMonthDelta++;
			// The -1 becomes page 0 through the pre-increment in the request below.
			mPageIndex = -1;
			mDateString = String.format("%04d-%02d-01 00:00:00", mCurrentYear + Math.floorDiv(mCurrentMonth - mMonthDelta - 1, 12), Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1);
		}
		
		// Past offset 3, which means after the current month and the three before it, no request
		// is sent; the refresh spinner is ended and a toast is shown instead.
		if (mMonthDelta > 3) {
			mPageIndex = 0;
			mListView.onRefreshComplete();
			ToastHelper.shortDefaultToast(R.id.speek_button);
		}
		else {
			getBillList(mDateString, ++mPageIndex);
		}
	}
	
    private void resetList() {
    	// Clears the shared group list, so the adapter's data list must already exist. The
    	// record-count maps are kept, and the next result for each offset overwrites its entry.
    	mBillAdapter.getData().clear();
    	mPageIndex = 0;
    	mDateString = "2013-11-01 00:00:00";
    	mMonthDelta = 0;
        // Calendar.MONTH is zero-based, hence the + 1.
        mCurrentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1; 
        mCurrentYear  = Calendar.getInstance().get(Calendar.YEAR);
        // With mMonthDelta 0, floorDiv(m - 1, 12) is 0 and floorMod(m - 1, 12) + 1 is m, so the
        // string names the current month.
        mDateString = String.format("%04d-%02d-01 00:00:00", mCurrentYear + Math.floorDiv(mCurrentMonth - mMonthDelta - 1, 12), Math.floorMod(mCurrentMonth - mMonthDelta - 1, 12) + 1);

        // The header tracking fields are reset because the groups they referred to are gone.
        mExpandGroupPosition = -1;
        mIsExpanding = false;
        mIndicatorGroupHeight = 0;
	}
    
    /**
     * 查看详情
     * @param info
     */
    final void gotoBillDetail(OrderEntity info) {
    	// Opens the detail screen with the order copied into a BillData under "billData", the same
    	// extra key the outlay path in mIconOnClickListener uses.
    	Intent intent = new Intent(this, BillDetailActivity.class);
		BillData billData = new BillData();
		billData.copy(info);
    	intent.putExtra("billData", billData);
    	startActivity(intent);
    }
    
    private void gotoPay(OrderEntity info) {
    	// Passes the order's serial, its amount as a string, the app name and the application ID
    	// to the pay screen under the "pay..." extra keys.
    	Intent intent = new Intent(this, i91PayCenterActivity.class);
    	intent.putExtra("payordernumber", info.OrderSerial);
    	intent.putExtra("paymoney", String.valueOf(info.OrderMoney));
    	intent.putExtra("paymerchandise", info.AppName);
    	intent.putExtra("paymerchandiseid", info.ApplicationID);
    	startActivity(intent);
    }
}
