/*
 * Covers two ways back into an account. One is recovery from the login screen, through the captcha
 * step and RecoverPassTwoActivity_, with a code read from the server. The other is a reset on
 * FindPWDActivity, where the server makes the password equal to the code it sent. Each test
 * registers its own number first, so the server knows it.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotra.bluebean.activity.welcome.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Recover the password with a code (here by voice) and log in; reset it by phone. */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void recoversWithAVoiceCodeAndLogsIn() throws Exception {
        register("2015550104", "secret5");
        AccountHelper.removeSyncAccount(app, null);
        // Type 1 selects the voice code the class comment names. register() had set it back to 0.
        server.setValidateType(1);
        Activity login = TestSupport.open(new Intent(app, NewLoginActivity.class));
        type(login, R.id.phonenumner_login_editText1, "2015550104");
        click(login, R.id.find_pwd_textView2);
        CheckActivity check = openCheck(next(login));
        // The number typed on the login screen carries over to the check screen.
        assertEquals("2015550104", text(check, R.id.number_edit));
        answerCaptcha(check, "2015550104");
        Intent step2 = next(check);
        assertEquals(RecoverPassTwoActivity_.class.getName(), step2.getComponent().getClassName());

        Activity two = TestSupport.open(step2);
        click(two, R.id.check_btn);
        // The code is generated after the request is answered, and no SMS arrives here. The test
        // polls the server for it and types it by hand.
        waitFor(() -> server.lastCode("+12015550104") != null);
        type(two, R.id.checknum_edt, server.lastCode("+12015550104"));
        type(two, R.id.password_edt, "secret6");
        click(two, R.id.regist_btn);
        assertEquals(TabMainActivity_.class.getName(), next(two).getComponent().getClassName());
        assertEquals("secret6", server.password("+12015550104"));
        assertEquals(server.uid("+12015550104"), storedUid());
    }

    @Test
    public void resetsThePasswordByPhoneAndTellsAnUnknownNumber() throws Exception {
        register("2015550105", "secret7");
        Activity reset = TestSupport.open(new Intent(app, FindPWDActivity.class));
        // The field is prefilled with the number just registered, whose account register() left in
        // place.
        assertEquals("2015550105", text(reset, R.id.phone_edt));
        click(reset, R.id.ok_button1);
        waitFor(() -> reset.getString(R.string.HSTR_ALREADY_SEND).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("secret7", server.password("+12015550105"));
        // After a reset, the stored password equals the last code sent to that number.
        assertEquals(server.lastCode("+12015550105"), server.password("+12015550105"));

        // This number is registered nowhere, so the server answers with the no-user message.
        type(reset, R.id.phone_edt, "2015550106");
        click(reset, R.id.ok_button1);
        waitFor(() -> reset.getString(R.string.HSTR_NO_USER).equals(ShadowToast.getTextOfLatestToast()));
    }
}
