package com.zalrotra.bluebean.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.zalrotra.bluebean.TestSupport.read;
import static org.robolectric.Shadows.shadowOf;

/** A user of the backend stand-in with one card; the app can be signed in as it. */
final class User {
    static final BackendServer server = BackendServer.start();
    private static int next = (int) (System.nanoTime() % 10000000);

    final String phone = "+86139" + String.format("%08d", ++next);
    final String password = "secret1";
    final String name;
    final String uid;
    final String bid;
    private final String card;

    User(String name) {
        this.name = name;
        uid = server.addUser(phone, password, name);
        bid = server.addCard(uid, "{\"profile\":{\"name\":{\"defaultDisplayName\":\"" + name + "\"}}}");
        card = "{\"id\":\"" + bid + "\",\"ownerId\":\"" + uid + "\",\"profile\":{\"name\":{\"defaultDisplayName\":\"" + name + "\"}}}";
    }

    /** MBLogin as the login screen sends it; the envelope, plus the "token" header as "token". */
    JSONObject login(String password) throws Exception {
        HttpURLConnection c = request("POST", "/users/MBLogin", null, "{\"mobileNumber\":{\"countryCode\":\"86\",\"mobileNumber\":\""
                + phone.substring(3) + "\"},\"password\":\"" + password + "\"}");
        return new JSONObject(read(c)).put("token", c.getHeaderField("token"));
    }

    /** Signs the app in as this user: token, user, account and card, as login and the card loader leave them. */
    User signIn() throws Exception {
        JSONObject login = login(password);
        Context app = RuntimeEnvironment.getApplication();
        AppGlobals.setTOKEN(login.getString("token"), app);
        AppGlobals.setUSERPROXY(JsonUtils.getBean(login.getJSONObject("result").getJSONObject("user").toString(), UserProxy.class), app);
        AccountManager.get(app).addAccountExplicitly(new Account(uid, AccountHelper.ACCOUNT_TYPE), password, null);
        BizCardStore.entities = new ArrayList<>();
        BizCardStore.entities.add(JsonUtils.getBean(card, BizCardProxy.class));
        return this;
    }

    /** Sends a request to https://mobile.service.example:9443/mybiz + path as this user; the reply's body. */
    String send(String method, String path, String json) throws Exception {
        return read(request(method, path, login(password).getString("token"), json));
    }

    private static HttpURLConnection request(String method, String path, String token, String json) throws Exception {
        return TestSupport.request(method, "/mybiz" + path, token, "application/json", json);
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds (background requests
     * answer meanwhile), up to ten seconds.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app starts from there (or from the application). */
    static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
