/*
 * Tests the contacts box tab, its tags and its company pane against one BackendServer held in a
 * static field, which InviteTest also reuses through its static helpers. Each test registers users
 * over HTTP with register, links them on the server with box().connect, and logs one in with
 * login. It then builds a fresh TabMainActivity_ on the box tab with openBox. Every test uses its
 * own phone numbers. waitFor is the only way steps synchronise: it alternates main-looper idling
 * with real sleeps, so server replies and background tasks can land and post back.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.CirAndMem.NewMomentActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.activity.tag.activity.SearchTagActivity;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zalrotra.bluebean.TestSupport.read;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    /**
     * Created once when the class loads; register reads the captcha id, the captcha answer, the
     * SMS code and the uid from this instance.
     */
    public static final BackendServer server = BackendServer.start();

    @Before
    public void pauseFrames() {
        // Frames advance only while openBox or waitFor idles the looper.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void boxShowsServerContactsKeepsThemCachedAndDeletesFromThePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // register returns the uid, which connect and the server-side checks below use.
        String me = register("2025550160", "Ann Lee");
        server.box().connect(me, register("2025550161", "Bob Ray"));
        server.box().connect(me, register("2025550162", "Cy Tan"));
        login("2025550160");

        // From the server: both contacts, then the cursor is saved.
        TabMainActivity main = openBox();
        // names reads drawn rows, so it matches only once the list has laid out the server's
        // reply.
        waitFor(() -> names(main).equals(Arrays.asList("Bob Ray", "Cy Tan")));
        // A box time above zero shows that the sync cursor was stored after the fetch.
        waitFor(() -> PreferenceStore.getSystemConfigSetInstance(app).getBoxTime() > 0);

        // A new main screen asks only for what changed since the cursor: the rows come from the cache.
        TabMainActivity again = openBox();
        // Asserted without waitFor: the rows must already be present from the local store by the
        // time setup and openBox's 20 ms idle end.
        assertEquals(Arrays.asList("Bob Ray", "Cy Tan"), names(again));
        // Two stored rows confirm that the first fetch was written to the content provider, not
        // only shown.
        assertEquals(2, BoxOperations.getBoxsPer(app.getContentResolver()).size());

        // Long press a row, then delete from the edit panel and confirm.
        ListView list = again.findViewById(R.id.mListView);
        // The long press enters edit mode with this row selected and shows the edit panel.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.panel_delete).getVisibility());
        again.findViewById(R.id.panel_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(again).equals(Arrays.asList("Cy Tan")));
        // The server's list and the local store are both checked, so the delete must reach both.
        assertEquals(Arrays.asList("Cy Tan"), server.box().contactNames(me));
        List<ContactSlim> stored = BoxOperations.getBoxsPer(app.getContentResolver());
        assertEquals(1, stored.size());
        assertEquals("Cy Tan", stored.get(0).getName());

        // Select all toggles: the long-pressed row was all, so it clears, then selects all again.
        row(list, 0).performLongClick();
        again.findViewById(R.id.panel_select_all).performClick();
        again.findViewById(R.id.panel_select_all).performClick();
        // add_from_box carries the selection as a serialized List of ContactSlim, which is read
        // back below.
        again.findViewById(R.id.panel_new_circle).performClick();
        Intent circle = TestSupport.nextStarted(again);
        assertEquals(NewMomentActivity.class.getName(), circle.getComponent().getClassName());
        List<?> chosen = (List<?>) circle.getSerializableExtra("add_from_box");
        assertEquals("Cy Tan", ((ContactSlim) chosen.get(0)).getName());

        // Written to the phone's contacts: no local match, so added straight away.
        row(list, 0).performLongClick();
        again.findViewById(R.id.panel_to_phone).performClick();
        // Robolectric records the ContentProviderOperation batches applied to the contacts
        // authority; a non-empty record shows the write ran.
        waitFor(() -> !shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        assertTrue(shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString().contains("Cy Tan"));

        // A write the user cancels in its progress dialog before it has run: the next write runs.
        waitFor(() -> progressShown(again).isEmpty()); // the last write is done
        // From here AsyncTasks are queued in held instead of run, so the write stays pending while
        // its progress dialog is up; the list is concurrent because waitFor reads it while tasks
        // are queued.
        List<Runnable> held = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Kept so the end of the test can tell, by reference, that a different batch was recorded
        // later.
        List<?> written = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        row(list, 0).performLongClick();
        again.findViewById(R.id.panel_to_phone).performClick();
        waitFor(() -> !held.isEmpty() && !progressShown(again).isEmpty());
        // Cancelling the dialog while the task is still held is the case under test; the cancel
        // toast shows it was handled.
        progressShown(again).forEach(Dialog::cancel);
        waitFor(() -> app.getString(R.string.HSTR_WRITING_CANCEL).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        // Restores the default executor, so the third write runs normally and must record a new
        // batch, showing that the cancelled write does not block later ones.
        ShadowPausedAsyncTask.reset();
        row(list, 0).performLongClick();
        again.findViewById(R.id.panel_to_phone).performClick();
        waitFor(() -> shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY) != written); // a new batch
    }

    /** The progress dialogs that the screen shows. */
    static List<Dialog> progressShown(Activity screen) {
        // Only dialogs that are still showing and whose base context is this activity count, so
        // dialogs left from other screens or already dismissed are ignored.
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen) shown.add(d);
        }
        return shown;
    }

    @Test
    public void tagsAreMadeRenamedAndDeletedAndFilterTheBoxAndSearch() throws Exception {
        String me = register("2025550170", "Ann Lee");
        server.box().connect(me, register("2025550171", "Bob Ray"));
        server.box().connect(me, register("2025550172", "Cy Tan"));
        login("2025550170");
        TabMainActivity main = openBox();
        // Only the count is needed here; the tag flow just needs the box loaded.
        waitFor(() -> names(main).size() == 2);

        // Box tags button -> tags -> add: a name is needed.
        main.findViewById(R.id.tags_btn).performClick();
        Activity tags = TestSupport.open(TestSupport.nextStarted(main));
        // On the tag list this image is the add action, which starts the create screen.
        tags.findViewById(R.id.right_top_imageView2).performClick();
        Intent toCreate = TestSupport.nextStarted(tags);
        Activity create = TestSupport.open(toCreate);
        // Saving with an empty name only shows the input_tag_name toast; the screen stays open.
        create.findViewById(R.id.right_top_imageView1).performClick();
        assertEquals(create.getString(R.string.input_tag_name), ShadowToast.getTextOfLatestToast());

        // The grid's plus cell opens the picker; Bob is picked and handed back.
        GridView grid = create.findViewById(R.id.slimgridview);
        // With no members chosen yet, cell 0 is the plus cell that starts the picker.
        tapRow(grid, 0);
        Intent toPick = TestSupport.nextStarted(create);
        Activity pick = TestSupport.open(toPick);
        ListView pickList = pick.findViewById(R.id.mListView);
        tapRow(pickList, 0);
        pick.findViewById(R.id.right_top_imageView1).performClick();
        // Robolectric does not route the picker's result back by itself, so RESULT_OK is delivered
        // to create by hand, with no result data.
        shadowOf(create).receiveResult(toPick, Activity.RESULT_OK, null);
        ((EditText) create.findViewById(R.id.addtags_name)).setText("Team");
        create.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(() -> create.isFinishing());
        // The create screen finishes with result code 30; the same code is handed on to the tag
        // list further down.
        assertEquals(30, shadowOf(create).getResultCode());
        assertEquals(Collections.singletonMap("Team", Arrays.asList("Bob Ray")), server.box().tags(me));

        // The same name again is refused with the server's reason.
        Activity twice = TestSupport.open(toCreate);
        ((EditText) twice.findViewById(R.id.addtags_name)).setText("Team");
        twice.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(() -> "a tag with this name exists".equals(ShadowToast.getTextOfLatestToast()));

        // A tag row opens it for editing: renamed, with Cy added.
        waitFor(() -> ContactTags.getContactsByTag(RuntimeEnvironment.getApplication(), "Team").size() == 1);
        shadowOf(tags).receiveResult(toCreate, 30, shadowOf(create).getResultIntent());
        ListView tagList = tags.findViewById(R.id.taglist);
        tapRow(tagList, 0);
        Intent toEdit = TestSupport.nextStarted(tags);
        Activity edit = TestSupport.open(toEdit);
        assertEquals("Team", ((EditText) edit.findViewById(R.id.addtags_name)).getText().toString());
        grid = edit.findViewById(R.id.slimgridview);
        // With one member in the grid, cell 1 is now the plus cell.
        tapRow(grid, 1);
        pick = TestSupport.open(TestSupport.nextStarted(edit));
        pickList = pick.findViewById(R.id.mListView);
        // Row 1 picks Cy; Bob, already a member, stays, as the server check after the save shows.
        tapRow(pickList, 1);
        pick.findViewById(R.id.right_top_imageView1).performClick();
        // toPick from the first picker is reused; the delivered result carries no data.
        shadowOf(edit).receiveResult(toPick, Activity.RESULT_OK, null);
        ((EditText) edit.findViewById(R.id.addtags_name)).setText("Crew");
        edit.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals(Collections.singletonMap("Crew", Arrays.asList("Bob Ray", "Cy Tan")), server.box().tags(me));

        // The tag pane of a new box filters the list by the tag.
        TabMainActivity box = openBox();
        ListView pane = box.findViewById(R.id.taglist);
        // Two rows follow the headers: the contacts row at getHeaderViewsCount() and the Crew tag
        // right after it.
        waitFor(() -> pane.getAdapter() != null && pane.getAdapter().getCount() == pane.getHeaderViewsCount() + 2);
        box.findViewById(R.id.tabbar_left_image).performClick();
        // The left tab-bar image opens the pane; waiting until every row is a child ensures the
        // tapped row is laid out.
        waitFor(() -> pane.getChildCount() == pane.getAdapter().getCount());
        tapRow(pane, pane.getHeaderViewsCount() + 1);
        waitFor(() -> names(box).equals(Arrays.asList("Bob Ray", "Cy Tan")));
        // The header row switches to the company contacts (none here).
        tapRow(pane, 0);
        Fragment boxTab = box.getSupportFragmentManager().findFragmentByTag("box");
        waitFor(() -> boxTab.getChildFragmentManager().findFragmentById(R.id.content_frame) instanceof BoxCompanyFragment);

        // Search by name.
        Activity search = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), SearchTagActivity.class));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Cy", false);
        ListView results = search.findViewById(R.id.search_list);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
        assertEquals("Cy Tan", ((TextView) row(results, 0).findViewById(R.id.item_name)).getText().toString());

        // Deleted from the edit screen.
        Activity del = TestSupport.open(toEdit.putExtra("tagname", "Crew"));
        del.findViewById(R.id.remove_tag).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> del.isFinishing());
        assertTrue(server.box().tags(me).isEmpty());
    }

    @Test
    public void theContactsRowLeadsBackFromTheCompaniesAfterTheBoxResumes() throws Exception {
        register("2025550180", "Dee Fox");
        login("2025550180");
        ActivityController<TabMainActivity_> controller = Robolectric.buildActivity(TabMainActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMainActivity_.class)).setup();
        TabMainActivity box = controller.get();
        box.findViewById(R.id.tab_box).performClick();
        ListView pane = box.findViewById(R.id.taglist);
        // No contacts are connected here, so only the adapter's arrival is awaited.
        waitFor(() -> pane.getAdapter() != null);
        box.findViewById(R.id.tabbar_left_image).performClick();
        waitFor(() -> pane.getChildCount() == pane.getAdapter().getCount());
        tapRow(pane, 0);
        Fragment boxTab = box.getSupportFragmentManager().findFragmentByTag("box");
        waitFor(() -> boxTab.getChildFragmentManager().findFragmentById(R.id.content_frame) instanceof BoxCompanyFragment);

        // Back on the box the tags are loaded again; the contacts row still leads to the contacts.
        ListAdapter before = pane.getAdapter();
        // Pause then resume reloads the pane with a new adapter; the row just after the headers
        // must still lead to the contacts.
        controller.pause().resume();
        waitFor(() -> pane.getAdapter() != before && pane.getChildCount() == pane.getAdapter().getCount());
        tapRow(pane, pane.getHeaderViewsCount());
        waitFor(() -> boxTab.getChildFragmentManager().findFragmentById(R.id.content_frame) instanceof BoxContactFragment);
    }

    /**
     * Builds a new activity on each call, so a second call shows what survives between screens;
     * the 20 ms idle lets the tab switch commit before the caller looks.
     */
    public static TabMainActivity openBox() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity_.class);
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity_.class, intent).setup().get();
        main.findViewById(R.id.tab_box).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return main;
    }

    /** The names the box list shows, top to bottom: the rows it has drawn. */
    static List<String> names(TabMainActivity main) {
        ListView list = main.findViewById(R.id.mListView);
        List<String> names = new ArrayList<>();
        // A hidden list yields no names rather than stale rows.
        if (list.getVisibility() != View.VISIBLE) return names;
        // Only children that have been laid out are read, so rows scrolled off screen would be
        // missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 600 rounds of 20 ms looper time plus a 30 ms real sleep, about 18 s at most; the
        // sleep lets server threads and background tasks finish, and the idle runs what they post
        // to the main thread.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        // The condition is checked once more, so a timeout fails with a plain assertion.
        assertTrue(condition.call());
    }

    /** Registers through the stand-in's routes (captcha, SMS code, MBRegister) as the app does; returns the uid. */
    public static String register(String number, String name) throws Exception {
        // Callers pass local digits; the +1 form is used for the routes and for the uid lookup.
        String phone = "+1" + number;
        read(call("GET", "/mybiz/captcha", null));
        String captcha = server.lastCaptchaId();
        read(call("POST", "/mybiz/users/codeGeneration", "{\"phoneNumber\":\"" + phone + "\",\"captchaId\":\""
                + captcha + "\",\"captchaCode\":\"" + server.captchaAnswer(captcha) + "\"}"));
        // Built by hand because call always sends application/json, while MBRegister takes a
        // multipart body with boundary b.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:9443/mybiz/users/MBRegister?phone="
                + Uri.encode(phone) + "&code=" + server.lastCode(phone) + "&password=secret7").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b\r\nContent-Disposition: form-data; name=\"jsonData\"\r\n\r\n{\"profile\":{\"name\":{\"orientalName\":\""
                    + name + "\"}}}\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The reply is read so the request completes before the uid is looked up; its code is not
        // checked here.
        read(c);
        return server.uid(phone);
    }

    /** Logged in as the login screen does on success: the user, the token and the user's database. */
    public static void login(String number) throws Exception {
        // Uses the same password as register; the parsed user, the token header and the uid-named
        // database become the app's session, so later screens act as that user.
        Application app = RuntimeEnvironment.getApplication();
        HttpURLConnection login = call("POST", "/mybiz/users/MBLogin", "{\"mobileNumber\":{\"alpha2Code\":\"us\","
                + "\"countryCode\":\"1\",\"mobileNumber\":\"" + number + "\"},\"email\":\"\",\"password\":\"secret7\"}");
        String result = new JSONObject(read(login)).getJSONObject("result").toString();
        UserProxy user = JsonUtils.getBean(result, NewLoginResult.class).getUser();
        AppGlobals.setUSERPROXY(user, app);
        AppGlobals.setTOKEN(login.getHeaderField("token"), app);
        ((AppContext) app).setDatabaseForName(user.getUid());
    }

    static HttpURLConnection call(String method, String path, String json) throws Exception {
        return TestSupport.request(method, path, null, "application/json", json);
    }
}
