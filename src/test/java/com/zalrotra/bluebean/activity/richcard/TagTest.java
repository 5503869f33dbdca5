package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import static com.zalrotra.bluebean.activity.richcard.EducationTest.tap;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TagTest {
    BackendServer server;

    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
        server = com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server = BackendServer.start();
    }

    @Test
    public void personalTagsAreAddedAndSaved() throws Exception {
        String me = register("2025550197", "Ann Lee");
        login("2025550197");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalTagActivity.startJobTagActivity(host, null, 125);
        Activity tags = TestSupport.open(TestSupport.nextStarted(host));
        ViewGroup flow = tags.findViewById(R.id.id_job_tag_flowlayout);
        tap(flow.getChildAt(flow.getChildCount() - 1).findViewById(R.id.id_tag_text));
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.id_my_et)).setText("chess");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !input.isShowing());
        tap(tags.findViewById(R.id.right_top_imageView1));
        waitFor(tags::isFinishing);
        assertEquals("chess", server.richCards().card(me).getAsJsonArray("personalTags").get(0).getAsJsonObject().get("name").getAsString());
    }
}
