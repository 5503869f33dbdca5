/*
 * Tests how the exchange screen drives location updates, using Robolectric with the choreographer
 * paused so that frames run only when frame() is called. The test finds the minute-long location
 * service among the services the screen starts and builds it from that intent. It then checks that
 * both the GPS start and the "on" broadcast queue the one-fix service, and that a connectivity
 * change with no network queues nothing. Finally it checks that the one-fix service ignores a 60 m
 * fix, stops after a 10 m one and saves that fix. The application's started-service queue and the
 * shadow LocationManager carry state between the steps.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrotra.bluebean.activity.exchange.services.OnceService;
import com.zalrotra.bluebean.activity.exchange.services.OneMinService;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static com.zalrotra.bluebean.activity.exchange.ExchangeTest.frame;
import static com.zalrotra.bluebean.activity.exchange.ExchangeTest.located;
import static com.zalrotra.bluebean.activity.exchange.ExchangeTest.loginOnDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exchange screen keeps GPS on a minute; a GPS start or the "on" broadcast takes one good fix. */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {

    @Before
    public void pauseFrames() {
        // Paused frames make each UI step wait for an explicit frame(), so every assertion below
        // sees exactly the work its own frame ran.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void theExchangeScreenStartsTheGpsRefreshAndAGoodFixIsSaved() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        loginOnDevice("2025557831", "Ann Lee", "card7831");
        located(true);
        ActivityController<ExchangeActivity> exchange = Robolectric.buildActivity(ExchangeActivity.class, new Intent(app, ExchangeActivity.class)).setup();
        Intent started;
        // The loop body is empty because the condition does the work: each call pops one started
        // intent, and intents for other services are dropped until the minute service's intent
        // comes up. If the queue runs out first, started is null and the assertion below fails.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(OneMinService.class.getName())) {
        }
        assertTrue(started != null);

        // The minute's service: GPS starting, or the "on" broadcast, asks for one fix.
        OneMinService minute = Robolectric.buildService(OneMinService.class, started).create().get();
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.simulateGnssStatusStarted();
        frame();
        // getNextStartedService removes the intent it returns, so this assertion and the next each
        // consume one fresh start.
        assertEquals(OnceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent("com.zalrotra.bluebean.controller.exchange.receivers.on"));
        frame();
        assertEquals(OnceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A connectivity change with no network up does nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frame();
        // Null here means no service of any kind was started after the connectivity broadcast.
        assertNull(shadowOf(app).getNextStartedService());

        // The one-fix service keeps the first GPS fix under 20 m and stops (the screen has left).
        exchange.pause().stop();
        OnceService once = Robolectric.buildService(OnceService.class).create().get();
        waitForGpsListeners(lm, 2); // the minute's and this one's
        lm.simulateLocation(fix(31.3, 121.5, 60));
        frame();
        // The 60 m fix is above the 20 m limit, so the service must still be running.
        assertTrue(!shadowOf(once).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // fixes come 6 s apart at most
        lm.simulateLocation(fix(31.2, 121.4, 10));
        frame();
        assertTrue(shadowOf(once).isStoppedBySelf());
        // The saved accuracy is the 10 m of the second fix, which shows that the rejected 60 m fix
        // never reached storage.
        assertEquals(10, ExchangeLocationHelper.getLocationInSP(app).getAccuracy(), 0.01);
        // The minute service was built outside a controller lifecycle, so it is destroyed by a
        // direct call.
        minute.onDestroy();
    }

    /**
     * Polls up to 600 times, 50 ms apart (about 30 s), until n GPS requests are registered. On
     * timeout it returns quietly and leaves the failure to the assertions that follow.
     */
    private static void waitForGpsListeners(ShadowLocationManager lm, int n) throws InterruptedException {
        for (int i = 0; i < 600 && lm.getLocationRequests(LocationManager.GPS_PROVIDER).size() < n; i++) Thread.sleep(50);
    }

    /**
     * The fix carries both the current wall-clock time and the current elapsed-realtime time, the
     * two timestamps a Location holds.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
