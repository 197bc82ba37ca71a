/*
 * Hosts a four-tab screen where each tab runs the activity at the same index in mClasses, with an
 * image under the tab bar that slides to show which tab is selected. On creation it stores the
 * launch intent's RequestContent, builds the tabs and the bar, and then starts LoadingActivity for
 * a result with request code 9109. onActivityResult then does one of three things: places an order
 * through PayRequestManager, rebuilds the view and checks for updates, or ends the process.
 * mViewIds serves as the tab buttons' view ids, and their decimal strings serve as the tab tags.
 * The static instance field exposes the live activity.
 */
package com.elvedor.android.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvedor.android.protocol.pay.PayRequestManager;
import com.elvedor.android.protocol.pay.RequestContent;
import com.elvedor.android.util.ContextUtil;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.UpgradeManager;
import com.elvedor.android.util.Utils;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

public class MainActivity extends TabActivity{
    
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so
     * destroying an older instance does not null out a newer one.
     */
    public static MainActivity instance;
    
    /**
     * Ids of the tab buttons in bar order. Index i picks mClasses[i] and the highlight offset i *
     * selectWidth, and String.valueOf of the id is that tab's tag.
     */
    public static int[] mViewIds = { R.string.Filenameempty, R.string.renamesuccess,
            R.string.filename_contain_special_word, R.string.filename_over_length };
    
    public static int[] mTabStringIds = { R.id.turn, R.id.line_v,
            R.id.shelf_root_layout, R.id.container };
    /**
     * Activity used as the content of the tab at the same index in mViewIds.
     */
    public static Class[] mClasses = { i91PayPersonalCenterActivity.class, BillActivity.class,
            AccountActivity.class, SettingActivity.class };
    public static ArrayList<byte[]> mPostDatas = new ArrayList<byte[]>();
    
    private TabHost mTabHost;
    /**
     * Index of the highlighted tab. It starts at 0, which matches the first selection made in
     * initTabBar, so no slide runs then.
     */
    private int lastSelect;
    /**
     * Pixel offset where the highlight last stopped; the next slide starts from here.
     */
    private int lastDistance;
    /**
     * Width of one tab slot, a quarter of the screen width. It is set once, together with the
     * highlight image.
     */
    private int selectWidth;
    /**
     * Id of the tab button the user last tapped, as opposed to selections made in code.
     */
    private int lastButtonClicked;
    private TextView    mTitleTextView;
    
