/*
 * Checks adding, editing and deleting education entries on the logged-in user's rich card, going
 * from the card tab through the entry list to the add and edit screens and comparing with the test
 * server's card JSON. cardTab, pickRange and edit also serve the other rich card tests. cardTab
 * waits until the card is in the local database and the fetch is answered, so taps on the tab find
 * the card loaded. Results of the add and edit screens are delivered by hand before the next step
 * reads them.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.cache.document.RichCardDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotra.bluebean.TestSupport.tap;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EducationTest {
    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void educationEntriesAreAddedEditedAndDeleted() throws Exception {
        String me = register("2025550190", "Ann Lee");
        login("2025550190");
        TabMainActivity main = cardTab(me).get();
        tap(main.findViewById(R.id.rich_edu));
        Intent toList = TestSupport.nextStarted(main);
        Activity list = TestSupport.open(toList);
        tap(list.findViewById(R.id.right_top_imageView2));
        Intent toAdd = TestSupport.nextStarted(list);
        Activity add = TestSupport.open(toAdd);

        // No time range picked: refused. Then a range, but no school name.
        tap(add.findViewById(R.id.right_top_imageView1));
        assertEquals(add.getString(R.string.wrong_duration), ShadowToast.getTextOfLatestToast());
        pickRange(add);
        tap(add.findViewById(R.id.right_top_imageView1));
        assertEquals(add.getString(R.string.no_empty_eduexp), ShadowToast.getTextOfLatestToast());

        // item1 and item2 are the school and major rows, as the server fields checked below show.
        edit(add, R.id.item1, "Hill College");
        edit(add, R.id.item2, "Maths");
        tap(add.findViewById(R.id.right_top_imageView1));
        waitFor(add::isFinishing);
        assertEquals("Hill College", entries(me).get(0).getAsJsonObject().get("school").getAsString());

        // Back on the list, then on the tab, which fetches my rich card again: the list opens with the entry.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitFor(() -> RichCardDao.getRichProxy(main.getDatabase(), me).getEducationExperiences().size() == 1);
        waitFor(TestSupport::answered); // the tab holds the card it fetched
        tap(main.findViewById(R.id.rich_edu));
        list = TestSupport.open(TestSupport.nextStarted(main));
        ListView rows = list.findViewById(R.id.listview);
        // The reopened list is built from the fetched card, so it shows one row for the saved
        // entry.
        assertEquals(1, rows.getAdapter().getCount());

        // Its row edits it.
        TestSupport.tapRow(rows, 0);
        Intent toEdit = TestSupport.nextStarted(list);
        Activity edit = TestSupport.open(toEdit);
        edit(edit, R.id.item2, "Physics");
        tap(edit.findViewById(R.id.right_top_imageView1));
        waitFor(edit::isFinishing);
        // Still one entry on the server, so saving from the editor replaced the entry instead of
        // adding one.
        assertEquals(1, entries(me).size());
        assertEquals("Physics", entries(me).get(0).getAsJsonObject().get("major").getAsString());

        // A long press deletes it.
        shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The long press opens a confirmation dialog whose positive button deletes the entry on
        // the server.
        TestSupport.longPress(TestSupport.row(rows, 0));
        assertNull(shadowOf(list).getNextStartedActivity()); // and not the editor too
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> entries(me).size() == 0);
    }

    /** The main screen on its card tab, once my rich card has come and the tab holds it. */
    static ActivityController<TabMainActivity_> cardTab(String uid) throws Exception {
        // TOFRAGMENT set to TAB_CARD opens the card tab; the controller is returned, and callers
        // here take its activity with get.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity_.class).putExtra("TOFRAGMENT", TabMainActivity.TAB_CARD);
        ActivityController<TabMainActivity_> tab = Robolectric.buildActivity(TabMainActivity_.class, intent).setup();
        // Polls the local database until the user's card is stored, then waits for TestSupport's
        // answered check.
        waitFor(() -> RichCardDao.getRichProxy(tab.get().getDatabase(), uid) != null);
        waitFor(TestSupport::answered);
        return tab;
    }

    /** Picks September 2010 to June 2014 in the entry's time range dialog. */
    static void pickRange(Activity add) throws Exception {
        // item3 opens the range dialog, which has a start picker and an end picker.
        tap(add.findViewById(R.id.item3));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker_start)).updateDate(2010, 8, 1);
        ((DatePicker) picker.findViewById(R.id.date_picker_end)).updateDate(2014, 5, 1);
        // DatePicker months are zero-based, so the month arguments 8 and 5 above are the ninth and
        // sixth months; confirming closes the dialog, which the wait checks.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /**
     * Each item is a row layout whose text field has a shared id, so the row id selects the field.
     */
    static void edit(Activity a, int item, String text) {
        ((EditText) a.findViewById(item).findViewById(R.id.id_model_line_beforeiv_tx)).setText(text);
    }

    JsonArray entries(String uid) {
        // Reads the server's current card on each call, so every assertion sees the latest state.
        return server.richCards().card(uid).getAsJsonArray("educationExperiences");
    }
}
