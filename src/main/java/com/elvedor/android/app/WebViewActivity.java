package com.elvedor.android.app;

import android.os.Bundle;
import android.webkit.WebView;

import com.qd.smreaderlt.R;

/** Shows the page of the extra "url" under the title of the extra "title". */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_webview);
        setTitle(getIntent().getStringExtra("title"));
        showBackBtn();
        ((WebView) findViewById(R.id.i91pay_webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
