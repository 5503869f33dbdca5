/*
 * Robolectric tests of the notification lists. HNoticeActivity opens with a type extra and shows
 * the server's notifications of that type. Each test makes notices by sending requests as other
 * users, then taps rows and buttons and checks both the list and the server's remaining notice
 * types. The helpers share one list view: row skips the header count, rows subtracts headers and
 * footers, and shows waits for both the count and the first row's text, because a cached list may
 * appear first. Saving to the phone is checked through the content provider operations that the
 * shadow resolver records.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.Contact.SuperRichcardActivity_;
import com.zalrotra.bluebean.activity.exchange.ExchangeDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** Frames only when the clock moves: the loading tip's animation restarts itself forever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The notification list of that type, as the main screen's menu opens it. */
    private static HNoticeActivity open(int type) {
        // The type extra picks which notifications the screen asks for; the tests use 3, 1 and 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HNoticeActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(HNoticeActivity.class, intent).setup().get();
    }

    /** Row i of the list below its headers, as the list has drawn it. */
    private static View row(HNoticeActivity notices, int i) {
        ListView list = (ListView) notices.findViewById(R.id.message_xlistview);
        // Adapter positions count the headers too, so i is shifted past them.
        return TestSupport.row(list, i + list.getHeaderViewsCount());
    }

    /** Waits until the list holds n rows, the first one saying that (a cached list shows first). */
    private static ListView shows(HNoticeActivity notices, int n, String first) throws Exception {
        ListView list = (ListView) notices.findViewById(R.id.message_xlistview);
        // Both conditions must hold, because a stale cached list could match on the count alone.
        User.until(() -> rows(list) == n && text(row(notices, 0), R.id.my_card_name_textView1).equals(first));
        return list;
    }

    /** The list's rows, less its headers and footers (the load-more bar). */
    private static int rows(ListView list) {
        // With one header and one footer, an adapter count of 3 gives 1 row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aConnectionRequestShowsAndAcceptingItConnectsTheTwo() throws Exception {
        User alice = new User("Alice").signIn();
        User bob = new User("Bob");
        // Bob sends a request to Alice's user id with his card id, which gives her a notification.
        bob.send("POST", "/contacts/MBReqToConnectByUId/" + alice.uid, "{\"myBizCardIdStr\":\"" + bob.bid + "\"}");

        HNoticeActivity notices = open(3);
        // Type 3 holds contact requests and changes.
        ListView list = shows(notices, 1, "Bob wants to connect with you");
        View row = row(notices, 0);
        assertEquals("Connection request", text(row, R.id.message_title_text));
        assertEquals("Accept", text(row, R.id.message_item_agree_btn));

        // the sender: the contact screen, loaded from the notification
        row.findViewById(R.id.my_card_imageView1).performClick();
        // User.started returns the intent that the tap started.
        Intent sender = User.started(notices);
        assertEquals(SuperRichcardActivity_.class.getName(), sender.getComponent().getClassName());
        // The sender screen gets only a url built from the notification, and it loads the sender
        // from there.
        assertTrue(sender.getStringExtra("url").startsWith("timelines/MBGetSenderByItemId/"));

        // the row: the card the request came with
        TestSupport.tapRow(list, list.getHeaderViewsCount());
        Intent card = User.started(notices);
        assertEquals(ExchangeDetailActivity.class.getName(), card.getComponent().getClassName());
        Activity detail = TestSupport.open(card);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.biz_name)).getText().toString());

        // Accepting removes the row, connects the two users and leaves Bob a notice of type 211,
        // while Alice has none left.
        row(notices, 0).findViewById(R.id.message_item_agree_btn).performClick();
        User.until(() -> rows(list) == 0);
        assertTrue(User.server.connected(alice.uid, bob.uid));
        assertEquals(Collections.singletonList(211), User.server.noticeTypes(bob.uid));
        assertEquals(Collections.emptyList(), User.server.noticeTypes(alice.uid));
    }

    @Test
    public void rejectAndDeleteNotifications() throws Exception {
        User alice = new User("Alice").signIn();
        User bob = new User("Bob");
        User carol = new User("Carol");
        bob.send("POST", "/contacts/MBReqToConnectByUId/" + alice.uid, "{\"myBizCardIdStr\":\"" + bob.bid + "\"}");
        // Carol's request goes by Alice's card id, and it shows as a card exchange rather than a
        // connection.
        carol.send("POST", "/contacts/MBReqToConnectByBId/" + alice.bid, "{\"myBizCardIdStr\":\"" + carol.bid + "\"}");

        HNoticeActivity notices = open(3);
        // Carol's row comes first, although her request was sent second.
        ListView list = shows(notices, 2, "Carol sent you a card and asks for yours");
        View carols = row(notices, 0);
        assertEquals("Card exchange request", text(carols, R.id.message_title_text));
        assertEquals("Exchange", text(carols, R.id.message_item_agree_btn));
        // Exchange opens ChangeCardByShareActivity, and both notices remain on the server for now.
        carols.findViewById(R.id.message_item_agree_btn).performClick();
        Intent exchange = User.started(notices);
        assertEquals(ChangeCardByShareActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals(2, User.server.noticeTypes(alice.uid).size());

        // Rejecting Bob's request (row 1) deletes his notice without connecting the two; Carol's
        // type 201 remains.
        row(notices, 1).findViewById(R.id.message_item_lose_btn).performClick();
        User.until(() -> rows(list) == 1);
        assertEquals(Collections.singletonList(201), User.server.noticeTypes(alice.uid));
        assertFalse(User.server.connected(alice.uid, bob.uid));

        // A long press opens a menu whose first item deletes the notice.
        row(notices, 0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.tapRow(menu.getListView(), 0);
        User.until(() -> rows(list) == 0);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), User.server.noticeTypes(alice.uid));
    }

    @Test
    public void aContactsChangedCardShowsAndIsSavedToThePhone() throws Exception {
        User alice = new User("Alice").signIn();
        User bob = new User("Bob");
        // Connecting them first makes Bob one of Alice's contacts, so his card change reaches her.
        User.server.box().connect(alice.uid, bob.uid);
        // toMod renames Bob's own card to Bobby.
        bob.send("POST", "/bizcards/MBDeltaSyn", "{\"toMod\":[{\"id\":\"" + bob.bid
                + "\",\"profile\":{\"name\":{\"defaultDisplayName\":\"Bobby\"}}}],\"lastUpdateTime\":0}");

        HNoticeActivity notices = open(3);
        ListView list = shows(notices, 1, "Bobby changed the card");
        assertEquals("Card updated", text(row(notices, 0), R.id.message_title_text));
        TestSupport.tap(row(notices, 0).findViewById(R.id.message_item_agree_btn));
        User.until(() -> rows(list) == 0);
        // The recorded batch for the contacts authority is checked only for the new name.
        assertTrue(shadowOf(notices.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString().contains("Bobby"));
        assertEquals(Collections.emptyList(), User.server.noticeTypes(alice.uid));
    }

    @Test
    public void circleAndMeetingNewsShowInTheirLists() throws Exception {
        User alice = new User("Alice").signIn();
        User bob = new User("Bob");
        // The circle's data is URL-encoded into the jsonData query parameter.
        alice.send("POST", "/circles/MBAddCircle?jsonData=" + Uri.encode("{\"meetingName\":\"Hikers\"}"), null);
        bob.send("POST", "/circles/MBRequestToJoin/" + User.server.circles.circleId("Hikers") + "/" + bob.bid, null);
        // 86400000 ms is one day, so the meeting runs from one to two days from now.
        long day = 86400000L, now = System.currentTimeMillis();
        String expo = User.server.circles.addMeeting("Expo", "Hall 1", "Cards", now + day, now + 2 * day, false);
        // The intro page is the url that the meeting row must open.
        User.server.circles.setIntroPage(expo, "https://www.example.com/expo");
        // Alice joins the meeting, and its answer becomes her notice.
        alice.send("POST", "/meetings/MBRequestToJoinMeetingByBId/" + expo + "/" + alice.bid, null);

        HNoticeActivity circles = open(1);
        shows(circles, 1, "Bob joined your circle Hikers");
        assertEquals("New circle member", text(row(circles, 0), R.id.message_title_text));
        // The meeting's answer links to its web page, which the row opens.
        HNoticeActivity meetings = open(0);
        ListView list = shows(meetings, 1, "You joined Expo");
        TestSupport.tapRow(list, list.getHeaderViewsCount());
        Intent web = User.started(meetings);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/expo", web.getStringExtra("url"));
    }

    @Test
    public void theConnectedCardIsSavedToThePhoneFromItsRowOrItsDetail() throws Exception {
        User bob = new User("Bob");
        // Alice and Carol each receive Bob's request and accept it through the API, in that order.
        for (User other : Arrays.asList(new User("Alice"), new User("Carol"))) {
            bob.send("POST", "/contacts/MBReqToConnectByUId/" + other.uid, "{\"myBizCardIdStr\":\"" + bob.bid + "\"}");
            // The request's item id is read from the first result of the user's notification list.
            String itemId = new JSONObject(other.send("GET", "/users/MBGetNotificationsByType/-1/20/3", null))
                    .getJSONArray("result").getJSONObject(0).getString("itemId");
            other.send("POST", "/timelines/MBAcceptRequest/" + itemId, "{\"bizCardId\":\"" + other.bid + "\"}");
        }
        // Bob signs in only after both have accepted, so his list loads with both notices.
        bob.signIn();
        HNoticeActivity notices = open(3);
        ListView list = shows(notices, 2, "Carol accepted your request");
        assertEquals("New connection", text(row(notices, 0), R.id.message_title_text));

        // Save on the row: written to the phone's contacts, the notification goes
        row(notices, 0).findViewById(R.id.message_item_agree_btn).performClick();
        // One row remains, and the server drops the saved notice as well.
        User.until(() -> rows(list) == 1);
        assertEquals(1, User.server.noticeTypes(bob.uid).size());
        ShadowContentResolver phone = shadowOf(notices.getContentResolver());
        // A non-empty operation list shows that the save wrote to the phone's contacts.
        assertFalse(phone.getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());

        // the row: the card's detail, and Save there
        TestSupport.tapRow(list, list.getHeaderViewsCount());
        Intent card = User.started(notices);
        assertEquals(NotificationDetailActivity.class.getName(), card.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class, card).setup().get();
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.biz_name)).getText().toString());
        Button save = (Button) detail.findViewById(R.id.agree_to_exchange);
        assertEquals("Save", save.getText().toString());
        save.performClick();
        User.until(detail::isFinishing);
        // Saving from the detail screen finishes it with RESULT_OK and deletes the last notice on
        // the server.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(Collections.emptyList(), User.server.noticeTypes(bob.uid));
        // Delivering that result to the list removes the row, leaving none.
        shadowOf(notices).receiveResult(card, Activity.RESULT_OK, null);
        assertEquals(0, rows(list));
    }
}
