/*
 * Drives the main tabbed screen end to end under Robolectric against a BackendServer started by
 * the test. A user is registered over HTTP and logged in the way the login screen does. The test
 * then follows the app from the first-time activity into the tabs, across tab clicks, a
 * re-delivered intent, the menu, a relaunch from the launcher and a deep link to another user's
 * card. The private helpers hold no state: shown idles the main looper before each fragment check,
 * and register must run before the login call so the account exists when MBLogin is posted.
 */
package com.zalrotra.bluebean.activity.tabmain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.Contact.SuperRichcardActivity_;
import com.zalrotra.bluebean.activity.HNoticeActivity;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.tabmain.box.BoxTest;
import com.zalrotra.bluebean.activity.welcome.FirstTimeActivity;
import com.zalrotra.bluebean.activity.welcome.NewLoginActivity;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.HttpURLConnection;
import java.time.Duration;

import static com.zalrotra.bluebean.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabMainTest {
    /**
     * Local digits only: register prefixes "+1", and the login body sends them with countryCode 1,
     * so both name the same account.
     */
    private static final String PHONE = "2025550147";

    /** The loading spinner (BeanLoadingDrawable) never stops: frames are run only when a test asks. */
    @Before
    public void pauseFrames() {
        // With the choreographer paused, frame callbacks run only while a test idles the main
        // looper, as shown does, so the never-ending animation cannot keep posting frames between
        // steps.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * One long scenario in which each step relies on the session, database and cache set up by the
     * steps before it, so the steps cannot be reordered or split without redoing that setup.
     */
    @Test
    public void loginOpensTheTabsAndALaunchWithTheAccountGoesStraightThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        register(server, "+1" + PHONE, "secret7");

        // Logged in as the login screen does on success: the user, the token and the database, then
        // setupCacheAndSycAccount from the first-time screen the login starts at.
        String loginJson = "{\"mobileNumber\":{\"alpha2Code\":\"us\",\"countryCode\":\"1\",\"mobileNumber\":\""
                + PHONE + "\"},\"email\":\"\",\"password\":\"secret7\"}";
        // The body's result object and the token response header are both kept, because
        // setupCacheAndSycAccount below takes them alongside the raw login JSON.
        HttpURLConnection login = call("POST", "/mybiz/users/MBLogin", "application/json", loginJson);
        String result = new JSONObject(read(login)).getJSONObject("result").toString();
        String token = login.getHeaderField("token");
        // Only the inner result object is parsed as a NewLoginResult; the outer wrapper was
        // stripped by getJSONObject("result").
        UserProxy user = JsonUtils.getBean(result, NewLoginResult.class).getUser();
        AppGlobals.setUSERPROXY(user, app);
        AppGlobals.setTOKEN(token, app);
        ((AppContext) app).setDatabaseForName(user.getUid());
        BaseFragmentActivity first = (BaseFragmentActivity) TestSupport.open(new Intent(app, FirstTimeActivity.class));
        // Runs the post-login step with the raw request body, the result JSON, the token and the
        // login screen's class name; the intent it starts is read next rather than followed
        // automatically.
        first.setupCacheAndSycAccount(app, loginJson, result, token, NewLoginActivity.class.getName());
        Intent toMain = TestSupport.nextStarted(first);
        assertEquals(TabMainActivity_.class.getName(), toMain.getComponent().getClassName());

        // After a login the feed is shown; each tab opens from the tab bar.
        ActivityController<TabMainActivity_> controller = Robolectric.buildActivity(TabMainActivity_.class, toMain).setup();
        TabMainActivity main = controller.get();
        // Tabs are found by fragment tag; "field" is the feed that a fresh login lands on.
        assertTrue(shown(main, "field"));
        main.findViewById(R.id.tab_box).performClick();
        assertTrue(shown(main, "box"));
        assertEquals("Contacts", ((TextView) main.findViewById(R.id.tabbar_title)).getText().toString());
        main.findViewById(R.id.tab_im).performClick();
        // Checking that box is no longer visible shows that switching tabs hides the previous
        // fragment instead of leaving it on screen.
        assertTrue(shown(main, "im") && !shown(main, "box"));
        BizCardProxy card = JsonUtils.getBean("{\"id\":\"card1\",\"profile\":{\"name\":{\"defaultDisplayName\":\"Ann Lee\"}}}", BizCardProxy.class);
        BizcardDao.addBizcard(card, app.getContentResolver());
        // The card is inserted through the content resolver and then loaded into the static copy,
        // so that the card tab finds it when it opens.
        BizcardDao.loadToStatic(app.getContentResolver());
        main.findViewById(R.id.tab_card).performClick();
        assertTrue(!shown(main, "im"));
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.my_card_name_textView1)).getText().toString());

        // Started again with CLEAR_TOP and TOFRAGMENT 2 (a chat was opened elsewhere): the conversations.
        main.findViewById(R.id.tab_box).performClick();
        // newIntent hands the intent to the running activity rather than building a new one;
        // TOFRAGMENT 2 selects the im tab.
        controller.newIntent(new Intent(app, TabMainActivity_.class).putExtra("TOFRAGMENT", 2).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(shown(main, "im") && !shown(main, "box"));

        // The menu opens the screens the main screen leads to, e.g. a notification box.
        shadowOf(main).clickMenuItem(R.id.menu_notice_box);
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // read once.
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(HNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("type", -1));

        // The launcher with the account and a cached card goes straight to the main screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is opened and the intent it starts is read; with the stored user
        // and the cached card it goes to TabMainActivity_ rather than to a login screen.
        Intent again = TestSupport.nextStarted(TestSupport.open(launch));
        assertEquals(TabMainActivity_.class.getName(), again.getComponent().getClassName());

        // A link to another user's card opens him over the main screen, not yet connected: an exchange is offered.
        String bob = server.addUser("+12025550148", "secret7", "Bob Ray");
        String bid = server.addCard(bob, "{\"profile\":{\"name\":{\"orientalName\":\"Bob Ray\",\"defaultDisplayName\":\"Bob Ray\"}}}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bluebean://function.addFriendByBizCardID?bid=" + bid));
        // The link handler starts one activity, which in turn starts the contact screen, so two
        // hops are opened before the SuperRichcardActivity_ intent is read.
        Activity linked = TestSupport.open(TestSupport.nextStarted(TestSupport.open(link)));
        Intent contact = TestSupport.nextStarted(linked);
        assertEquals(SuperRichcardActivity_.class.getName(), contact.getComponent().getClassName());
        Activity rich = TestSupport.open(contact);
        TextView name = rich.findViewById(R.id.nametext);
        // The name appears only after the card is fetched, so the test polls with waitFor instead
        // of asserting at once.
        BoxTest.waitFor(() -> name.getText().toString().equals("Bob Ray"));
        // The first child of btnlayout is the offered action; for a user who is not yet connected
        // it reads Exchange.
        View offered = ((ViewGroup) rich.findViewById(R.id.btnlayout)).getChildAt(0);
        assertEquals("Exchange", ((TextView) offered.findViewById(R.id.text)).getText().toString());
    }

    /** Whether the tab's fragment is on screen, after a frame has been drawn. */
    private static boolean shown(TabMainActivity main, String tag) {
        // 20 ms of main-looper time lets posted fragment transactions and paused frame callbacks
        // run before the fragment manager is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the tab was never opened; isVisible is false when the fragment is added but
        // hidden.
        return f != null && f.isVisible();
    }

    /** Registers through the stand-in's HTTP routes: captcha, SMS code, then MBRegister. */
    private static void register(BackendServer server, String phone, String password) throws Exception {
        // The captcha reply is read only to complete the request; its id is then taken from the
        // server, and captchaAnswer gives the matching code.
        read(call("GET", "/mybiz/captcha", null, null));
        String captcha = server.lastCaptchaId();
        read(call("POST", "/mybiz/users/codeGeneration", "application/json", "{\"phoneNumber\":\"" + phone
                + "\",\"captchaId\":\"" + captcha + "\",\"captchaCode\":\"" + server.captchaAnswer(captcha) + "\"}"));
        // Multipart body built by hand with boundary b: one jsonData part carrying the profile,
        // closed by --b--, with CRLF line ends.
        String body = "--b\r\nContent-Disposition: form-data; name=\"jsonData\"\r\n\r\n"
                + "{\"profile\":{\"name\":{\"orientalName\":\"Ann Lee\"}}}\r\n--b--\r\n";
        // The code sent is the last SMS code the server made for this phone, so codeGeneration has
        // to run first.
        String reply = read(call("POST", "/mybiz/users/MBRegister?phone=" + Uri.encode(phone) + "&code="
                + server.lastCode(phone) + "&password=" + password, "multipart/form-data; boundary=b", body));
        // The reply is passed as the assertion message, so a failure shows the server's full
        // answer.
        assertTrue(reply, reply.contains("\"code\":0"));
    }

    private static HttpURLConnection call(String method, String path, String type, String body) throws Exception {
        return TestSupport.request(method, path, null, type, body);
    }
}
