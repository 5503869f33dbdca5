/*
 * Robolectric tests cover the company directory (HPapapaActivity), its search screen and the
 * employee card screen (FarmerActivity_), with data added through the server's org routes. start
 * adds one organization holding a top-level employee and a department with one more employee,
 * registers both users and logs in as the top-level one. The department employee's id goes in cyId
 * so tests can check intents and the cache against it. The items, item and names helpers read a
 * column's rows below its pull-to-refresh header, so row positions count from the first real
 * entry. Loading is asynchronous, so every check polls through BoxTest.waitFor.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.cache.emp.EmpCache;
import com.zalrotra.bluebean.server.OrgRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    /**
     * Id the server returned for the department employee. The search, card and cache assertions
     * compare against it.
     */
    String cyId;

    @Before
    public void start() throws Exception {
        // Paused frames make drawing follow the looper clock, as in the other screen tests.
        ShadowChoreographer.setPaused(true);
        OrgRoutes org = server.org();
        String acme = org.addOrganization("Acme");
        String sales = org.addDepartment(acme, "Sales");
        // The first employee is added directly under the organization, not under the department,
        // so it appears in the root column next to the department.
        org.addEmployee(acme, register("2025559021", "Ann Lee"), "Ann Lee", "Boss", "2025559021");
        // register supplies the user id that the employee record links to. The employee id that
        // addEmployee returns is kept separately.
        cyId = org.addEmployee(sales, register("2025559022", "Cy Tan"), "Cy Tan", "Seller", "2025559022");
        login("2025559021");
    }

    @Test
    public void theDirectoryShowsDepartmentsAndEmployeesAndSearchFindsOne() throws Exception {
        Activity dir = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), HPapapaActivity.class));
        ListView root = dir.findViewById(R.id.list2);
        // The root column lists the employee before the department, so "Sales" is item 1. The tap
        // below adds the header count to reach it.
        waitFor(() -> names(root).equals(Arrays.asList("Ann Lee", "Sales")));
        // A department opens in the next column.
        TestSupport.tapRow(root, 1 + root.getHeaderViewsCount());
        // The department's employees fill the next column, list3new, while the root column stays
        // put.
        ListView next = dir.findViewById(R.id.list3new);
        waitFor(() -> names(next).equals(Arrays.asList("Cy Tan")));

        // Search from the title bar.
        dir.findViewById(R.id.right_top_imageView2).performClick();
        // The title-bar search button starts a new activity, which is opened from the intent the
        // directory sent.
        Activity search = TestSupport.open(shadowOf(dir).getNextStartedActivity());
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("cy", true);
        ListView results = search.findViewById(R.id.result_list);
        // The partial query "cy" matches exactly one person, so the results adapter holds a single
        // row.
        waitFor(() -> results.getAdapter().getCount() == 1);
        tapRow(results, 0);
        // Tapping a result starts the card screen with the employee id in the "id" extra.
        assertEquals(cyId, shadowOf(search).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void searchFindsAnEmployeeByFullName() throws Exception {
        Activity dir = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), HPapapaActivity.class));
        ListView root = dir.findViewById(R.id.list2);
        waitFor(() -> names(root).equals(Arrays.asList("Ann Lee", "Sales")));
        dir.findViewById(R.id.right_top_imageView2).performClick();
        Activity search = TestSupport.open(shadowOf(dir).getNextStartedActivity());
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Cy Tan", true);
        ListView results = search.findViewById(R.id.result_list);
        // A full name with a space must also match. contains is used so extra matches would not
        // fail the test.
        waitFor(() -> names(results).contains("Cy Tan"));
    }

    @Test
    public void anEmployeeCardIsShownAndKept() throws Exception {
        // The card screen is opened directly with an employee id, without going through the
        // directory.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FarmerActivity_.class).putExtra("id", cyId);
        Activity card = TestSupport.open(intent);
        TextView name = card.findViewById(R.id.biz_name);
        waitFor(() -> name.getText().toString().equals("Cy Tan"));
        assertEquals("Seller", ((TextView) card.findViewById(R.id.biz_custom_text2)).getText().toString());
        // Once shown, the employee can be read back from EmpCache through the content resolver
        // under the same id.
        assertEquals("Cy Tan", EmpCache.getEmp(cyId, card.getContentResolver()).getEmployee().getProfile().getName().getDefaultDisplayName());
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void onAChinesePhoneTheDirectoryShowsItsRefreshTimeAndAPathItsLevelWords() throws Exception {
        Activity dir = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), HPapapaActivity.class));
        ListView root = dir.findViewById(R.id.list2);
        waitFor(() -> names(root).equals(Arrays.asList("Ann Lee", "Sales")));
        // Pulled down and let go, the column refreshes and its header shows when.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            root.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        // Position 0 of the full adapter is the pull-to-refresh header. Its first child's second
        // child holds the last-refresh text.
        View header = root.getAdapter().getView(0, null, root);
        String time = ((TextView) ((ViewGroup) ((ViewGroup) header).getChildAt(0)).getChildAt(1)).getText().toString();
        // Expects two digits, a dash, two digits, a space, then hours and minutes.
        assertTrue(time, time.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Waits until the progress view is no longer visible, so the refresh started by the pull
        // has finished before another screen opens.
        waitFor(() -> dir.findViewById(R.id.progressA).getVisibility() != View.VISIBLE);

        Activity card = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), FarmerActivity_.class).putExtra("id", cyId));
        ViewGroup path = card.findViewById(R.id.flowlay);
        // The path flow layout gets one cell for each department above the employee. Here that is
        // just the one department.
        waitFor(() -> path.getChildCount() == 1);
        assertEquals("Sales", ((TextView) path.getChildAt(0).findViewById(R.id.cell_text)).getText().toString());
        assertEquals("一 level", ((TextView) path.getChildAt(0).findViewById(R.id.tag_text)).getText().toString());
    }

    /** A column's rows without the pull-to-refresh header. */
    static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers are added; unwrapping
        // it gives positions without the header row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View item(ListView list, int i) {
        // A fresh view is made for every call, because no view is passed in to reuse, so offscreen
        // rows can be read too.
        return items(list).getView(i, null, list);
    }

    /** The names a directory column shows, top to bottom. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a column that has no adapter yet gives an empty
        // list and waitFor keeps polling.
        for (int i = 0; list.getAdapter() != null && i < items(list).getCount(); i++) {
            View v = item(list, i);
            TextView t = v.findViewById(R.id.papapaname1);
            // Rows show their name in either papapaname1 or papapaname2, so the second id is tried
            // when the first is absent from the row.
            if (t == null) t = v.findViewById(R.id.papapaname2);
            out.add(t.getText().toString());
        }
        return out;
    }
}
