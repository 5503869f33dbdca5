/*
 * Drives the login screen with Robolectric against the shared server in Screens, checking which
 * screen the app starts next after each typed and clicked step. Each test begins from fresh().
 * Where a user must already exist, the test creates one through the real two-step register flow. A
 * successful login is proved three ways: the account's token maps back to the user's uid on the
 * server, the stored user JSON holds that uid, and a later launch goes straight to the main tabs.
 * Failures are proved by toast text, by no screen starting, and by no account.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.CountryListActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.CountryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotra.bluebean.activity.welcome.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password, pick a country; and the launch after a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the chosen country and pauses frames, so a test does not see a country picked by
        // an earlier test.
        fresh();
    }

    private Activity openLoginLoggedOut() throws Exception {
        // register() leaves the new user's account in AccountManager, so it is removed first. The
        // login screen then starts logged out, and later checks see only an account the login
        // itself creates.
        AccountHelper.removeSyncAccount(app, null);
        return TestSupport.open(new Intent(app, NewLoginActivity.class));
    }

    @Test
    public void aRegisteredUserLogsInAndTheNextLaunchOpensTheMainScreen() throws Exception {
        register("2015550102", "secret2");
        Activity login = openLoginLoggedOut();
        type(login, R.id.phonenumner_login_editText1, "2015550102");
        type(login, R.id.password_login_editText1, "secret2");
        click(login, R.id.login_button1);
        // next() polls for up to ten seconds, long enough for the login request to be answered.
        assertEquals(TabMainActivity_.class.getName(), next(login).getComponent().getClassName());
        // The login stores its session token under the "BlueBean" user-data key. The server
        // resolves that token back to the uid it gave the number with the "+1" prefix.
        String token = AccountManager.get(app).getUserData(account(), "BlueBean");
        assertEquals(server.uid("+12015550102"), server.uidOfToken(token));
        assertEquals(server.uid("+12015550102"), storedUid());
        assertEquals("", PreferenceStore.getSystemConfigSetInstance(app).getPassword()); // not kept in plain text

        // with the account and a card of the user's (as the card editor keeps it) the launcher skips the first-time screen
        BizCardProxy card = new BizCardProxy();
        card.setId("card1");
        BizcardDao.addBizcard(card, app.getContentResolver());
        // The package's launch intent opens the same first screen as a real start. With both the
        // account and a card present, it starts the main tabs.
        Activity welcome = TestSupport.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(TabMainActivity_.class.getName(), next(welcome).getComponent().getClassName());
    }

    @Test
    public void refusesAnEmptyPhoneAndAWrongPassword() throws Exception {
        // The number is registered so that the second attempt fails on the password, not on an
        // unknown user.
        register("2015550103", "secret3");
        Activity login = openLoginLoggedOut();
        // An empty phone is refused before any request, so the toast is already there when click
        // returns.
        type(login, R.id.phonenumner_login_editText1, "");
        click(login, R.id.login_button1);
        assertEquals(login.getString(R.string.HSTR_PHONE_PLS), ShadowToast.getTextOfLatestToast());

        // the server's "wrong password" (-301) reaches the screen as a failed session (ResponseHandler): no message
        type(login, R.id.phonenumner_login_editText1, "2015550103");
        type(login, R.id.password_login_editText1, "secret4");
        click(login, R.id.login_button1);
        // There is no toast to wait on, so the test waits until the loading dialog has closed,
        // which marks the answer as arrived.
        answered();
        assertNoScreenOpened(login);
        assertNull(account());
    }

    @Test
    public void theCountryPickedFromTheListIsShownOnTheLoginScreen() throws Exception {
        // The activity is built through a controller so the same login screen can be paused and
        // resumed after the list closes.
        ActivityController<NewLoginActivity> controller = Robolectric.buildActivity(NewLoginActivity.class).setup();
        Activity login = controller.get();
        click(login, R.id.country_select_layout);
        Intent open = next(login);
        assertEquals(CountryListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = TestSupport.open(open);
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        assertEquals(7, rows.getAdapter().getCount());
        // Finds the row by country name instead of assuming its place among the 7.
        int china = 0;
        while (!"中国".equals(((CountryBean) rows.getAdapter().getItem(china)).getCountryName())) {
            china++;
        }
        TestSupport.tapRow(rows, china);
        assertTrue(list.isFinishing());
        // The picked country shows on the login screen only after this pause and resume, as when
        // the list on top of it finishes.
        controller.pause().resume();
        assertEquals("(+86)", text(login, R.id.country_textView2));
        assertEquals("中国", text(login, R.id.countryname_textView2));
    }
}
