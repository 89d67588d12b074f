/*
 * Loads the URL from the extra_url intent extra into a WebView with JavaScript turned on, and uses
 * extra_browser as the title. Back steps through the page history first and closes the screen only
 * after that.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

/**
 * A web page: extra_url is loaded, extra_browser is the title.
 */
public class BrowserActivity extends BaseActivity {

    @ViewById(R.id.webview)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("extra_browser"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("extra_url"));
    }

    @Override
    public void onBackPressed() {
        // While there is an earlier page, Back returns to it; only on the first page does it close
        // the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
