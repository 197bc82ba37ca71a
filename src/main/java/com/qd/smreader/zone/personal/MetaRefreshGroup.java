/*
 * Wraps the refresh container with two overlay pages that it builds in code during construction.
 * One is an error page whose reload button calls the header refresh listener. The other is a
 * full-size loading layout whose frame animation starts at once. showLoadingView turns off pull
 * refresh and, unless a header refresh is running, shows the loading layout. hideLoadingView turns
 * refresh back on and clears the first-load flag, so later loads show the progress bar instead of
 * the first-load view.
 */
package com.qd.smreader.zone.personal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qd.smreader.common.view.RefreshGroup;
import com.qd.smreaderlt.R;

/**
 * 带有RefreshGroup功能的组件，附带错误页和加载页
 */
public class MetaRefreshGroup extends RefreshGroup
{
    /**
     * Starts true and is cleared by hideLoadingView or setFirstLoad(false); it picks which content
     * showLoadingView displays.
     */
    private boolean isFirstLoad = true;
    /** 错误页 */
    private View errorPage;
    /** 加载页 */
    private View loadingLayout;
    private View loadView;
    private ImageView loadBg;
    private ProgressBar progressBar;
    

    public MetaRefreshGroup(Context context)
    {
        this(context, null);
    }

    public MetaRefreshGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MetaRefreshGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        // The error page is added first, so the loading layout sits above it in child order.
        addErrorPage();
        addLoadView();
    }

    private void addErrorPage()
    {
        errorPage = View.inflate(getContext(), R.layout.layout_error, null);
        // Being clickable, the error page takes the touches instead of the views beneath it.
        errorPage.setClickable(true);
        Button reloadView = (Button) errorPage.findViewById(R.id.reloadbtn);
        
        reloadView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If no listener is set, the reload button does nothing.
                if (mOnHeaderViewRefreshListener != null)
                {
                    mOnHeaderViewRefreshListener.onRefresh();
                }
            }
        });
        errorPage.setVisibility(View.GONE);
        // Calls the base class's hideErrorView directly, skipping any override of it.
        MetaRefreshGroup.super.hideErrorView();
        super.addView(errorPage);
    }

    @Override
    protected void onFinishInflate()
    {
        // Children declared in XML are added after the constructor and would cover the overlays;
        // raising the error page and then the loading layout puts the loading layout on top.
        super.onFinishInflate();
        if (errorPage != null)
        {
            errorPage.bringToFront();
        }
        if(loadingLayout != null){
            loadingLayout.bringToFront();
        }
    }

    /**
     * 
     * 显示错误页面
     */
    public void showErrorPage()
    {
        if (errorPage != null)
        {
            errorPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 
     * 隐藏错误页面
     */
    public void hideErrorPage()
    {
        if (errorPage != null)
        {
            // Uses INVISIBLE, unlike the GONE set at creation, so the page still takes part in
            // layout.
            errorPage.setVisibility(View.INVISIBLE);
        }
    }
    
    private void addLoadView(){
        loadingLayout = View.inflate(getContext(), R.layout.layout_page_loading, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        super.addView(loadingLayout, params);
        if(loadingLayout!=null){
            loadView = loadingLayout.findViewById(R.id.loadView);
            loadBg = (ImageView)loadingLayout.findViewById(R.id.loadBar);
            // The loadBar background must be an AnimationDrawable or this cast fails; the
            // animation starts once here and nothing in this class stops it.
            AnimationDrawable anim = (AnimationDrawable) loadBg.getBackground();  
            anim.start();
            progressBar = (ProgressBar)loadingLayout.findViewById(R.id.progressBar);
        }
    }
    /*
     * 显示加载页面
     */
    public void showLoadingView()
    {
        setRefreshEnable(false);
        // During a header refresh nothing is shown here; only pull refresh is turned off.
        if (isHeaderViewRefresh())
        {
        } else
        {
            if(loadingLayout!=null){
                loadingLayout.setVisibility(View.VISIBLE);
            }
            if(loadView!=null){
                // The first call shows loadView with the progress bar GONE; after hideLoadingView,
                // the next call hides loadView and shows the progress bar.
                if(!isFirstLoad){
                    loadView.setVisibility(View.INVISIBLE);
                    if(progressBar!=null){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }else{
                    loadView.setVisibility(View.VISIBLE);
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }           
        }
    }
    
    /*
     * 隐藏加载页面
     */
    public void hideLoadingView()
    {
        setRefreshEnable(true);
        // Every later showLoadingView uses the progress bar until setFirstLoad(true).
        isFirstLoad = false;
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    public void setFirstLoad(boolean isFirstLoad){
        this.isFirstLoad = isFirstLoad;
    }
}
