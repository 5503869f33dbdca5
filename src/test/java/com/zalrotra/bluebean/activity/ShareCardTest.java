package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Intent;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Send my card to a user, or join a circle or a meeting with it. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {
    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void sendingMyCardByUserIdAsksThatUser() throws Exception {
        String me = register("2025557811", "Ann Lee");
        String bob = register("2025557812", "Bob Ray");
        signIn(me, "2025557811");

        Activity send = share("uid", bob);
        send.findViewById(R.id.sendbtn).performClick();
        waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(Collections.singletonList(221), server.noticeTypes(bob));

        // Someone the server doesn't know: its reason is shown and the screen stays.
        Activity nobody = share("uid", "nobody");
        nobody.findViewById(R.id.sendbtn).performClick();
        waitFor(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!nobody.isFinishing());
    }

    /** Joining a circle or a meeting runs in CirclesTest and MeetingsTest; here the phone has no card. */
    @Test
    public void withNoCardOnThePhoneNothingIsSent() throws Exception {
        String me = register("2025557821", "Ann Lee");
        signIn(me, "2025557821");
        long now = System.currentTimeMillis();
        String expo = server.circles.addMeeting("Expo", "Hall 1", "", now + 3600000, now + 7200000, false);
        BizCardStore.entities = new ArrayList<>();
        Activity none = share("meetingid", expo);
        none.findViewById(R.id.sendbtn).performClick();
        assertTrue(!none.isFinishing());
        assertEquals(6, server.circles.meetingStatus(expo, me));
    }

    /** Logged in, with one card on the server and on the phone; its id. */
    private String signIn(String uid, String number) throws Exception {
        login(number);
        String bid = server.addCard(uid, "{\"profile\":{\"name\":{\"defaultDisplayName\":\"Ann Lee\"}}}");
        BizCardStore.entities = new ArrayList<>();
        BizCardStore.entities.add(JsonUtils.getBean("{\"id\":\"" + bid + "\",\"profile\":{\"photo\":{},\"name\":{\"defaultDisplayName\":\"Ann Lee\"}}}", BizCardProxy.class));
        return bid;
    }

    /** The card picker as its callers open it, with the target under its extra. */
    private static Activity share(String extra, String id) throws Exception {
        return TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ChangeCardByShareActivity.class).putExtra(extra, id));
    }
}
