/*
 * Hosts a WebView that loads the URL passed in the "url" extra and hands the user's token to pages
 * on that URL's host. Same-host links are reloaded with a token header and an optional promotion
 * id header, and each finished same-host page gets both values through a setToken script call;
 * other hosts load without them. Page script can call two bridge objects to open the invite screen
 * or return to the main tabs, and the back key walks the WebView history before leaving.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.activity.tabmain.box.InviteActivity;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends SwipeBackFragmentActivity {

    private WebView webView;
    /**
     * Holds the starting URL from the intent; isSameHost compares the host of every navigation
     * against it.
     */
    private String url;

    @Override
    protected void setLayout() {
        setContentView(R.layout.webview_activity);
    }

    @Override
    protected void initTitle() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.this.finish();
            }
        });
        titleText.setText(getString(R.string.web_view));
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview_activity);
        // A later setWebViewClient call in loadData replaces this client.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            titleText.setText(title);
        // Without a URL there is nothing to show, so the screen closes.
        if (url == null) {
            finish();
        }
    }

    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            titleText.setText(getIntent().getStringExtra("title"));
        }
        // JavaScript must be on for setToken and the two bridge objects to be reachable from the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);

        // Page script calls these as inviteInterface.startInviteActivity() and
        // shareInterface.backToShare().
        webView.addJavascriptInterface(new InviteJsInterface(), "inviteInterface");

        webView.addJavascriptInterface(new ShareJsInterface(),"shareInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true means the app performs the load itself; foreign hosts get a plain
                // loadUrl, so the token header never goes to them.
                if (!isSameHost(url)) {
                    view.loadUrl(url);
                    return true;
                }
                // Extra HTTP headers for same-host loads carry the token always, and the promotion
                // id only when the intent has a non-empty one.
                Map<String, String> map = new HashMap<>();
                map.put("token", AppGlobals.getTOKEN(WebActivity.this));
                String proid = getIntent().getStringExtra("promotionid");
                if (!TextUtils.isEmpty(proid))
                    map.put("promotionId", proid);
                view.loadUrl(url, map);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Values are injected only into pages from the starting host, and escaping keeps a
                // quote in the token from ending the string literal.
                if (!isSameHost(url)) {
                    return;
                }
                view.loadUrl("javascript:setToken( '" + escapeJs(AppGlobals.getTOKEN(WebActivity.this)) + "', '" + escapeJs(getIntent().getStringExtra("promotionid")) + "');");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one press goes back one page; when there
                // is no history the key passes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack(); //goBack()表示返回WebView的上一页面
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal; null stays null
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // again: O'Neil becomes O\'Neil, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // True when the target URL has the same host as the URL this screen was opened with
    private boolean isSameHost(String target) {
        // Hosts compare case-insensitively, so hosts differing only in letter case match. A null
        // URL or a URL without a host, such as about:blank, never matches.
        if (target == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Swipe-back starts only within a quarter of the display width; on a 1080-pixel-wide
        // screen that is 270 pixels.
        getSwipeBackLayout().setEdgeSize(metric.widthPixels / 4);
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread; this one only starts
     * the invite screen with a slide-left transition.
     */
    public class InviteJsInterface {
        @JavascriptInterface
        public void startInviteActivity() {
            Intent intent = new Intent(WebActivity.this, InviteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    public class ShareJsInterface {
        @JavascriptInterface
        public void backToShare() {
            Intent intent = new Intent(WebActivity.this, TabMainActivity_.class);
            intent.putExtra("webback", true);
            intent.putExtra("TOFRAGMENT", 1);
            // CLEAR_TOP closes any screens above an existing main tab activity in the task, this
            // one included, before the intent and its extras are delivered.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
