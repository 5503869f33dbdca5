/*
 * Robolectric test of a contact's card history. The contact first makes a card and then changes it
 * through the sync endpoint, using raw HTTP posts with that contact's own login token. The other
 * user then logs in in the app and opens ContactEventActivity for the contact. That screen must
 * list both events newest first, and each must open CardDetailActivity with the card as it was at
 * that event. token, send and post build those requests on TestSupport.request, and openCard and
 * text read what the opened screens show.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.CardDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.HttpURLConnection;
import java.time.Duration;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardHistoryTest {
    /**
     * Paused frames keep drawing tied to the looper clock.
     */
    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void aContactWhoChangedTheirCardShowsTheOldAndTheNewCard() throws Exception {
        String me = register("2025559011", "Ann Lee");
        String bob = register("2025559012", "Bob Ray");
        // Connecting the two users puts the contact in the viewer's box, so the viewer is allowed
        // to see the contact's card events.
        server.box().connect(me, bob);
        // Bob makes a card, then changes his title, as his app syncs it.
        String token = token("2025559012");
        // Both syncs use the same card id c1, so the second one modifies the card the first
        // created rather than adding another. Only the job title, filled in through %s, changes.
        String card = "{\"id\":\"c1\",\"profile\":{\"name\":{\"defaultDisplayName\":\"Bob Ray\"},\"job\":{\"title\":\"%s\"}}}";
        send(token, "{\"toAdd\":[" + String.format(card, "Welder") + "],\"toMod\":[],\"toDel\":[],\"lastUpdateTime\":0}");
        // The same card goes in toMod this time; the server should record it as a change event,
        // not a second creation.
        send(token, "{\"toAdd\":[],\"toMod\":[" + String.format(card, "Painter") + "],\"toDel\":[],\"lastUpdateTime\":0}");
        // The HTTP logins above only got tokens for the contact. This login sets the app's own
        // session to the viewer.
        login("2025559011");

        // The contact's events screen (as the rich card's events button opens it), newest first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactEventActivity.class).putExtra("uid", bob);
        Activity events = TestSupport.open(intent);
        ListView list = events.findViewById(R.id.thelistview);
        // Exactly two events, one for making the card and one for changing it, with row 0 being
        // the newest.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Changed the card", text(row(list, 0), R.id.my_card_update_textView1));
        assertEquals("Made a card", text(row(list, 1), R.id.my_card_update_textView1));
        assertEquals("Painter", openCard(events, list, 0));
        assertEquals("Welder", openCard(events, list, 1));
        // Opened again, the old card comes from the history cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tapRow(list, 1);
        Intent cached = shadowOf(events).getNextStartedActivity();
        // The repeated open is marked with the "old" extra, and its card still shows the first job
        // title.
        assertTrue(cached.getBooleanExtra("old", false));
        assertEquals("Welder", text(TestSupport.open(cached), R.id.biz_custom_text1));
    }

    /** Taps the row; the job line of the card it opens. */
    static String openCard(Activity events, ListView list, int i) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the adapter takes one tap at a time, for half a second
        tapRow(list, i);
        // The card screen is started after the tap is handled, so the test polls until an intent
        // is pending before taking it.
        waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        Intent shown = shadowOf(events).getNextStartedActivity();
        // Checking the component makes sure each row opens the card detail screen and not some
        // other activity.
        assertEquals(CardDetailActivity.class.getName(), shown.getComponent().getClassName());
        return text(TestSupport.open(shown), R.id.biz_custom_text1);
    }

    static String text(Object from, int id) {
        // Accepts an Activity or a View, since the tests read text from both opened screens and
        // list rows.
        return ((TextView) (from instanceof Activity ? ((Activity) from).findViewById(id) : ((android.view.View) from).findViewById(id))).getText().toString();
    }

    /** Logs in as the user through the stand-in; the token. */
    static String token(String number) throws Exception {
        // Login body with a country code, a mobile number, an empty email and a fixed password, as
        // the registered test users use.
        HttpURLConnection c = post("/mybiz/users/MBLogin", null, "{\"mobileNumber\":{\"alpha2Code\":\"us\",\"countryCode\":\"1\","
                + "\"mobileNumber\":\"" + number + "\"},\"email\":\"\",\"password\":\"secret7\"}");
        // Reading the stream makes the request complete before its headers are read. The session
        // token comes back in the "token" response header.
        c.getInputStream().close();
        return c.getHeaderField("token");
    }

    static void send(String token, String delta) throws Exception {
        // Opening and closing the response stream sends the request and waits for it.
        // HttpURLConnection throws an IOException there on an error status, so a failed sync fails
        // the test.
        post("/mybiz/bizcards/MBDeltaSyn", token, delta).getInputStream().close();
    }

    static HttpURLConnection post(String path, String token, String json) throws Exception {
        // Every request in this file posts JSON, with the token passed through when there is one.
        return TestSupport.request("POST", path, token, "application/json", json);
    }
}
