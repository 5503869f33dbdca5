/*
 * Shows the terms page from the bundled asset deal.htm in a WebView, with the back arrow closing
 * the screen and a slide-right exit animation.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

/**
 * 条款
 */
public class DealActivity extends SwipeBackActivity {

    WebView webView;

    @Override
    public void handleBizcardReceiver(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.alpha_deal);
    }

    @Override
    protected void bindTopBar() {
        titleText.setText(getString(R.string.L_deal));
        backImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();

        // Every close that goes through finish(), including the back arrow, plays no enter
        // animation and slides this screen out to the right.
        overridePendingTransition(0, R.anim.push2_right_out);

    }

    @Override
    protected void initBodyViews() {
        webView = (WebView) findViewById(R.id.wv_deal);

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initFragments() {
        webView.loadUrl("file:///android_asset/deal.htm");
    }

    @Override
    protected void afterInit() {

    }
}
