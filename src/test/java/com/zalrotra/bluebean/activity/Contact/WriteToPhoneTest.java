/*
 * Robolectric tests of writing a contact's card into the phone's contacts, and of how the pinyin
 * sort orders phone contacts that share a name. The first test signs Ann in through the box
 * helpers and opens the card screen of her only connection. It then writes that card twice: once
 * into an empty contact store, and again after a note has been inserted straight into the contacts
 * provider. On the second write the name matches, so the card goes through the combine screen.
 * phoneRows reads the contacts data table back as "kind value" strings so that each step can be
 * checked.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.NewCombineActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.device.PhoneContactsProvider;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PinyinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteToPhoneTest {
    @Before
    public void start() {
        // Frames then run only when a test idles the looper, so screen animations cannot keep
        // running on their own.
        ShadowChoreographer.setPaused(true);
        // Called before each test, ahead of any contacts query or insert that the test makes.
        PhoneContactsProvider.register();
    }

    @Test
    public void aCardIsWrittenToThePhoneThenMergedIntoTheContactItMatches() throws Exception {
        // register returns the new user's id; only Ann signs in, and the box link gives her
        // exactly one row to open.
        String me = register("2025559031", "Ann Lee");
        server.box().connect(me, register("2025559032", "Bob Ray"));
        login("2025559031");
        TabMainActivity main = openBox();
        ListView list = main.findViewById(R.id.mListView);
        // The box list fills asynchronously, so the test waits for at least one row before it taps
        // row 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tapRow(list, 0);
        // The tap starts the card screen; nextStarted takes that intent and open builds a live
        // activity from it.
        Activity rich = TestSupport.open(TestSupport.nextStarted(main));
        // Waiting for Bob's name keeps the test from writing the card before the screen has loaded
        // it.
        waitFor(() -> ((TextView) rich.findViewById(R.id.nametext)).getText().toString().equals("Bob Ray"));

        // Nothing to merge with: the card becomes a new contact.
        writeToPhone(rich);
        // After the first write only the name row exists, because the card carries nothing else
        // that is stored here.
        assertEquals(Arrays.asList("name Bob Ray"), phoneRows());
        // The phone's owner adds a note to that contact.
        ContentValues note = new ContentValues();
        // Id 1 is the raw contact the first write created, the only contact in the store at this
        // point.
        note.put("raw_contact_id", 1);
        note.put("mimetype", ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        note.put("data1", "Old friend");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, note);

        // Now one matches by name: the combine screen lists it.
        writeToPhone(rich);
        // This time a name matches, so the write starts NewCombineActivity instead of inserting,
        // and the test follows that intent.
        Intent toCombine = shadowOf(rich).getNextStartedActivity();
        assertEquals(NewCombineActivity.class.getName(), toCombine.getComponent().getClassName());
        Activity combine = TestSupport.open(toCombine);
        ListView matches = combine.findViewById(R.id.contracts_lv);
        // Exactly one match is expected: the Bob Ray contact written the first time.
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 1);
        // The only match comes selected.
        combine.findViewById(R.id.combine_button1).performClick();
        // The merge finishes the combine screen with RESULT_OK, which the next line checks.
        waitFor(combine::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(combine).getResultCode());
        // Merged into the same contact: the card has no remark, so the phone's note stays as it was.
        assertEquals(Arrays.asList("name Bob Ray", "note Old friend"), phoneRows());
    }

    @Test
    public void phoneContactsOfTheSameNameEachKeepTheirPlaceInTheSortedList() {
        // Two distinct objects named Bob, with Ann between them in input order.
        LocalContactProxy bob = contact("Bob"), ann = contact("Ann"), otherBob = contact("Bob");
        // The expected order is Ann, bob, otherBob; assertSame checks identity, so the two Bobs
        // must keep their input order and neither may be dropped as a duplicate.
        List<LocalContactProxy> sorted = PinyinUtils.newsortForContactProxy(Arrays.asList(bob, ann, otherBob));
        assertEquals(3, sorted.size());
        assertSame(ann, sorted.get(0));
        assertSame(bob, sorted.get(1));
        assertSame(otherBob, sorted.get(2));
    }

    static LocalContactProxy contact(String name) {
        // Builds a proxy from JSON that holds only profile.name.defaultDisplayName; the name is
        // joined in unescaped, so it must not contain quotes.
        return JsonUtils.getBean("{\"profile\":{\"name\":{\"defaultDisplayName\":\"" + name + "\"}}}", LocalContactProxy.class);
    }

    static void writeToPhone(Activity rich) {
        // The title's QR button opens a popup window; its write button is reached through the
        // application's latest popup.
        TestSupport.tap(rich.findViewById(R.id.title_qrcode_btn));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.write_btn).performClick();
    }

    /** Every data row of the phone's contacts as "kind value", by contact. */
    static List<String> phoneRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"mimetype", "data1"}, null, null, "contact_id, mimetype")) {
            while (c.moveToNext()) {
                String kind = c.getString(0);
                // The kind is the part of the mimetype after its last slash, so
                // vnd.android.cursor.item/name becomes "name" and the row reads "name Bob Ray".
                rows.add(kind.substring(kind.lastIndexOf('/') + 1) + " " + c.getString(1));
            }
        }
        return rows;
    }
}
