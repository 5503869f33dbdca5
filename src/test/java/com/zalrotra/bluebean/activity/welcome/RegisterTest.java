package com.zalrotra.bluebean.activity.welcome;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zalrotra.bluebean.activity.welcome.Screens.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registersWithCaptchaAndSmsCodeThenOpensTheMainScreen() throws Exception {
        server.setValidateType(0);
        CheckActivity check = openCheck(".regist");
        type(check, R.id.number_edit, "2015550101");
        type(check, R.id.pic_num_edit, server.captchaAnswer(server.lastCaptchaId()));
        click(check, R.id.next);
        Intent next = next(check);
        assertEquals(RegTwoActivity_.class.getName(), next.getComponent().getClassName());

        Activity two = TestSupport.open(next);
        click(two, R.id.check_btn);
        waitFor(() -> server.lastCode("+12015550101") != null);
        receiveSms("【示例科技】" + server.lastCode("+12015550101") + "，您的验证码");
        assertEquals(server.lastCode("+12015550101"), ((EditText) two.findViewById(R.id.checknum_edt)).getText().toString());
        type(two, R.id.username_edt, "Li Lei");
        type(two, R.id.password_edt, "secret1");
        click(two, R.id.regist_btn);
        Intent main = next(two);
        assertEquals(TabMainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals("secret1", server.password("+12015550101"));
        assertEquals(server.uid("+12015550101"), account().name);
    }
}
