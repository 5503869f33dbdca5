/*
 * Follows a first launch with no account. The launcher intent opens WelcomeActivity, which starts
 * FirstTimeActivity, whose login button starts NewLoginActivity. Screen changes are read at once
 * with TestSupport.nextStarted, not with the polling Screens.next, and the click is a plain
 * performClick without Screens.click's wait.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.app.Activity;
import android.content.Intent;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutAccountTheLauncherEndsOnFirstTimeAndLoginOpensTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = TestSupport.open(launch);
        assertTrue(welcome instanceof WelcomeActivity);

        Activity first = TestSupport.open(TestSupport.nextStarted(welcome));
        assertTrue(first instanceof FirstTimeActivity);

        first.findViewById(R.id.login_btn).performClick();
        assertEquals(NewLoginActivity.class.getName(), TestSupport.nextStarted(first).getComponent().getClassName());
    }
}
