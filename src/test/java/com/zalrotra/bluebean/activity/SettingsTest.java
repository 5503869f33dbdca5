/*
 * Robolectric tests of the settings screen, each built through settings() and driven by clicking
 * its bars by view id. Screens the settings start, such as the change-password dialog and the
 * about page, are activities taken from the started intents with TestSupport.nextStarted and
 * opened with TestSupport.open. Results that need the server are awaited with User.until, which
 * idles the main looper between checks while replies arrive on other threads. Users live on the
 * static User.server shared by every test, and each new User gets its own phone number so tests do
 * not collide. The update test puts the server's newest version back to null in a finally block.
 */
package com.zalrotra.bluebean.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.welcome.FirstTimeActivity;
import com.zalrotra.bluebean.config.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings screen, as the main screen's menu opens it. */
    private static HSettinActivity settings() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        return Robolectric.buildActivity(HSettinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HSettinActivity.class)).setup().get();
    }

    /** Opens the change-password dialog from the settings and sends the three passwords. */
    private static Activity changePassword(String old, String now, String again) throws Exception {
        HSettinActivity settings = settings();
        settings.findViewById(R.id.change_bar).performClick();
        // The change-password dialog is an Activity that the settings start, so it is reached
        // through the started intent and not through a dialog shadow.
        Activity dialog = TestSupport.open(TestSupport.nextStarted(settings));
        ((EditText) dialog.findViewById(R.id.old_pwd_edit)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_pwd_edit)).setText(now);
        ((EditText) dialog.findViewById(R.id.renew_pwd_edit)).setText(again);
        // Sends the form. The mismatch case is asserted right after this returns, so that check
        // runs on the click, while the other cases wait for the server.
        dialog.findViewById(R.id.dialogRightBtn2).performClick();
        return dialog;
    }

    @Test
    public void changeThePasswordAndLogInWithTheNewOne() throws Exception {
        // Signs in with the user's own password, so the dialog's old-password field can match it.
        User user = new User("Carol").signIn();
        Activity dialog = changePassword(user.password, "better1", "better1");
        User.until(dialog::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // After the change, the preference store holds an empty string instead of a password.
        assertEquals("", new PreferenceStore(dialog.getApplicationContext()).getPassword()); // not kept in plain text
        assertEquals(0, user.login("better1").getInt("code"));
        // The old password is now refused with code -301, where a success is 0.
        assertEquals(-301, user.login(user.password).getInt("code"));
    }

    @Test
    public void aWrongOldPasswordOrNewPasswordsThatDifferChangeNothing() throws Exception {
        User user = new User("Dave").signIn();
        Activity dialog = changePassword("wrong1", "better1", "better1");
        // A wrong old password still closes the dialog, once the server's refusal arrives.
        User.until(dialog::isFinishing);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        dialog = changePassword(user.password, "better1", "better2");
        assertEquals("The new passwords differ", ShadowToast.getTextOfLatestToast());
        // Differing new passwords leave the dialog open, and the server keeps the original
        // password.
        assertFalse(dialog.isFinishing());
        assertEquals(user.password, User.server.password(user.phone));
    }

    @Test
    public void logOutRemovesTheAccountAndTheNextLaunchShowsTheFirstScreen() throws Exception {
        new User("Erin").signIn();
        HSettinActivity settings = settings();
        settings.findViewById(R.id.loginout).performClick();
        // Logging out leaves no account of the app's type, clears the token and finishes the
        // settings.
        assertEquals(0, AccountManager.get(settings).getAccountsByType(AccountHelper.ACCOUNT_TYPE).length);
        assertEquals("", settings.appPrefs.getToken());
        assertTrue(settings.isFinishing());
        Intent launch = settings.getPackageManager().getLaunchIntentForPackage(settings.getPackageName());
        // Opening the package's launch intent then starts FirstTimeActivity, since no one is
        // signed in.
        assertEquals(FirstTimeActivity.class.getName(), TestSupport.nextStarted(TestSupport.open(launch)).getComponent().getClassName());
    }

    @Test
    public void anUpdateDownloadedFromTheSettingsShowsItsProgressUntilItEnds() throws Exception {
        // Offers version 2.0 with a 20000-byte package, so the click finds an update to download.
        User.server.setNewestVersion("2.0", "Faster card exchange", new byte[20000]);
        try {
            HSettinActivity settings = settings();
            settings.findViewById(R.id.update_bar).performClick();
            User.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The alert offering the update appears once the version check answers; its positive
            // button starts the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            User.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // Once the package is fetched, an ACTION_VIEW intent is started, and the progress
            // dialog stands at 100 and is hidden.
            assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted(settings).getAction());
            assertEquals(100, progress.getProgress());
            assertFalse(progress.isShowing());
        } finally {
            // Runs even when an assertion fails, so later tests see no newer version.
            User.server.setNewestVersion(null, null, null);
        }
    }

    @Test
    public void pushSwitchSupportMailAndTheAboutScreenWithTheVersion() throws Exception {
        HSettinActivity settings = settings();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version_textView1)).getText().toString());
        settings.findViewById(R.id.switch_bar).performClick();
        // Push starts on, so the first click turns it off and the second turns it back on.
        assertFalse(settings.appPrefs.isPush());
        settings.findViewById(R.id.switch_bar).performClick();
        assertTrue(settings.appPrefs.isPush());

        settings.findViewById(R.id.support_bar).performClick();
        // Support opens a chooser, and the mail intent is wrapped in its EXTRA_INTENT extra.
        Intent mail = TestSupport.nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.findViewById(R.id.about_bar).performClick();
        Activity about = TestSupport.open(TestSupport.nextStarted(settings));
        // The about page shows the same version in its own format.
        assertEquals("BlueBean V1.0", ((TextView) about.findViewById(R.id.text_version_about)).getText().toString());
    }
}
