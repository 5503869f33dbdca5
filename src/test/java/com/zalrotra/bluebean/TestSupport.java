package com.zalrotra.bluebean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.utils.ThrottledClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the app's next screen, opening it as the system would, and
 * requests to the backend stand-in as another phone would send them; taps the app takes however
 * soon after the one before, on views and rows a user can see.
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
        shown(v);
        if (!v.isEnabled()) throw new AssertionError("not enabled: " + v);
        clearClickGuards();
        v.performClick();
    }

    /** Presses a view as a finger does to long-press it: down, held past the long-press time, then up. */
    public static void longPress(View v) {
        shown(v);
        clearClickGuards();
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row that the list has drawn at that position, scrolled to as a user would scroll, once
     * it shows: frames run (up to a second) while the list lays out or a layer slides in. A row
     * that is not drawn, or that nothing of shows on the screen (a list laid out 0 px tall), is no
     * row a user can see.
     */
    public static View row(AdapterView<?> list, int position) {
        View row = null;
        for (int frame = 0; frame < 50; frame++) {
            if (list.isLayoutRequested()) {
                // A layout asked for during a layout pass waits for the window's next traversal,
                // which a phone's next drawn frame brings; nothing draws here, so it is asked for.
                list.getRootView().requestLayout();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row == null) {
                list.setSelection(position);
            } else if (!list.isLayoutRequested() && row.getGlobalVisibleRect(new Rect())) {
                break;
            }
        }
        if (row == null || !row.getGlobalVisibleRect(new Rect())) throw new AssertionError("row " + position + " not drawn in " + list);
        shown(row);
        return row;
    }

    /** Taps the row a list has drawn: the row's own click listener, or else the list's item click. */
    public static void tapRow(AdapterView<?> list, int position) {
        View row = row(list, position);
        if (row.hasOnClickListeners()) {
            tap(row);
        } else {
            clearClickGuards();
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    /**
     * Taps the row the list has drawn with that text in it, once the list shows it (waiting up to
     * fifteen seconds for the answers that fill it).
     */
    public static void tapRow(AdapterView<?> list, String text) throws InterruptedException {
        for (int i = 0; i < 300 && positionOf(list, text) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        if (positionOf(list, text) < 0) throw new AssertionError("no row shows " + text + " in " + list);
        tapRow(list, positionOf(list, text));
    }

    /** The position of the row that the list has drawn with that text in it, or -1. */
    private static int positionOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void clearClickGuards() {
        ReflectionHelpers.setStaticField(AppContext.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ThrottledClickListener.class, "lastClickTime", 0L);
    }

    private static void shown(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) throw new AssertionError("not shown: " + v);
        }
    }

    /**
     * Whether every request the app has sent is answered and shown. Each thread of the app's
     * request pools waits for work: HttpManager makes a pool with the default thread names for each
     * request, AndroidAnnotations' background tasks run on BackgroundExecutor's; a thread runs its
     * task and then waits in getTask (a thread just started has not reached it either). The answers
     * are then handled and drawn, so the views on screen are bound to what the answers brought. Each
     * move of the clock draws one frame; an answer posted while a layout is due waits for that
     * frame, and its rows come with the next, so the clock moves twice.
     */
    public static boolean answered() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            if ((name.startsWith("pool-") || name.equals("BackgroundExecutor"))
                    && Arrays.stream(thread.getValue()).noneMatch(call -> call.getMethodName().equals("getTask"))) return false;
        }
        for (int frame = 0; frame < 2; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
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
