/*
 * launch stores the page address in an intent extra and starts the screen. onCreate makes a
 * WebView the whole content view and loads the address from that extra.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixdetro.picasso.view.GeneralActivity;

/**
 * Shows a web page inside the app.
 */
public class WebActivity extends GeneralActivity {
    /**
     * This extra key must match between launch and onCreate.
     */
    private static final String EXTRA_URL = "url";

    public static void launch(Context ctx, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
