/*
 * Checks the web page screen that WebLauncher.startWebActivtiy opens. It loads the given page and,
 * once loading ends, hands the page the stored token and promotion id through a javascript: call.
 * It loads further links itself with token and promotionId headers, and it exposes two JavaScript
 * interfaces that start InviteActivity and the main tabs.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.activity.tabmain.box.InviteActivity;
import com.zalrotra.bluebean.config.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void theWebPageGetsTheTokenAndItsJsInterfacesOpenTheApp() throws Exception {
        // The quote in the token checks that it is escaped as \' inside the injected script.
        AppGlobals.setTOKEN("tok'en", RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebLauncher.startWebActivtiy("Offer", from, "https://www.service.example/offer", "p1");
        Activity web = TestSupport.open(TestSupport.nextStarted(from));
        WebView view = (WebView) web.findViewById(R.id.webview_activity);
        ShadowWebView page = shadowOf(view);
        assertEquals("https://www.service.example/offer", page.getLastLoadedUrl());

        // Robolectric's WebView loads nothing, so the client's callback is called by hand.
        page.getWebViewClient().onPageFinished(view, "https://www.service.example/offer");
        assertEquals("javascript:setToken( 'tok\\'en', 'p1');", page.getLastLoadedUrl());
        // A result of true means the screen loads the link itself, which is how the headers below
        // get attached.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.service.example/next"));
        assertEquals("tok'en", page.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("p1", page.getLastAdditionalHttpHeaders().get("promotionId"));

        ((WebActivity.InviteJsInterface) page.getJavascriptInterface("inviteInterface")).startInviteActivity();
        // Each interface starts its screen from the web activity.
        assertEquals(InviteActivity.class.getName(), TestSupport.nextStarted(web).getComponent().getClassName());
        ((WebActivity.ShareJsInterface) page.getJavascriptInterface("shareInterface")).backToShare();
        Intent main = TestSupport.nextStarted(web);
        assertEquals(TabMainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("TOFRAGMENT", -1));
        assertTrue(main.getBooleanExtra("webback", false));
    }
}
