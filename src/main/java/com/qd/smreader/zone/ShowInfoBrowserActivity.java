package com.qd.smreader.zone;

import android.os.Bundle;
import android.webkit.WebView;

import com.qd.smreader.BaseActivity;

/** Shows a web page in the app: the address comes as the "code_visit_url" extra. */
public class ShowInfoBrowserActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("code_visit_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
