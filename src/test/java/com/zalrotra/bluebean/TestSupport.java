package com.zalrotra.bluebean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.utils.ThrottledClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the app's next screen, opening it as the system would, and
 * requests to the backend stand-in as another phone would send them; taps the app takes however
 * soon after the one before.
 */
public class TestSupport {
    /** The next activity the app starts, waiting up to thirty seconds for background work. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && from != null) {
                next = shadowOf(from).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Starts the activity the intent names, or resolves an implicit intent through the manifest. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Taps the view as a user a second after the last tap would: the app's two one-click-a-second
     * guards (AppContext.isClickTooFast, ThrottledClickListener), which read the wall clock, are
     * cleared first. A view that is not shown (it or a parent not visible) or not enabled is no
     * view a user can tap.
     */
    public static void tap(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) throw new AssertionError("not shown: " + v);
        }
        if (!v.isEnabled()) throw new AssertionError("not enabled: " + v);
        ReflectionHelpers.setStaticField(AppContext.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ThrottledClickListener.class, "lastClickTime", 0L);
        v.performClick();
    }

    /**
     * A request to the backend stand-in (every host name of the app leads to it): the session
     * token or null, and a body of that content type or none.
     */
    public static HttpURLConnection request(String method, String path, String token, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:9443" + path).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(10000);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /** The reply's body. */
    public static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
