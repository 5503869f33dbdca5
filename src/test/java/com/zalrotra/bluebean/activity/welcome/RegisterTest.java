/*
 * Checks registration against the shared server. It covers the full flow through Screens.register,
 * refusals on step 1 (an empty phone and a wrong captcha), a wrong code on step 2, and the terms
 * screen reached from step 1. Step 1 is CheckActivity opened with the app's ".regist" action.
 * Failed paths are checked by toast text, by no screen starting, and by neither the server nor
 * AccountManager holding the user.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.app.Activity;
import android.webkit.WebView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.DealActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

import static com.zalrotra.bluebean.activity.welcome.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register step 1 (phone, captcha), step 2 (code by SMS, name, password), the terms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void registersWithCaptchaAndSmsCodeAndStoresTheAccount() throws Exception {
        Activity two = register("2015550101", "secret1");
        // register() never types the code, so six digits in this field show that the incoming SMS
        // filled it.
        assertTrue(text(two, R.id.checknum_edt).matches("\\d{6}"));
        assertEquals("secret1", server.password("+12015550101"));
        // The account is named by the server's uid, not by the phone number.
        assertEquals(server.uid("+12015550101"), account().name);
        assertEquals(server.uid("+12015550101"), storedUid());
    }

    @Test
    public void step1RefusesAnEmptyPhoneAndAWrongCaptcha() throws Exception {
        CheckActivity check = openCheck(action(".regist"));
        type(check, R.id.number_edit, "");
        // The empty phone is refused on the screen itself, before any request.
        click(check, R.id.next);
        assertEquals(check.getString(R.string.HSTR_PHONE_EMPTY), ShadowToast.getTextOfLatestToast());

        type(check, R.id.number_edit, "2015550109");
        // Prefixing "x" to the right answer makes the captcha wrong whatever the answer is.
        type(check, R.id.pic_num_edit, "x" + server.captchaAnswer(server.lastCaptchaId()));
        click(check, R.id.next);
        answered();
        assertNoScreenOpened(check);
    }

    @Test
    public void step1TellsAWrongCaptchaAndShowsANewOne() throws Exception {
        CheckActivity check = openCheck(action(".regist"));
        String first = server.lastCaptchaId();
        type(check, R.id.number_edit, "2015550107");
        type(check, R.id.pic_num_edit, "x" + server.captchaAnswer(first));
        click(check, R.id.next);
        waitFor(() -> check.getString(R.string.http_error_tip).equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong captcha the screen loads a new one, which gives the server a new last
        // captcha id.
        waitFor(() -> !first.equals(server.lastCaptchaId()));
        assertNoScreenOpened(check);
    }

    @Test
    public void step2RefusesAWrongCode() throws Exception {
        server.setValidateType(0);
        CheckActivity check = openCheck(action(".regist"));
        answerCaptcha(check, "2015550108");
        Activity two = TestSupport.open(next(check));
        click(two, R.id.check_btn);
        waitFor(() -> server.lastCode("+12015550108") != null);
        type(two, R.id.username_edt, "Han Meimei");
        type(two, R.id.password_edt, "secret8");
        // Picks a code that differs from the one sent: "000000", or "111111" when the sent code is
        // "000000".
        type(two, R.id.checknum_edt, server.lastCode("+12015550108").equals("000000") ? "111111" : "000000");
        click(two, R.id.regist_btn);
        // The server's message is shown as it comes.
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.uid("+12015550108"));
        assertNull(account());
    }

    @Test
    public void theTermsLinkShowsTheTerms() throws Exception {
        CheckActivity check = openCheck(action(".regist"));
        click(check, R.id.tv_text_deal);
        Activity deal = TestSupport.open(next(check));
        assertTrue(deal instanceof DealActivity);
        assertEquals("Terms of use", text(deal, R.id.top_title_textView1));
        assertEquals("file:///android_asset/deal.htm", shadowOf((WebView) deal.findViewById(R.id.wv_deal)).getLastLoadedUrl());
        // Reads the whole asset as one token, since "\A" splits only at the start of input.
        assertTrue(new Scanner(deal.getAssets().open("deal.htm"), "UTF-8").useDelimiter("\\A").next().contains("Terms of use"));
    }
}
