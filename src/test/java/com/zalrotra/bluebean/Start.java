/*
 * Test that runs the app under Robolectric: it starts BackendServer, builds the activity the
 * package's launch intent names, then follows the screens the app opens, up to ten of them. For
 * each screen it prints the activity's class and the non-empty text of every visible TextView,
 * then waits for the next activity the app or that activity starts.
 */
package com.zalrotra.bluebean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the Application from the manifest, then the activity that the
 * MAIN/LAUNCHER intent resolves to, following the screens it opens; prints each one and its texts.
 * The backend stand-in runs meanwhile. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Started before any activity is built, so requests made during setup have somewhere to
        // go.
        BackendServer.start();
        com.zalrotra.bluebean.device.PhoneContactsProvider.register(); // the phone's contacts
        // The package manager resolves the launcher activity from the manifest's MAIN/LAUNCHER
        // filter.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 10 && activity != null; i++) {
            System.out.println("Shown: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            Intent next = null;
            // Polls up to 100 times at 50 ms (about five seconds), idling the main looper each
            // time so posted work and callbacks run. It checks intents started through the
            // application first, then through the activity.
            for (int wait = 0; wait < 100 && next == null; wait++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
            // Stops when nothing was started, or when the intent names no component to build.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing beneath it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
