/*
 * A Robolectric test covering how the viewer edits a contact's nickname and remark from that
 * contact's rich card. The contact is opened from the first box row. The nickname editor is
 * reached through the more menu's popup; editor returns the intent it started, and editNickname
 * fills it in, confirms it and passes the result back. The remark goes through a separate editor
 * started from the remark row, and remarkRow polls the detail list until a row shows the given
 * text. At the end the server must hold a cleared nickname and the new remark.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;


import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemarkTest {
    @Before
    public void start() {
        // Paused frames keep drawing tied to the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void nicknameAndRemarkAreSetOnTheContact() throws Exception {
        String me = register("2025559001", "Ann Lee");
        String bob = register("2025559002", "Bob Ray");
        server.box().connect(me, bob);
        login("2025559001");
        TabMainActivity main = openBox();
        ListView list = main.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The connected contact is the only box entry, so row 0 opens that contact's rich card.
        tapRow(list, 0);
        Activity rich = TestSupport.open(TestSupport.nextStarted(main));
        TextView name = rich.findViewById(R.id.nametext);
        waitFor(() -> name.getText().toString().equals("Bob Ray"));

        // The more menu's remark button edits the nickname, which then shows as the name.
        editNickname(rich, "Bobby");
        // After the result is passed back, the rich card shows the nickname in place of the card
        // name.
        assertEquals("Bobby", name.getText().toString());
        // Unchanged text closes the editor without a request.
        Intent same = editor(rich);
        Activity unchanged = TestSupport.open(same);
        unchanged.findViewById(R.id.btn_confirm).performClick();
        // Confirming without typing gives RESULT_CANCELED, so no result needs passing back and the
        // name stays as it was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        // An empty nickname brings the card's name back.
        editNickname(rich, "");
        assertEquals("Bob Ray", name.getText().toString());

        // The remark row's edit button edits the remark, shown in that row.
        ListView detail = rich.findViewById(R.id.detaillist);
        // Before any remark is set, the remark row shows this initial text, and that is how the
        // row is found.
        View remarkRow = remarkRow(detail, "暂无备注");
        remarkRow.findViewById(R.id.cp_tag_edit_btn).performClick();
        Intent toRemark = TestSupport.nextStarted(rich);
        Activity remark = TestSupport.open(toRemark);
        ((EditText) remark.findViewById(R.id.edit_text)).setText("Met at the fair");
        remark.findViewById(R.id.btn_confirm).performClick();
        waitFor(remark::isFinishing);
        // As with the nickname, the editor's result reaches the rich card only when it is passed
        // back explicitly.
        shadowOf(rich).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        // Returns only after the row shows the new remark, so it also waits for the list to
        // rebind.
        remarkRow(detail, "Met at the fair");
        // The server stores the nickname first and the remark second. The nickname is empty
        // because it was cleared above.
        assertArrayEquals(new String[]{"", "Met at the fair"}, server.contacts().nameAndRemark(me, bob));
    }

    /** Opens the nickname editor from the more menu; the intent it sent. */
    static Intent editor(Activity rich) throws Exception {
        // The title button opens a popup menu, and the remark button is taken from the most recent
        // popup window.
        TestSupport.tap(rich.findViewById(R.id.title_qrcode_btn));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.remark_btn).performClick();
        return TestSupport.nextStarted(rich);
    }

    static void editNickname(Activity rich, String text) throws Exception {
        Intent toEditor = editor(rich);
        Activity editor = TestSupport.open(toEditor);
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        editor.findViewById(R.id.btn_confirm).performClick();
        waitFor(editor::isFinishing);
        // The editor's result must be RESULT_OK here; otherwise the rich card would be sent a
        // result the editor never gave.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(rich).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** The detail list's row showing that remark. */
    static View remarkRow(ListView detail, String text) throws Exception {
        // A one-element array lets the lambda hand the found row back, since locals used inside a
        // lambda must be effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // The rows are scanned again on every poll, because the list rebinds as data arrives
            // and a row found earlier may be stale.
            for (int i = 0; i < detail.getAdapter().getCount(); i++) {
                View v = row(detail, i);
                TextView t = v.findViewById(R.id.cp_tag_groups);
                if (t != null && t.getText().toString().equals(text)) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
