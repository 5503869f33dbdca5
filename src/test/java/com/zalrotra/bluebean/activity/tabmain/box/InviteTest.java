/*
 * Tests the invite screen, which lists the device's contacts against registered users, and the
 * device contact detail reached from it. Each test registers PhoneContactsProvider, seeds the
 * address book through phoneContact, and registers and logs in with BoxTest's helpers on BoxTest's
 * server. It then opens InviteActivity and waits for its rows. The first test checks that a
 * contact with an account is offered an exchange and one without is invited by SMS; the second
 * checks that a connected contact opens its detail and takes a nickname that the server stores.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.Contact.DeviceContactDetailActivity_;
import com.zalrotra.bluebean.device.PhoneContactsProvider;
import com.zalrotra.bluebean.server.ContactRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
        // Runs before every test, ahead of the phoneContact inserts into the contacts provider.
        PhoneContactsProvider.register();
    }

    @Test
    public void phoneContactsAreInvitedOrOfferedAnExchange() throws Exception {
        register("2025559041", "Ann Lee");
        String bob = register("2025559042", "Bob Ray");
        // Stored formatted with spaces and dashes; the invitation later carries the compact
        // +12025559049 form.
        phoneContact("Bob Ray", "+1 202-555-9042");
        phoneContact("Dee Fox", "+1 202-555-9049");
        login("2025559041");

        // The app uploads the phone's contacts, then lists them: Bob has the app, Dee does not.
        Activity invite = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class));
        ListView list = invite.findViewById(R.id.mListView);
        // rows leaves out headers and the load-more footer, so 2 means both device contacts are
        // listed.
        waitFor(() -> list.getAdapter() != null && rows(list) == 2);
        assertEquals("Bob Ray", text(row(list, 0), R.id.item_name));
        Button exchange = row(list, 0).findViewById(R.id.rightbtn);
        assertEquals("Exchange", exchange.getText().toString());
        Button inviteDee = row(list, 1).findViewById(R.id.rightbtn);
        assertEquals("Invite", inviteDee.getText().toString());

        // Dee is invited by SMS with the message given.
        TestSupport.tap(inviteDee);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming sends the invitation; the server records its phone and text, checked next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.contacts().invitations().isEmpty());
        List<ContactRoutes.Invitation> sent = server.contacts().invitations();
        assertEquals("+12025559049", sent.get(0).phone);
        assertEquals("Join me on BlueBean", sent.get(0).text);
        // The button turns disabled once the send is done, then reads Invited.
        waitFor(() -> !row(list, 1).findViewById(R.id.rightbtn).isEnabled());
        assertEquals("Invited", ((Button) row(list, 1).findViewById(R.id.rightbtn)).getText().toString());

        // Bob is offered an exchange of cards.
        TestSupport.tap(row(list, 0).findViewById(R.id.rightbtn));
        Intent toExchange = shadowOf(invite).getNextStartedActivity();
        assertEquals(ChangeCardByShareActivity.class.getName(), toExchange.getComponent().getClassName());
        // The exchange screen receives Bob's uid, as returned by register.
        assertEquals(bob, toExchange.getStringExtra("uid"));
    }

    @Test
    public void aConnectedPhoneContactOpensItsDetailAndTakesANickname() throws Exception {
        String me = register("2025559051", "Ann Lee");
        // Connected on the server, so Bob's row opens the detail rather than an invite.
        server.box().connect(me, register("2025559052", "Bob Ray"));
        phoneContact("Bob Ray", "+1 202-555-9052");
        login("2025559051");
        Activity invite = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class));
        ListView list = invite.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        TestSupport.tap(row(list, 0));
        Intent toDetail = shadowOf(invite).getNextStartedActivity();
        assertEquals(DeviceContactDetailActivity_.class.getName(), toDetail.getComponent().getClassName());
        // Built with a controller so the detail can be paused and resumed around the editor's
        // result.
        ActivityController<DeviceContactDetailActivity_> shown = Robolectric.buildActivity(DeviceContactDetailActivity_.class, toDetail).setup();
        Activity detail = shown.get();
        TextView name = detail.findViewById(R.id.biz_name);
        waitFor(() -> name.getText().toString().equals("Bob Ray"));

        // Connected: the nickname button shows (the screen keeps its remark button disabled).
        TestSupport.tap(detail.findViewById(R.id.biz_name_remark_btn));
        Intent toEditor = shadowOf(detail).getNextStartedActivity();
        Activity editor = TestSupport.open(toEditor);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Bobby");
        editor.findViewById(R.id.btn_confirm).performClick();
        waitFor(editor::isFinishing);
        // Index 0 of nameAndRemark holds the nickname saved for Bob under this user.
        assertEquals("Bobby", server.contacts().nameAndRemark(me, server.uid("+12025559052"))[0]);
        // Back from the editor, the nickname takes the name line.
        shown.pause();
        // The result is delivered between pause and resume, the order Android uses when returning
        // from a started activity; the resume then puts the nickname on the name line.
        shadowOf(detail).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shown.resume();
        assertEquals("Bobby", name.getText().toString());
    }

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A contact the phone's owner keeps: a name and a mobile number. */
    static void phoneContact(String name, String number) {
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact is inserted first; the id in its returned Uri ties both data rows
        // to it.
        Uri raw = r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        String[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number}};
        for (String[] d : rows) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", d[0]);
            v.put("data1", d[1]);
            // data1 holds the value for both kinds; data2 is 2 on both rows, which for the phone
            // row is Phone.TYPE_MOBILE.
            v.put("data2", 2);
            r.insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    /** The list's rows, less its headers and footers (the load-more bar). */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
