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
import com.zalrotra.bluebean.server.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: waiting, typing, an incoming SMS, and registering through the screens. */
final class Screens {
    static final BackendServer server = BackendServer.start();

    private Screens() {
    }

    static String pkg() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    /** Polls the condition while the main looper, background work and the app's clock run, up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // frames only as the clock moves: the loading dialog's bean spins for ever
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Taps into the field (Robolectric's activity keeps its own current focus) and types. */
    static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Clicks as a user does, a moment after the last click (the screens drop clicks within a second). */
    static void click(Activity a, int id) {
        ShadowChoreographer.setPaused(true);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
    }

    /** Delivers an SMS with that text as the phone's SMS service broadcasts it. */
    static void receiveSms(String text) {
        com.android.internal.telephony.gsm.SmsMessage.SubmitPdu p =
                com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, "10690000", text, System.currentTimeMillis());
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(p.encodedMessage, 0, p.encodedMessage.length);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the app starts, while the app's clock runs. */
    static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens register step 1 as FirstTimeActivity does and waits for the captcha image. */
    static CheckActivity openCheck(String action) throws Exception {
        CheckActivity check = (CheckActivity) TestSupport.open(new Intent(pkg() + action));
        ImageView captcha = (ImageView) check.findViewById(R.id.imagechecknum);
        waitFor(() -> captcha.getDrawable() != null);
        return check;
    }

    /** The stored account of the app, or null. */
    static Account account() {
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(AccountHelper.ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }
}
