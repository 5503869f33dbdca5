package com.zalrotra.bluebean.activity.welcome;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.LoginBody;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: the stand-in, waiting, typing, clicking, an incoming SMS, registering. */
final class Screens {
    static final BackendServer server = BackendServer.start();

    private Screens() {
    }

    /** As in a new process: no country chosen yet; frames only as the clock moves (the loading bean spins for ever). */
    static void fresh() {
        AppGlobals.setCURRENT_COUNTRYBEAN(null);
        ShadowChoreographer.setPaused(true);
    }

    static Intent action(String suffix) {
        return new Intent(RuntimeEnvironment.getApplication().getPackageName() + suffix);
    }

    /** Polls the condition while the main looper, background work and the app's clock run, up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The next screen the app starts. */
    static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the loading dialog of the last click has come and gone, i.e. its request is answered. */
    static void answered() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps into the field (Robolectric's activity keeps its own current focus) and types. */
    static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Clicks as a user does, over a second after the last click (the screens drop quicker clicks). */
    static void click(Activity a, int id) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        ShadowDialog.reset();
        TestSupport.tap(a.findViewById(id));
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Delivers an SMS with that text as the phone's SMS service broadcasts it. */
    static void receiveSms(String text) {
        byte[] tpdu = com.android.internal.telephony.gsm.SmsMessage
                .getDeliverPdu(null, "10690000", text, System.currentTimeMillis()).encodedMessage;
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(tpdu, 0, tpdu.length);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
    }

    /** Opens register step 1 (or password recovery) with the app's intent and waits for the captcha image. */
    static CheckActivity openCheck(Intent intent) throws Exception {
        CheckActivity check = (CheckActivity) TestSupport.open(intent);
        ImageView captcha = (ImageView) check.findViewById(R.id.imagechecknum);
        waitFor(() -> captcha.getDrawable() != null);
        return check;
    }

    /** Types the number and the captcha the image shows, and goes on. */
    static void answerCaptcha(CheckActivity check, String number) throws InterruptedException {
        type(check, R.id.number_edit, number);
        type(check, R.id.pic_num_edit, server.captchaAnswer(server.lastCaptchaId()));
        click(check, R.id.next);
    }

    /** Registers a US number through both steps, the code coming by SMS; returns step 2 once the main screen opens. */
    static Activity register(String number, String password) throws Exception {
        server.setValidateType(0);
        CheckActivity check = openCheck(action(".regist"));
        answerCaptcha(check, number);
        Activity two = TestSupport.open(next(check));
        click(two, R.id.check_btn);
        waitFor(() -> server.lastCode("+1" + number) != null);
        receiveSms("【示例科技】" + server.lastCode("+1" + number) + "，这是您的注册验证码");
        type(two, R.id.username_edt, "Li Lei");
        type(two, R.id.password_edt, password);
        click(two, R.id.regist_btn);
        assertEquals(TabMainActivity_.class.getName(), next(two).getComponent().getClassName());
        return two;
    }

    /** The app's account, or null. */
    static Account account() {
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(AccountHelper.ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    /** The uid of the user stored with the account, read as the launcher reads it. */
    static String storedUid() {
        String json = AccountManager.get(RuntimeEnvironment.getApplication()).getUserData(account(), "USER_PROXY");
        return JsonUtils.getBean(json, LoginBody.class).getUser().getUid();
    }

    static void assertNoScreenOpened(Activity from) {
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(null, shadowOf(from).getNextStartedActivity());
    }
}
