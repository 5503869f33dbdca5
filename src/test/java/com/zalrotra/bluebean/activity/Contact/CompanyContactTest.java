/*
 * A Robolectric test covering the box's company contacts. A user flagged as an enterprise is
 * connected to the signed-in user, and the test opens it in three ways. First through the pane and
 * the BoxCompanyFragment list into TransformerActivity_. Then through the pane's business button
 * into BusinessActivity_. Last, TransformerActivity_ is opened straight on a contact URL the
 * server can't answer, which must show a retry toast and close.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.box.BoxCompanyFragment;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;

/** The box's company contacts, in the box and on their own screen, and one of them opened. */
@RunWith(RobolectricTestRunner.class)
public class CompanyContactTest {

    @Before
    public void start() {
        // Paused frames keep drawing tied to the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void aCompanyRowOpensTheCompanyContact() throws Exception {
        BackendServer server = BackendServer.start();
        String me = register("2025557801", "Ann Lee");
        String acme = register("2025557802", "Acme Works");
        // The isEnterprise property is what places this user among company contacts instead of
        // ordinary contacts.
        server.user(acme).addProperty("isEnterprise", true);
        server.addCard(acme, "{\"profile\":{\"name\":{\"orientalName\":\"Acme Works\",\"defaultDisplayName\":\"Acme Works\"},"
                + "\"job\":{\"organization\":\"Acme Group\",\"title\":\"Steel\"}}}");
        server.box().connect(me, acme);
        login("2025557801");

        TabMainActivity main = openBox();
        ListView pane = main.findViewById(R.id.taglist);
        waitFor(() -> pane.getAdapter() != null);
        // The left tab-bar image opens the pane. The test waits until every pane row is laid out,
        // because tapping a row that isn't laid out yet has no effect.
        main.findViewById(R.id.tabbar_left_image).performClick();
        waitFor(() -> pane.getChildCount() == pane.getAdapter().getCount());
        // The pane's first row switches the box to the company list.
        tapRow(pane, 0);
        Fragment box = main.getSupportFragmentManager().findFragmentByTag("box");
        // The box fragment swaps its content_frame child, so the test waits until
        // BoxCompanyFragment is the child there.
        waitFor(() -> box.getChildFragmentManager().findFragmentById(R.id.content_frame) instanceof BoxCompanyFragment);
        ListView list = box.getChildFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.mListView);
        // The list always holds its footer, so only a count above the footer count shows that a
        // company row has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        tapRow(list, 0);

        Activity company = TestSupport.open(TestSupport.nextStarted(main));
        assertEquals(TransformerActivity_.class, company.getClass());
        TextView name = company.findViewById(R.id.nametext);
        // The company name arrives after the screen opens. The company and job lines are checked
        // only once the name has appeared.
        waitFor(() -> "Acme Works".equals(name.getText().toString()));
        assertEquals("Acme Group", ((TextView) company.findViewById(R.id.companytext)).getText().toString());
        assertEquals("Steel", ((TextView) company.findViewById(R.id.jobtext)).getText().toString());

        // The pane's business button opens the company contacts on a screen of their own.
        TestSupport.tap(main.findViewById(R.id.com_btn));
        // The business screen is started from the tab activity, so its intent is taken from main,
        // not from the company screen.
        Activity business = TestSupport.open(TestSupport.nextStarted(main));
        assertEquals(BusinessActivity_.class, business.getClass());
        ListView companies = business.findViewById(R.id.mListView);
        waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() > companies.getFooterViewsCount());
        assertEquals("Acme Works", ((TextView) row(companies, 0).findViewById(R.id.item_name)).getText().toString());

        // A contact the server doesn't have (and nothing cached): the screen asks to retry and closes.
        Activity none = TestSupport.open(new Intent(main, TransformerActivity_.class).putExtra("url", "contacts/MBGetContact/none"));
        // With no server answer and nothing cached, the screen finishes itself, and the toast it
        // left is checked next.
        waitFor(none::isFinishing);
        assertEquals(none.getString(R.string.please_retry), ShadowToast.getTextOfLatestToast());
    }
}
