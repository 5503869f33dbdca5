package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.Contact.SuperRichcardActivity_;
import com.zalrotra.bluebean.activity.exchange.ExchangeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HNoticeActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(HNoticeActivity.class, intent).setup().get();
    }

    /** Row i of the list, laid out as shown. */
    private static View row(HNoticeActivity notices, int i) {
        ListView list = (ListView) notices.findViewById(R.id.message_xlistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(i + list.getHeaderViewsCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aConnectionRequestShowsAndAcceptingItConnectsTheTwo() throws Exception {
        final User alice = new User("Alice").signIn();
        User bob = new User("Bob");
        bob.send("POST", "/contacts/MBReqToConnectByUId/" + alice.uid, "{\"myBizCardIdStr\":\"" + bob.bid + "\"}");

        final HNoticeActivity notices = open(3);
        User.until(() -> notices.findViewById(R.id.message_xlistview) != null && ((ListView) notices.findViewById(R.id.message_xlistview)).getAdapter().getCount() > 0);
        View row = row(notices, 0);
        assertEquals("Connection request", text(row, R.id.message_title_text));
        assertEquals("Bob wants to connect with you", text(row, R.id.my_card_name_textView1));
        assertEquals("Accept", text(row, R.id.message_item_agree_btn));

        // the sender: the contact screen, loaded from the notification
        row.findViewById(R.id.my_card_imageView1).performClick();
        Intent sender = TestSupport.nextStarted(notices);
        System.err.println("DBG toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("zalrotra") || st.contains("httpclient")) System.err.println("DBG thread " + e.getKey().getName() + " " + st.replace(", ", "\n   "));
        }
        assertEquals(SuperRichcardActivity_.class.getName(), sender.getComponent().getClassName());
        assertTrue(sender.getStringExtra("url").startsWith("timelines/MBGetSenderByItemId/"));

        // the row: the card the request came with
        ListView list = (ListView) notices.findViewById(R.id.message_xlistview);
        list.performItemClick(row, 0, 0);
        Intent card = TestSupport.nextStarted(notices);
        assertEquals(ExchangeDetailActivity.class.getName(), card.getComponent().getClassName());
        Activity detail = TestSupport.open(card);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.biz_name)).getText().toString());

        row(notices, 0).findViewById(R.id.message_item_agree_btn).performClick();
        User.until(() -> list.getAdapter().getCount() == 0);
        assertTrue(User.server.connected(alice.uid, bob.uid));
        assertEquals(Collections.singletonList(211), User.server.noticeTypes(bob.uid));
        assertEquals(Collections.emptyList(), User.server.noticeTypes(alice.uid));
    }
}
