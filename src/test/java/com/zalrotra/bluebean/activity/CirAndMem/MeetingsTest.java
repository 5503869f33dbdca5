/*
 * Robolectric tests walk a signed-in user from the events list to a meeting's detail screen and
 * through a request to join, using meetings added directly on the server's circles routes. Each
 * test adds a meeting, opens ActivityActivity, waits for its row, then checks either the join
 * outcome or how the row is laid out. askToJoin is the shared path: tap the row, take the started
 * detail screen, tap the join button, send a card from the sharing screen, and hand that screen's
 * result back to the detail screen by hand. The server, the sign-in and the row and wait helpers
 * all come from CirclesTest.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.await;
import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.next;
import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.row;
import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.server;
import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.shows;
import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.started;
import static com.zalrotra.bluebean.activity.CirAndMem.CirclesTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meetings made by the server's admin side: browse them, open one, ask to join with a card. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. Meetings start whole days after now
     * so they are always in the future when the list loads.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Before
    public void framesFollowTheClock() {
        // With the choreographer paused, frames are drawn only as the looper clock moves, so waits
        // and layout follow the test's own timing.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the meeting from the events list, asks to join with the card; the detail screen. */
    static Activity askToJoin(Activity events, String meeting) throws Exception {
        row(events, meeting).performClick();
        Activity detail = next(events);
        Button join = (Button) detail.findViewById(R.id.approve_btn);
        // The detail screen loads the meeting's state after it opens. Clicking before the button
        // is shown, enabled and labelled request_to_join would act on a screen that hasn't yet
        // decided what the button does.
        await(() -> join.isShown() && join.isEnabled() && join.getText().toString().equals(detail.getString(R.string.request_to_join)));
        join.performClick();
        // The intent the detail screen started for choosing a card; the same intent must be given
        // to receiveResult below so the result matches this request.
        Intent request = started(detail);
        Activity share = TestSupport.open(request);
        share.findViewById(R.id.sendbtn).performClick();
        // Tapping send finishes the sharing screen. Its result code and data are only final once
        // it is finishing.
        await(share::isFinishing);
        // The two screens were opened separately, so the sharing screen's result is passed back to
        // the detail screen explicitly, as the platform would on return.
        shadowOf(detail).receiveResult(request, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        return detail;
    }

    @Test
    public void browseMeetingsOpenOneAndJoin() throws Exception {
        String dan = signIn("+8613800000031", "Dan");
        long now = System.currentTimeMillis();
        // Arguments in order: name, place, description, start one day out, end two days out, and
        // false for a meeting that needs no approval.
        String expo = server.circles.addMeeting("Card Expo", "Hall 3", "Bring your cards", now + DAY, now + 2 * DAY, false);
        Activity events = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class));
        await(shows(events, "Card Expo", "Hall 3"));

        Activity detail = askToJoin(events, "Card Expo");
        // For a meeting without approval, the server holds status 1 for this user straight after
        // the request; the approval test below expects 0 instead.
        assertEquals(1, server.circles.meetingStatus(expo, dan));
        View join = detail.findViewById(R.id.approve_btn);
        // The member tab is looked up inside the fly_tab container, because the assertions need
        // that particular tab view.
        View members = detail.findViewById(R.id.fly_tab).findViewById(R.id.member_tab);
        assertFalse(join.isShown());
        assertEquals(View.VISIBLE, members.getVisibility());
        members.performClick();
        // After joining, the member list on the detail screen includes the user who just joined.
        await(shows(detail, "Dan"));
    }

    @Test
    public void aMeetingWithoutAPlaceShowsItsTimeAndNoLocationLine() throws Exception {
        signIn("+8613800000033", "Fay");
        long now = System.currentTimeMillis();
        // The place is an empty string, which is the case this test covers.
        server.circles.addMeeting("Open Day", "", "Place to come", now + 5 * DAY, now + 6 * DAY, false);
        Activity events = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class));
        await(shows(events, "Open Day"));
        View card = row(events, "Open Day");
        assertTrue(card.findViewById(R.id.card_time_text).isShown());
        // With no place, the time line still shows but the address line is hidden rather than left
        // empty.
        assertFalse(card.findViewById(R.id.card_address_text).isShown());
    }

    @Test
    public void aMeetingNeedingApprovalCannotBeAskedTwice() throws Exception {
        String eve = signIn("+8613800000032", "Eve");
        long now = System.currentTimeMillis();
        // The final true marks this meeting as needing approval.
        String gala = server.circles.addMeeting("Gala", "Hall 9", "By approval", now + 3 * DAY, now + 4 * DAY, true);
        Activity events = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class));
        await(shows(events, "Gala"));

        Activity detail = askToJoin(events, "Gala");
        // The request is recorded with status 0 while it waits for approval, unlike the 1 of an
        // open meeting.
        assertEquals(0, server.circles.meetingStatus(gala, eve));
        Button join = (Button) detail.findViewById(R.id.approve_btn);
        assertFalse(join.isEnabled());
        assertEquals(detail.getString(R.string.requested_wait_for_commit), join.getText().toString());

        // A new detail screen built from a copy of the first one's intent must reach the same
        // blocked state on its own. It shows a different label, requested_unlimited, but the
        // button stays disabled.
        Activity again = TestSupport.open(new Intent(detail.getIntent()));
        Button joinAgain = (Button) again.findViewById(R.id.approve_btn);
        await(() -> joinAgain.getText().toString().equals(again.getString(R.string.requested_unlimited)));
        assertTrue(joinAgain.isShown());
        assertFalse(joinAgain.isEnabled());
    }
}
