/*
 * Checks adding, editing and deleting work entries on the user's rich card, using cardTab,
 * pickRange and edit from EducationTest. Unlike the education test, the entry list stays open the
 * whole time: the add and edit results are handed back to it and its rows are read directly. Every
 * assertion reads the server's card afresh through entries.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotra.bluebean.TestSupport.tap;
import static com.zalrotra.bluebean.activity.richcard.EducationTest.cardTab;
import static com.zalrotra.bluebean.activity.richcard.EducationTest.edit;
import static com.zalrotra.bluebean.activity.richcard.EducationTest.pickRange;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void workEntriesAreAddedEditedAndDeleted() throws Exception {
        String me = register("2025550195", "Ann Lee");
        login("2025550195");
        TabMainActivity main = cardTab(me).get();
        tap(main.findViewById(R.id.rich_work));
        Activity list = TestSupport.open(TestSupport.nextStarted(main));
        tap(list.findViewById(R.id.right_top_imageView2));
        Intent toAdd = TestSupport.nextStarted(list);
        Activity add = TestSupport.open(toAdd);

        // No time range picked: refused. Then a range, but no company name.
        tap(add.findViewById(R.id.right_top_imageView1));
        assertEquals(add.getString(R.string.wrong_duration), ShadowToast.getTextOfLatestToast());
        pickRange(add);
        tap(add.findViewById(R.id.right_top_imageView1));
        assertEquals(add.getString(R.string.edit_work_com_not_null_tip), ShadowToast.getTextOfLatestToast());

        // item1 and item2 hold the organization and the title, which the server stores under the
        // entry's job object.
        edit(add, R.id.item1, "Acme");
        edit(add, R.id.item2, "Welder");
        tap(add.findViewById(R.id.right_top_imageView1));
        waitFor(add::isFinishing);
        assertEquals("Acme", entries(me).get(0).getAsJsonObject().get("job").getAsJsonObject().get("organization").getAsString());

        // Back on the list, the row edits it.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView rows = list.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        TestSupport.tapRow(rows, 0);
        Intent toEdit = TestSupport.nextStarted(list);
        Activity edit = TestSupport.open(toEdit);
        edit(edit, R.id.item2, "Foreman");
        tap(edit.findViewById(R.id.right_top_imageView1));
        waitFor(edit::isFinishing);
        // One entry after saving from the editor means the edit replaced the entry.
        assertEquals(1, entries(me).size());
        assertEquals("Foreman", entries(me).get(0).getAsJsonObject().get("job").getAsJsonObject().get("title").getAsString());

        // A long press deletes it.
        shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The long press opens only the delete dialog, and its positive button removes the entry
        // on the server.
        TestSupport.longPress(TestSupport.row(rows, 0));
        assertNull(shadowOf(list).getNextStartedActivity()); // and not the editor too
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> entries(me).size() == 0);
    }

    JsonArray entries(String uid) {
        // Read fresh from the server on each call.
        return server.richCards().card(uid).getAsJsonArray("workExperiences");
    }
}
