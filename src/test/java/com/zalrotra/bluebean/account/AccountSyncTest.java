/*
 * Robolectric tests that register a phone through an in-process backend server, log in the way the
 * login screen does, and then check the Android account machinery. The first test checks that
 * login leaves one account of the app's type with automatic sync on. It also checks that the
 * account's token works against the server and matches what the bound authenticator service
 * returns. The second test checks two steps: the card loader started at login fills the local
 * table from the server, and after the sync adapter runs, a local edit with a file photo reaches
 * the server and the photo's server path is written back. register must run before login, which
 * takes register's token and result, and all requests go to the server field.
 */
package com.zalrotra.bluebean.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.account.syncadapter.SyncService;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.welcome.FirstTimeActivity;
import com.zalrotra.bluebean.activity.welcome.NewLoginActivity;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.cache.bizcard.BizcardLoaderService;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.server.CardRoutes;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /**
     * Field initializers run for each new test instance, and JUnit makes one instance per test
     * method, so start() is called once per test.
     */
    private final BackendServer server = BackendServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAccountAddedAtLoginGivesItsTokenThroughTheAuthenticator() throws Exception {
        login(register("2015550131"));
        AccountManager am = AccountManager.get(app);
        Account[] accounts = am.getAccountsByType(AccountHelper.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        // The account is named after the uid the server holds for the phone in the "+1" form that
        // register sends.
        assertEquals(server.uid("+12015550131"), accounts[0].name);
        // This is the same provider authority the second test passes to the sync adapter's
        // startSync.
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.zalrotra.mybiz.bizcard.provider"));
        // False means no failure notification. The token is then proven by a card-list request
        // that must answer with code 0.
        String token = am.blockingGetAuthToken(accounts[0], AccountHelper.ACCOUNT_TYPE, false);
        assertEquals(0, new JSONObject(http("GET", "/mybiz/bizcards/MBGetBizCards", null, token)).getInt("code"));

        // the account manager binds the authenticator service and asks it for the token
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Calling onBind with the authenticator action yields the binder the framework would get,
        // and the test talks to it through the AIDL stub.
        IBinder binder = Robolectric.buildService(AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // A one-element array lets the anonymous callback store its result, since a captured local
        // must be effectively final.
        final Bundle[] answer = new Bundle[1];
        // The check right after this call relies on onResult having run before getAuthToken
        // returns.
        IAccountAuthenticator.Stub.asInterface(binder).getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            public void onRequestContinued() {
            }

            // If the authenticator reports an error instead, answer[0] stays null and the check
            // below fails.
            public void onError(int code, String message) {
            }
        }, accounts[0], AccountHelper.ACCOUNT_TYPE, new Bundle());
        assertEquals(token, answer[0].getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void theCardsComeDownAtLoginAndTheSyncAdapterSendsAChangedCardWithItsPhoto() throws Exception {
        // register answers {token, login result JSON}.
        String[] answer = register("2015550132");
        String token = answer[0];
        String uid = server.uid("+12015550132");
        // a card made on another device
        http("POST", "/mybiz/bizcards/MBDeltaSyn", "{\"toAdd\":[{\"profile\":{\"name\":{\"defaultDisplayName\":\"Ann\"}}}],"
                + "\"toMod\":[],\"toDel\":[],\"lastUpdateTime\":0}", token);
        // Login comes after the server already holds a card, so the loader started at login has
        // one card to fetch.
        login(answer);

        // the card loader the login started fills the local table from the server's list
        Intent loader = shadowOf(app).getNextStartedService();
        // The loader must be the first service the login started.
        assertEquals(BizcardLoaderService.class.getName(), loader.getComponent().getClassName());
        BizCardStore.entities = null; // as in a fresh process
        Robolectric.buildService(BizcardLoaderService.class, loader).create().startCommand(0, 1);
        // Waits up to 400 × 50 ms = 20 s for the in-memory store to fill. Clearing it first means
        // only the loader can end the wait, and on timeout the loop just ends and the reads below
        // fail.
        for (int i = 0; i < 400 && (BizCardStore.entities == null || BizCardStore.entities.isEmpty()); i++) {
            Thread.sleep(50);
        }
        // Reading back through the content resolver checks the local table, not only the in-memory
        // store.
        BizCardProxy card = BizcardDao.loadAll(app.getContentResolver()).get(0);
        assertEquals("Ann", card.getProfile().getName().getDefaultDisplayName());

        // the card is edited and given a photo from a file: the provider marks it changed
        File file = new File(app.getCacheDir(), "me.png");
        // Known bytes, compared with what the server serves for the photo at the end.
        byte[] bytes = "photo bytes".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        card.getProfile().getName().setDefaultDisplayName("Ann Lee");
        ProfilePhoto photo = new ProfilePhoto();
        // The photo starts as a local file path; photoOf reports it only once it has become a
        // server "/images/" path.
        photo.setUrlOrigin(file.getPath());
        card.getProfile().setPhoto(photo);
        BizcardDao.updateBizcard(card, app.getContentResolver());

        // the framework binds the sync service and starts a sync of the account
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        Account account = AccountManager.get(app).getAccountsByType(AccountHelper.ACCOUNT_TYPE)[0];
        // No sync context is given; completion is detected by polling the table instead.
        ISyncAdapter.Stub.asInterface(binder).startSync(null, "com.zalrotra.mybiz.bizcard.provider", account, new Bundle());
        // Polls up to 20 s until the first card's photo path has been rewritten to a server path,
        // which marks the end of the upload.
        for (int i = 0; i < 400 && photoOf(BizcardDao.loadAll(app.getContentResolver()).get(0)) == null; i++) {
            Thread.sleep(50);
        }
        List<String> cards = CardRoutes.cards(server, uid);
        // Exactly one server card means the edit replaced the card made earlier instead of adding
        // a new one.
        assertEquals(1, cards.size());
        JSONObject profile = new JSONObject(cards.get(0)).getJSONObject("profile");
        assertEquals("Ann Lee", profile.getJSONObject("name").getString("defaultDisplayName"));
        String url = profile.getJSONObject("photo").getString("urlOrigin");
        assertEquals(url, photoOf(BizcardDao.loadAll(app.getContentResolver()).get(0)));
        // After the sync, nothing remains marked changed.
        assertTrue(BizcardDao.loadAllChanged(app.getContentResolver()).isEmpty());
        // Comparing through a UTF-8 string works here because the written bytes are plain ASCII
        // text.
        assertArrayEquals(bytes, http("GET", url, null, null).getBytes(StandardCharsets.UTF_8));
    }

    /** The card's photo once it is on the server ("/images/..."), else null. */
    private static String photoOf(BizCardProxy card) {
        ProfilePhoto photo = card.getProfile().getPhoto();
        // A photo still holding the local file path counts as not uploaded.
        return photo != null && photo.getUrlOrigin().startsWith("/images/") ? photo.getUrlOrigin() : null;
    }

    /** Registers +1 phone through the server's requests: the login token and result (NewLoginResult). */
    private String[] register(String phone) throws Exception {
        // The server also supplies the captcha's answer, so the test never reads the image.
        String captcha = new JSONObject(http("GET", "/mybiz/captcha", null, null)).getJSONObject("result").getString("id");
        // This request makes the server issue a code, which lastCode reads back for the register
        // call.
        http("POST", "/mybiz/users/codeGeneration", "{\"phoneNumber\":\"+1" + phone + "\",\"captchaId\":\"" + captcha
                + "\",\"captchaCode\":\"" + server.captchaAnswer(captcha) + "\"}", null);
        // A multipart part template with boundary "b"; two filled parts are followed by the
        // closing "--b--".
        String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        // The "+" of the phone is sent as %2B, because a bare "+" in a query decodes to a space.
        HttpURLConnection c = TestSupport.request("POST", "/mybiz/users/MBRegister?phone=%2B1" + phone + "&code="
                + server.lastCode("+1" + phone), null, "multipart/form-data; boundary=b", String.format(part, "jsonData", "{\"name\":\"Ann\"}")
                + String.format(part, "password", "secret1") + "--b--\r\n");
        // The result object is turned back into text so that login can parse it as a
        // NewLoginResult.
        String result = new JSONObject(TestSupport.read(c)).getJSONObject("result").toString();
        // The token comes from the response header named "token", not from the body.
        return new String[] {c.getHeaderField("token"), result};
    }

    /**
     * Logs in as the login screen does with the server's answer (that screen itself does not start
     * yet here): the user and token, then setupCacheAndSycAccount, which opens the main screen.
     */
    private void login(String[] answer) throws Exception {
        AppGlobals.setUSERPROXY(JsonUtils.getBean(answer[1], NewLoginResult.class).getUser(), app);
        AppGlobals.setTOKEN(answer[0], app);
        ((AppContext) app).setDatabaseForName(AppGlobals.getUSERPROXY(app).getUid());
        // A first-time screen is built only to call setupCacheAndSycAccount, an instance method of
        // BaseFragmentActivity.
        BaseFragmentActivity first = Robolectric.buildActivity(FirstTimeActivity.class).setup().get();
        first.setupCacheAndSycAccount(app, "{}", answer[1], answer[0], NewLoginActivity.class.getName());
        // The setup must end by starting the main tab screen.
        assertEquals(TabMainActivity_.class.getName(), TestSupport.nextStarted(first).getComponent().getClassName());
    }

    /**
     * Sends a JSON body with an optional token; plain GETs pass null for both.
     */
    private static String http(String method, String path, String json, String token) throws IOException {
        return TestSupport.read(TestSupport.request(method, path, token, "application/json", json));
    }
}
