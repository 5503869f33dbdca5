/*
 * Acts as the launch screen. onCreate picks a default country, reads any deep link and stores the
 * device id and app version. A worker thread then loads the first stored account, restores the
 * token, user and per-user database, and loads local business cards. It also starts the delta sync
 * service and routes to FirstTimeActivity or TabMainActivity_. Every route keeps the screen up for
 * at least two seconds from startTime. The deep-link fields are written in onCreate before the
 * thread starts, and the thread reads them.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.cache.bizcard.BizcardDeltaSynService;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.entity.LoginBody;
import com.zalrotra.bluebean.utils.AppManagerProvider;
import com.zalrotra.bluebean.utils.AppMetaUtils;
import com.zalrotra.bluebean.utils.JsonUtils;

public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * At most one of bizCardId and circleId is set, depending on the link's host.
     */
    private String bizCardId;
    private String circleId;
    private boolean launchedByLink = false;
    private boolean pendingFlag = false;
    private AccountManager accountManager;
    /**
     * Set when the account check begins; each wait branch measures elapsed time from it.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        accountManager = AccountManager.get(getBaseContext());

        appContext = (AppContext) getApplication();

        // "CN" maps to China with code 86, any other non-null locale to the US with code 1, and a
        // null locale falls back to China.
        String defaultCountry = AppGlobals.getDefaultLocale(this);
        if (defaultCountry != null) {
            if (defaultCountry.equals("CN")) {
                AppGlobals.setCURRENT_COUNTRYBEAN(new CountryBean(getResources().getString(R.string.china), "86", "cn", "Z"));
            } else {
                AppGlobals.setCURRENT_COUNTRYBEAN(new CountryBean(getResources().getString(R.string.american), "1", "us", "M"));
            }
        } else {
            AppGlobals.setCURRENT_COUNTRYBEAN(new CountryBean(getResources().getString(R.string.china), "86", "cn", "Z"));
        }
        // A VIEW intent counts as a link launch for any host. Only the two known hosts read a
        // query parameter, "bid" or "cid".
        if (getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();
            String host = uri.getHost();
            launchedByLink = true;
            if (host.equals("function.addFriendByBizCardID")) {
                bizCardId = uri.getQueryParameter("bid");
            } else if (host.equals("function.addCircle")) {
                circleId = uri.getQueryParameter("cid");
            }
        } else {
            // A normal launch that is not the root of its task closes here, so the account check
            // runs only for a task-root launch.
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }
        // The device id and version are stored before navigation. If the package lookup fails, the
        // error is only logged and no version is set.
        AppGlobals.setDEVICE_ID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), getApplicationContext());
        try {
            AppGlobals.setVERSION(getPackageManager().getPackageInfo(getPackageName(), 0).versionName, getApplicationContext());
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        checkAccountAndNavigate();
    }

    protected void checkAccountAndNavigate() {
        startTime = System.currentTimeMillis();
        // future.getResult blocks until the account query completes, so the whole check runs on a
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountManagerFuture<Account[]> future = accountManager.getAccountsByTypeAndFeatures(
                        "com.zalrotra.bluebean.account", null, null, null);
                try {
                    // Only the first account of the app's type is used; any others are ignored.
                    Account[] accounts = future.getResult();
                    if (accounts != null && accounts.length > 0) {
                        Account account = accounts[0];
                        String authtoken = accountManager.getUserData(account, "BlueBean");
                        String userProxyJson = accountManager.getUserData(account, "USER_PROXY");
                        AppGlobals.setTOKEN(authtoken, getApplicationContext());
                        // USER_PROXY holds JSON parsed as LoginBody. The user must be stored
                        // before the next line, because the database name is read back from
                        // AppGlobals as the user's uid.
                        AppGlobals.setUSERPROXY(JsonUtils.getBean(userProxyJson,
                                LoginBody.class).getUser(), getApplicationContext());
                        AppContext app = (AppContext) getApplication();
                        app.setDatabaseForName(AppGlobals.getUSERPROXY(WelcomeActivity.this)
                                .getUid());

                        // Returns whether local business cards exist, which later decides between
                        // the main tabs and the first-time screen.
                        boolean haveLocalBiz = BizcardDao.loadToStatic(getContentResolver());
                        Intent intent = new Intent(getApplicationContext(), BizcardDeltaSynService.class);
                        getApplicationContext().startService(intent);
                        // keep the welcome screen visible for at least two seconds
                        long times = System.currentTimeMillis() - startTime;
                        // For example, if the setup took 600 ms, the thread sleeps 1400 ms; after
                        // 2000 ms or more it does not wait.
                        if (times < 2000) {
                            try {
                                Thread.sleep(2000 - times);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // When notifications are off, a logged-in user is still sent to the
                        // first-time screen.
                        if (!AppGlobals.isNotifyOn) {
                            openActivity(
                                    FirstTimeActivity.class, true, 3);
                        } else {
                            if (haveLocalBiz) {
                                // Push work is started only when no binding is recorded yet, using
                                // the manifest's api_key meta value.
                                if (!AppMetaUtils.hasBind(getApplicationContext())) {
                                    PushManager.startWork(getApplicationContext(),
                                            0,
                                            AppMetaUtils.getMetaValue(WelcomeActivity.this, "api_key"));
                                }
                                int postion;
                                // Opens the main screen on tab 0 when boxes exist, otherwise on
                                // tab 1.
                                if (BoxOperations.haveBoxs(getApplicationContext().getContentResolver())) {
                                    postion = 0;
                                } else {
                                    postion = 1;
                                }
                                Bundle bundle = new Bundle();
                                // bizCardId wins over circleId. For example, bid=42 becomes
                                // "contacts/MBGetContactProxyByBId/42" under the "contact" key.
                                if (launchedByLink) {
                                    if (!TextUtils.isEmpty(bizCardId)) {
                                        bundle.putString("contact", "contacts/MBGetContactProxyByBId/"
                                                + bizCardId);
                                    } else if (!TextUtils.isEmpty(circleId)) {
                                        bundle.putString("circleid", circleId);
                                    }
                                }
                                openActivityForFragment(
                                        TabMainActivity_.class, bundle, true, 3, true, postion
                                );
                            } else {
                                // Logged in but without local cards, the sync account is removed
                                // before returning to the first-time screen.
                                AccountHelper.removeSyncAccount(WelcomeActivity.this, appPrefs);
                                openActivity(
                                        FirstTimeActivity.class, true, 3);
                            }
                        }
                    } else {
                        // With no account, the same two-second minimum applies before the
                        // first-time screen opens with a null bundle.
                        long times = System.currentTimeMillis() - startTime;
                        if (times < 2000) {
                            try {
                                Thread.sleep(2000 - times);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        openActivityWithBundle(FirstTimeActivity.class, null, true,
                                3, true);
                    }
                } catch (Exception e) {
                    // Any exception, such as a failed account query or unparsable user JSON,
                    // finishes this screen and removes the sync account. It still waits out the
                    // two seconds and then closes every activity the app manager tracks.
                    finish();
                    AccountHelper.removeSyncAccount(WelcomeActivity.this, appPrefs);
                    e.printStackTrace();
                    long times = System.currentTimeMillis() - startTime;
                    if (times < 2000) {
                        try {
                            Thread.sleep(2000 - times);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    AppManagerProvider.getAppManager().finishAllActivity();
                }

            }
        }).start();
    }
}