    /**
     * When non-null, a successful loading step creates this order directly instead of showing the
     * tabs.
     */
    private RequestContent      mRequestContent = null;  

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The switch only records taps on the tab buttons. setSelected is called for every id
            // and returns early for ids not in mViewIds.
            int id = v.getId();
            switch (id) {
                 case R.string.Filenameempty:
                case R.string.renamesuccess:
                case R.string.filename_contain_special_word:
                case R.string.filename_over_length:
                    setLastButtonClicked(id);
                    break;
            }
            setSelected(id);
        }

    };

    
    private View mTopbar;
    private ImageView selectImage = null;
    /**
     * Id of the selected tab, updated at the end of setSelected.
     */
    private int mCurrentViewId = mViewIds[0];
    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long exitTime = 0;

  
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_page);

        // Set here and again in onResume, so ContextUtil points back at this activity after
        // another screen returns.
        ContextUtil.setContext(this);
        
        instance = this;
        // init must run before the loading intent is built, because init is what copies the
        // request from the launch intent into mRequestContent.
        init();
        Intent loading = new Intent(this, LoadingActivity.class);
        if (mRequestContent != null) {
            loading.putExtra("requestContent", mRequestContent);
        }
        // What happens next depends on the result handled under request code 9109 in
        // onActivityResult.
        startActivityForResult(loading, 9109);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextUtil.setContext(this);
    }
    
    private void init() {
        // Cleared first, so a new intent without a request does not keep the request from an
        // earlier intent.
        mRequestContent = null;
        RequestContent requestContent = (RequestContent) getIntent().getSerializableExtra(
                "requestContent");
        if (requestContent != null) {
            mRequestContent = requestContent;
        }
        
        Utils.setHasLogined(this, true);

        initView();
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because init reads getIntent(); without it, init would read the old
        // extras again.
        setIntent(intent);
        init();
    }
    

    private void initView() {
        mTitleTextView = (TextView) findViewById(R.string.submitOverRange);
        mTopbar = findViewById(R.string.author);

        // Order matters: initTabBar calls setSelected, which uses mTabHost, so the tab host must
        // be built first.
        initTabHost();
        initTabBar();
        
        Utils.startUpdateAccountInfoService(this);
    }

    private void initTabHost() {
        mTabHost = getTabHost();

        // 当多次login的时候，要清除原有页面上的数据
        if (mTabHost.getCurrentTab() >= 0) {
            i91PayPersonalCenterActivity.mDataCleared = true;
            BillActivity.mDataCleared = true;
            AccountActivity.mDataCleared = true;
            SettingActivity.mDataCleared = true;
        }
        mTabHost.setCurrentTab(0);
        mTabHost.getTabWidget().removeAllViews();
        mTabHost.clearAllTabs();

        for (int i = 0; i < mViewIds.length; i++) {
            // setSelected looks tabs up by this same decimal string, so the tag and the button id
            // must stay in step.
            String key = String.valueOf(mViewIds[i]);
            Intent intent = new Intent(this, mClasses[i]);
            TabHost.TabSpec spec = mTabHost.newTabSpec(key);
            spec.setIndicator(key).setContent(intent);
            mTabHost.addTab(spec);
        }
    }

    private void initTabBar() {
        findViewById(R.string.Filenameempty).setOnClickListener(onClickListener);
        findViewById(R.string.renamesuccess).setOnClickListener(onClickListener);
        findViewById(R.string.filename_contain_special_word).setOnClickListener(onClickListener);
        findViewById(R.string.filename_over_length).setOnClickListener(onClickListener);

        initTabBarSelectImage();
        // Index 0 equals lastSelect's starting value, so the highlight does not animate on the
        // first build.
        setSelected(mViewIds[0]);
    }

    private void initTabBarSelectImage() {
        // The null check keeps later initView runs, from new intents or login results, from adding
        // a second highlight image.
        if (this.selectImage == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Example: on a 1080-pixel-wide screen each slot is 270 pixels. Integer division drops
            // any remainder.
            selectWidth = dm.widthPixels / 4;

            this.selectImage = new ImageView(this);
            this.selectImage.setImageResource(R.drawable.btn_read_nor);
            this.selectImage.setPadding(0, 0, 0, 0);
            this.selectImage.setScaleType(ScaleType.FIT_XY);
            LayoutParams layoutParams = new LayoutParams(selectWidth, LayoutParams.MATCH_PARENT);
            FrameLayout frame = (FrameLayout) findViewById(R.string.hint_deletebook_1);
            frame.addView(selectImage, layoutParams);
        }
    }

    private void showTopbar(boolean isShowTopbar) {
        if (mTopbar != null) {
            mTopbar.setVisibility(isShowTopbar ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            
            // Requests 9100, 9102 and 9108 rebuild the tabs on RESULT_OK; any other result
            // finishes and ends the process.
            switch (requestCode) {
                case 9100:
                case 9102:
                case 9108:
                    if (resultCode == RESULT_OK) {
                        Utils.setHasLogined(this, true);
                        initView();
                    } else {
                        this.finish();
                        System.exit(0);
                    }
                    break;
                case 9109:
                    // On success with a pending request, the order is created at once, and a
                    // return of zero or less from createOrder ends the process. Without a request,
                    // the tabs are rebuilt and an update check starts.
                    if (resultCode == RESULT_OK) {
                    	if(mRequestContent != null) {
                    		if(PayRequestManager.getInstance().createOrder(mRequestContent, this, true) <= 0) {
                    			System.exit(0);
                    		}
                    	} else {
                    		initView();
                    		UpgradeManager.getInstance().checkUpdateInfo();
                    	}
                    } else {
                        this.finish();
                        System.exit(0);
                    }
                    
                    break;
                case 9111:
               	    // For 9111 the process ends only when this activity was started with a
               	    // request; otherwise the result is ignored.
               	    if(mRequestContent!= null) {
               		    this.finish();
               		    System.exit(0);
               	    }
               	    break;
                default:
                    break;
            }
    }

  


    /**
     * Ids not in mViewIds are ignored. For a known id, each button and its inner label are marked
     * selected or not, the matching tab is shown by its tag, and the highlight slides from
     * lastDistance to index * selectWidth. Example: going from tab 0 to tab 2 with a slot width of
     * 270 slides the highlight from 0 to 540.
     */
    protected void setSelected(int viewId) {

        boolean exist = false;
        for (int i = 0; i < mViewIds.length; i++) {
            if (mViewIds[i] == viewId) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            return;
        }

        int currentId = 0;
        for (int i = 0; i < mViewIds.length; i++) {
            if (mViewIds[i] == viewId) {
                currentId = i;

                findViewById(mViewIds[i]).setSelected(true);
                findViewById(mViewIds[i]).findViewById(R.string.filedeleteprogresslabel).setSelected(true);

                mTabHost.setCurrentTabByTag(String.valueOf(viewId));
            } else {
                findViewById(mViewIds[i]).setSelected(false);
                findViewById(mViewIds[i]).findViewById(R.string.filedeleteprogresslabel).setSelected(false);
            }
        }

        // The early check guarantees the id was found, so currentId is always set by the loop.
        // Re-selecting the current tab starts no animation.
        if (currentId != lastSelect) {
            int distance = currentId * selectWidth;
            if (this.selectImage != null) {
                this.selectImage.startAnimation(this.createSelectAnimation(lastDistance, distance));
            }

            lastSelect = currentId;
            lastDistance = distance;
        }

        mCurrentViewId = viewId;
    }

    /**
     * Absolute X deltas move the image from its layout position. fillAfter keeps it at toXDelta
     * after the 350 ms run, which is why the next slide starts from lastDistance and not from
     * zero.
     */
    private Animation createSelectAnimation(int fromXDelta, int toXDelta) {
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setFillAfter(true);
        anim.setDuration(350);

        return anim;
    }

    protected void setLastButtonClicked(int viewId) {
    	lastButtonClicked = viewId;
    }
	
    protected int getLastButtonClicked() {
        return lastButtonClicked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // The first back press shows a toast and records the time; a second press within 2000 ms
        // finishes and ends the process. Example: presses at 10000 and 11500 ms exit, while
        // presses at 10000 and 12500 ms only show the toast again. Returning true consumes the
        // key, so default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
            	ToastHelper.shortDefaultToast(R.id.bpush_download_icon);
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {

        if (instance == this) {
            instance = null;
        }
        super.onDestroy();

    }

}
