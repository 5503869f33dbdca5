/*
 * Checks that a personal tag and a job tag typed on the rich card tag screens reach the server's
 * card. Both screens are opened from the card tab and driven by addAndSave, which relies on both
 * screens using the same flow layout id and on the last tag in it being the add tag.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import static com.zalrotra.bluebean.TestSupport.tap;
import static com.zalrotra.bluebean.activity.richcard.EducationTest.cardTab;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TagTest {
    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void personalAndJobTagsAreAddedAndSaved() throws Exception {
        String me = register("2025550197", "Ann Lee");
        login("2025550197");
        TabMainActivity main = cardTab(me).get();
        tap(main.findViewById(R.id.rich_personal_tags));
        addAndSave(TestSupport.open(TestSupport.nextStarted(main)), "chess");
        // get(0) is the typed tag only if the newly registered card starts with no personal tags;
        // the job tag check below rests on the same assumption.
        assertEquals("chess", server.richCards().card(me).getAsJsonArray("personalTags").get(0).getAsJsonObject().get("name").getAsString());

        tap(main.findViewById(R.id.rich_job_tags));
        addAndSave(TestSupport.open(TestSupport.nextStarted(main)), "welding");
        assertEquals("welding", server.richCards().card(me).getAsJsonArray("careerTags").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** Taps the add tag, types the name in its dialog, then saves. */
    static void addAndSave(Activity tags, String name) throws Exception {
        ViewGroup flow = tags.findViewById(R.id.id_job_tag_flowlayout);
        // The last child of the flow layout is the add tag, and tapping its text opens the name
        // dialog.
        tap(flow.getChildAt(flow.getChildCount() - 1).findViewById(R.id.id_tag_text));
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.id_my_et)).setText(name);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog must be closed before saving; the screen finishing after the save marks the
        // tags as sent.
        waitFor(() -> !input.isShowing());
        tap(tags.findViewById(R.id.right_top_imageView1));
        waitFor(tags::isFinishing);
    }
}
