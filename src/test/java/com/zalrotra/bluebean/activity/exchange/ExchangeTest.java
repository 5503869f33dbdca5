/*
 * Robolectric tests of card exchange: the ExchangeActivity's nearby and shared-code tabs, the card
 * loader service, what the QR scanner does with decoded text, and the audit report sent when a
 * post is shared. The device's user is made by loginOnDevice, which registers and logs in over
 * HTTP and then leaves token, user, per-user database and local cards as login would. Other phones
 * exist only as tokens used with login and search. Frames are paused before each test, so frame()
 * is what advances the main looper. Waits repeat frame() with 50 ms sleeps up to 200 times, about
 * ten seconds, while the server answers on its own threads, and located() sets the providers and
 * reports one location at LAT and LNG.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.Contact.SuperRichcardActivity_;
import com.zalrotra.bluebean.activity.ScanQrCodeActivity;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.cache.bizcard.BizcardLoaderService;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.time.Duration;

import static com.zalrotra.bluebean.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card exchange: nearby users and a shared code, as the box's exchange button opens it; QR scans. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * Every reported location is at these coordinates. A nearby phone searches 0.001° of latitude
     * away, about 111 m, and the far one 1° away, about 111 km.
     */
    static final double LAT = 31.2304, LNG = 121.4737;

    @Before
    public void pauseFrames() {
        // With the Choreographer paused, frames and animations run only when a test calls frame(),
        // so each step happens at a known point.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void twoUsersNearEachOtherSeeEachOthersCards() throws Exception {
        BackendServer server = BackendServer.start();
        loginOnDevice("2025551161", "Ann Lee", "cardAnn");
        String bob = login("2025551162", "Bob Stone");
        located(true);
        // The other phone's search is made before the screen opens, so the server already has its
        // card near the device user when her search runs.
        search(bob, "MBSearchBizCardsNearBy", "{\"bizCardId\":\"cardBob\",\"latitude\":\"" + (LAT + 0.001) + "\",\"longitude\":\""
                + LNG + "\",\"coord\":\"WGS84\",\"magicNumbers\":[5]}");

        ExchangeActivity ex = Robolectric.buildActivity(ExchangeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)).setup().get();
        // The right tab is the nearby search; one frame lets the location and the request start.
        ex.findViewById(R.id.tab_right).performClick();
        frame();
        // The results are pulled up into view before the list is read.
        scrollToBottom(ex);
        ListView list = ex.findViewById(R.id.lv_scan);
        assertEquals("Bob Stone", firstName(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        // Bob's phone, searching again a moment later, sees Ann's card from the cache on the device.
        JsonArray seen = search(bob, "MBSearchBizCardsNearBy", "{\"bizCardId\":\"cardBob\",\"latitude\":\"" + LAT
                + "\",\"longitude\":\"" + LNG + "\",\"magicNumbers\":[5]}").getAsJsonArray("bizCards");
        // The device user's own search put her card at her location, so the other phone's second
        // search from that spot lists it first.
        assertEquals("Ann Lee", seen.get(0).getAsJsonObject().getAsJsonObject("profile").getAsJsonObject("name").get("defaultDisplayName").getAsString());
        // Someone far away sees neither.
        String cid = login("2025551163", "Cid Far");
        // One degree north is too far away, so the far phone gets an empty list.
        assertEquals(0, search(cid, "MBSearchBizCardsNearBy", "{\"bizCardId\":\"cardCid\",\"latitude\":\"" + (LAT + 1)
                + "\",\"longitude\":\"" + LNG + "\",\"magicNumbers\":[5]}").getAsJsonArray("bizCards").size());
    }

    @Test
    public void twoUsersWithTheSameCodeFindEachOther() throws Exception {
        BackendServer.start();
        loginOnDevice("2025551171", "Ann Lee", "cardAnn2");
        String bob = login("2025551172", "Bob Stone");
        located(true);
        // The second phone's code matches what the device user will type; the third phone's 9999
        // does not.
        search(bob, "MBSearchBizCardsPrivateCode", "{\"bizCardId\":\"cardBob2\",\"magicNumbers\":[4271]}");
        String cid = login("2025551173", "Cid Other");
        search(cid, "MBSearchBizCardsPrivateCode", "{\"bizCardId\":\"cardCid2\",\"magicNumbers\":[9999]}");

        ExchangeActivity ex = Robolectric.buildActivity(ExchangeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)).setup().get();
        ((TextView) ex.findViewById(R.id.pass_edittext)).setText("4271");
        assertEquals("1", ((TextView) ex.findViewById(R.id.et_forth4)).getText().toString());
        scrollToBottom(ex);
        ListView list = ex.findViewById(R.id.lv_pw);
        assertEquals("Bob Stone", firstName(list));
        // Only the phone with the matching code is listed.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void locationOffOffersTheSettings() throws Exception {
        BackendServer.start();
        loginOnDevice("2025551181", "Ann Lee", "cardAnn3");
        // GPS is off while the network provider stays on, so the warning depends on GPS alone.
        located(false);
        ExchangeActivity ex = Robolectric.buildActivity(ExchangeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)).setup().get();
        ex.findViewById(R.id.tab_right).performClick();
        frame();
        assertEquals("Please turn on GPS", ((TextView) ex.findViewById(R.id.warn_text)).getText().toString());
        assertEquals(View.VISIBLE, ex.findViewById(R.id.warn_lay).getVisibility());
        ex.findViewById(R.id.warn_button).performClick();
        // The warning's button opens the system location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(ex).getNextStartedActivity().getAction());
    }

    @Test
    public void aReopenedScreenHearsTheLocationAgain() throws Exception {
        BackendServer.start();
        loginOnDevice("2025551183", "Ann Lee", "cardAnn4");
        located(true);
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        ActivityController<ExchangeActivity> screen = Robolectric.buildActivity(ExchangeActivity.class, new Intent(app, ExchangeActivity.class)).setup();
        // Leaving and returning runs pause, stop, restart and resume, as the system would.
        screen.pause().stop().restart().resume(); // the user leaves the screen and comes back
        // Clearing the stored location shows that the reopened screen sets it again within a
        // frame.
        app.location = null;
        frame();
        assertEquals(LAT, app.location.getLatitude(), 1e-9);
    }

    @Test
    public void offlineTheCardsLoaderKeepsTheCardsOnThePhone() throws Exception {
        BackendServer.start();
        loginOnDevice("2025551187", "Ann Lee", "cardAnn6");
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the phone look offline.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Null marks the store as not loaded, so the loop below can tell when the loader has
        // written it.
        BizCardStore.entities = null;
        // startCommand with flags 0 and start id 1 runs the service as a single start request
        // would.
        Robolectric.buildService(BizcardLoaderService.class, new Intent(app, BizcardLoaderService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 200 && BizCardStore.entities == null; i++) Thread.sleep(50);
        // The card that loginOnDevice put in the local database is kept, although the server
        // cannot be reached.
        assertEquals(1, BizCardStore.entities.size());
    }

    @Test
    public void withNoCardYetTheCardsAreLoadedAndNothingIsSearched() throws Exception {
        BackendServer.start();
        // A null card id stores no card, so the local store loads empty.
        loginOnDevice("2025551185", "Ann Lee", null);
        located(true);
        Application app = RuntimeEnvironment.getApplication();
        ExchangeActivity ex = Robolectric.buildActivity(ExchangeActivity.class, new Intent(app, ExchangeActivity.class)).setup().get();
        // With no card, building the screen starts BizcardLoaderService.
        assertEquals(BizcardLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ex.findViewById(R.id.tab_right).performClick();
        frame();
        scrollToBottom(ex);
        // Twenty tries, about one second, show that no result arrives, since no search is made
        // without a card.
        assertEquals(null, firstName(ex.findViewById(R.id.lv_scan), 20));
    }

    @Test
    public void aScannedCardOfAnotherUserOpensThatContact() throws Exception {
        BackendServer server = BackendServer.start();
        loginOnDevice("2025551191", "Ann Lee", "cardAnn4");
        String bob = login("2025551192", "Bob Stone");
        search(bob, "MBSearchBizCardsPrivateCode", "{\"bizCardId\":\"cardBob4\",\"magicNumbers\":[1234]}");

        // The MECARD text names the other user's card by BID, so the scan opens that user's
        // contact page with the uid and the request path.
        Intent contact = nextStarted(scan(new Intent(), "MECARD:N:Bob Stone;BID:cardBob4;;"));
        assertEquals(SuperRichcardActivity_.class.getName(), contact.getComponent().getClassName());
        assertEquals("contacts/MBCounterfeitRequest", contact.getStringExtra("url"));
        // The server keys users by the +1 number they registered with.
        assertEquals(server.uid("+12025551192"), contact.getStringExtra("uid"));
    }

    @Test
    public void aScannedCircleLinkOpensTheJoinScreenAndOtherTextIsShown() throws Exception {
        BackendServer.start();
        loginOnDevice("2025551193", "Ann Lee", "cardAnn5");
        // isjoin marks a scan made for joining. A circle link then opens the card picker for that
        // circle id and closes the scanner.
        ScanQrCodeActivity join = scan(new Intent().putExtra("isjoin", true), "https://mobile.cardapp.example:9443/mybiz/share/circle?id=c77");
        Intent next = nextStarted(join);
        assertEquals(ChangeCardByShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c77", next.getStringExtra("circleid"));
        assertTrue(join.isFinishing());

        // A code that is neither a card nor a link of the app is shown as text.
        ScanQrCodeActivity unreadable = scan(new Intent(), "");
        // An empty decode starts no screen and shows no dialog.
        assertEquals(null, shadowOf(unreadable).getNextStartedActivity());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        scan(new Intent(), "just some words");
        // Any other text is shown as the message of an alert.
        assertEquals("just some words", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sharingAPostReportsItForAudit() throws Exception {
        BackendServer server = BackendServer.start();
        loginOnDevice("2025551195", "Ann Lee", "cardAnn6");
        android.app.Activity feed = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The last argument, b9, is the id the server later records as audited.
        ShareUtils.showShare(feed, "Ann's post", "https://mobile.share-site.example:9443/assets/ent/public/share/trends.html?tid=t1",
                "Hello", null, null, "b9");
        frame();
        // The positive button of the share alert confirms it, after which the system chooser
        // opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(feed).getNextStartedActivity().getAction());
        // The report is sent in the background, so the server's audit list is polled for up to ten
        // seconds.
        for (int i = 0; i < 200 && server.exchange.audits().isEmpty(); i++) Thread.sleep(50);
        assertEquals(java.util.Collections.singletonList("b9"), server.exchange.audits());
    }

    /** Opens the scanner as its callers do; the camera's surface comes up and the code is decoded. */
    static ScanQrCodeActivity scan(Intent extras, String text) {
        // ShadowMediaPlayer needs media info for each source it plays. This gives every source a
        // 200 ms length and no preparation delay, for the scan's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the beep
        // Copies the caller's extras and points the intent at the scanner.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class);
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Robolectric's surface holder never reports a surface by itself, so each registered
        // callback is told of a 640 by 480 surface.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceChanged(preview.getHolder(), 0, 640, 480);
        }
        frame();
        ((CaptureActivityHandler) scanner.getHandler()).deliverResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        frame();
        return scanner;
    }

    /** Drags the page's scroll view to its end and lets go, as the user pulls up the results. */
    static void scrollToBottom(ExchangeActivity ex) {
        View scroll = ex.findViewById(R.id.scroll);
        // A y far past any content, so the scroll ends at the bottom.
        scroll.scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // Only the release is sent, at one point and one instant, as the end of the user's drag.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0);
        scroll.dispatchTouchEvent(up);
    }

    /** The name on the list's first row, once the search has filled it (up to ten seconds). */
    static String firstName(ListView list) throws InterruptedException {
        // 200 tries of a frame plus a 50 ms sleep give about ten seconds.
        return firstName(list, 200);
    }

    static String firstName(ListView list, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            frame();
            Adapter a = list.getAdapter();
            // The adapter may still be null or empty until the search answers.
            if (a != null && a.getCount() > 0) {
                // A fresh row is built from the adapter, since with frames paused the list may not
                // have laid out any child.
                View row = a.getView(0, null, list);
                return ((TextView) row.findViewById(R.id.search_result_name_text)).getText().toString();
            }
            Thread.sleep(50);
        }
        // Null means no row arrived within the tries.
        return null;
    }

    /** Runs the main thread's due work and one frame (frames are paused, see @Before). */
    static void frame() {
        // Moves the paused looper's clock 20 ms ahead, running the posted work that falls due and
        // the frame in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next screen the app starts, waiting up to ten seconds for background work. */
    static Intent nextStarted(android.app.Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            frame();
            Intent next = shadowOf(from).getNextStartedActivity();
            // Returns null instead of failing, leaving the caller's assertion to report it.
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    static void located(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS follows the argument, while the network provider is always on and is the one that
        // reports the location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** This device: the user logged in as the login screen leaves it, with one card in the local store. */
    static void loginOnDevice(String phone, String name, String cardId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Element 0 is the login result JSON, and element 1 is the token header.
        String[] login = loginResult(phone, name);
        AppGlobals.setUSERPROXY(JsonUtils.getBean(login[0], NewLoginResult.class).getUser(), app);
        AppGlobals.setTOKEN(login[1], app);
        ((AppContext) app).setDatabaseForName(AppGlobals.getUSERPROXY(app).getUid());
        if (cardId != null) BizcardDao.addBizcard(JsonUtils.getBean("{\"id\":\"" + cardId + "\",\"profile\":{\"photo\":{},\"name\":{\"defaultDisplayName\":\""
                + name + "\"}}}", BizCardProxy.class), app.getContentResolver());
        // Copies the local cards into BizCardStore.entities.
        BizcardDao.loadToStatic(app.getContentResolver());
    }

    /** Another phone: registers and logs in over HTTP; returns its token. */
    static String login(String phone, String name) throws Exception {
        return loginResult(phone, name)[1];
    }

    private static String[] loginResult(String phone, String name) throws Exception {
        BackendServer server = BackendServer.start();
        // A captcha must exist before a code can be requested; its id and answer are read from the
        // server.
        read(call("GET", "/mybiz/captcha", null, null));
        String captcha = server.lastCaptchaId();
        // Numbers are registered with the +1 prefix.
        read(call("POST", "/mybiz/users/codeGeneration", null, "{\"phoneNumber\":\"+1" + phone
                + "\",\"captchaId\":\"" + captcha + "\",\"captchaCode\":\"" + server.captchaAnswer(captcha) + "\"}"));
        // The registration is multipart with boundary b. call() sees the leading --b and sends the
        // matching content type.
        String body = "--b\r\nContent-Disposition: form-data; name=\"jsonData\"\r\n\r\n{\"profile\":{\"name\":{\"orientalName\":\""
                + name + "\"}}}\r\n--b--\r\n";
        // Uri.encode escapes the + of the number inside the query string.
        read(call("POST", "/mybiz/users/MBRegister?phone=" + Uri.encode("+1" + phone) + "&code="
                + server.lastCode("+1" + phone) + "&password=secret7", null, body));
        HttpURLConnection login = call("POST", "/mybiz/users/MBLogin", null, "{\"mobileNumber\":{\"alpha2Code\":\"us\",\"countryCode\":\"1\",\"mobileNumber\":\""
                + phone + "\"},\"email\":\"\",\"password\":\"secret7\"}");
        // The result object is kept as text for NewLoginResult, and the token comes from the
        // response header.
        String result = com.zalrotra.bluebean.server.Req.asObject(read(login)).get("result").toString();
        return new String[]{result, login.getHeaderField("token")};
    }

    /** A search from another phone; returns the result. */
    static JsonObject search(String token, String path, String json) throws Exception {
        return com.zalrotra.bluebean.server.Req.asObject(read(call("POST", "/mybiz/contacts/" + path, token, json))).getAsJsonObject("result");
    }

    static HttpURLConnection call(String method, String path, String token, String body) throws Exception {
        // Bodies starting with --b are sent as multipart; any other body, or a null one, is sent
        // as JSON.
        String type = body != null && body.startsWith("--b") ? "multipart/form-data; boundary=b" : "application/json";
        return TestSupport.request(method, path, token, type, body);
    }
}
