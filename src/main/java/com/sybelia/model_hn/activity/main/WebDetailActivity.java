package com.sybelia.model_hn.activity.main;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybelia.model_hn.R;
import com.sybelia.model_lib.base.BaseActivity;

/**
 * Shows the web page of the extra "detail_url" (banners, homework, workbook, settings, shop).
 * Links stay inside the page; back goes back in the page's history before closing.
 */
public class WebDetailActivity extends BaseActivity {
    private WebView webView;

    @Override
    public int setLayoutId() {
        return R.layout.activity_web_detail;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        base_version_flag = false;
        webView = findViewById(R.id.web_view);
        // the base title bar: back, and the page's title once it has one
        setTitle("");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("detail_url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
