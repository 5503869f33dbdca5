/*
 * Robolectric UI tests of circles against an in-process backend server. Each test signs users in,
 * drives the circle screens with clicks and simulated activity results, and checks both the
 * server's circle records and the texts the screens show. signIn replaces the global token, user
 * and in-memory card store, so a mid-test signIn call switches users and every screen opened after
 * it acts as that user. Frames are paused, so all waiting goes through await, which advances the
 * main looper's clock and polls a condition. find, shows and row locate shown text in a window,
 * and createCircle, join, manager and exchangeInMembers chain these helpers into the flows the
 * tests reuse.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.device.PhoneContactsProvider;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Circles: create one (banner, invited box contacts, people from the picker's company tab), members,
 * inviting phone contacts, quitting, removal by the admin.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {
    /**
     * The server is static and so shared by all tests in the class. Each test uses its own phone
     * numbers and circle names, and circles are looked up by name through circleId.
     */
    static final BackendServer server = BackendServer.start();
    final Application app = RuntimeEnvironment.getApplication();

    /** The wait spinner turns for ever: frames come only as the clock moves (see await). */
    @Before
    public void framesFollowTheClock() {
        // With frames paused, frame callbacks run only when await moves the looper clock forward.
        ShadowChoreographer.setPaused(true);
    }

    /** Signs the user in as the login screen leaves it, with one card of their own; the uid. */
    static String signIn(String phone, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // The server returns the session as {token, user JSON}.
        String[] session = server.signedIn(phone, name);
        AppGlobals.setTOKEN(session[0], app);
        UserProxy user = JSON.parseObject(session[1], UserProxy.class);
        AppGlobals.setUSERPROXY(user, app);
        // The user's own card is stored on the server first, and its server id is reused for the
        // local copy so both sides agree.
        String bid = server.addCard(user.getUid(), "{\"profile\":" + JSON.toJSONString(user.getProfile()) + "}");
        // fastjson accepts the unquoted keys and single quotes used in this text.
        BizCardProxy card = JSON.parseObject("{id:'" + bid + "',profile:" + JSON.toJSONString(user.getProfile()) + "}", BizCardProxy.class);
        // The store is cleared so that it holds only this user's card. join sends the first card,
        // and the memberCard check depends on that.
        BizCardStore.entities.clear();
        BizCardStore.entities.add(card);
        return user.getUid();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before any time passes.
        boolean met = condition.getAsBoolean();
        // Up to 1000 rounds; each moves the main looper 20 ms and sleeps 10 ms of real time for
        // background threads, giving 20 s of simulated time before the assert fails the test.
        for (int i = 0; i < 1000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The shown TextView with that text, or null. */
    static TextView find(View v, String text) {
        // Only shown views match, so text in hidden views is skipped. The search is depth-first
        // and returns the first match in child order.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // For a view that is not a ViewGroup, the loop runs zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static BooleanSupplier shows(Activity a, String... texts) {
        // Every text must be shown at the same time; with no texts the condition is true.
        return () -> Arrays.stream(texts).allMatch(t -> find(a.getWindow().getDecorView(), t) != null);
    }

    static View row(Activity a, String text) {
        // The text view's parent is taken as the row. This throws if the text is absent, so
        // callers wait with shows first.
        return (View) find(a.getWindow().getDecorView(), text).getParent();
    }

    /** The next screen the activity starts (the clock moves while waiting, so frames run). */
    static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array instead of asking twice.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static Activity next(Activity from) throws Exception {
        return TestSupport.open(started(from));
    }

    static String createCircle(String name) throws Exception {
        NewMomentActivity a = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.moments_name)).setText(name);
        // The top-right image acts as the submit button on the new-circle screen.
        a.findViewById(R.id.right_top_imageView1).performClick();
        // Done only when the server holds the circle and the screen has closed itself.
        await(() -> server.circles.circleId(name) != null && a.isFinishing());
        // A further wait on TestSupport::answered follows, as exchangeInMembers also does before
        // acting on a list.
        await(TestSupport::answered);
        return server.circles.circleId(name);
    }

    /** Joins the circle with the user's card as a scanned circle code does. */
    void join(String cid) throws Exception {
        // The "circleid" extra is what a scanned circle code carries.
        Intent scanned = new Intent(app, ChangeCardByShareActivity.class).putExtra("circleid", cid);
        ChangeCardByShareActivity a = Robolectric.buildActivity(ChangeCardByShareActivity.class, scanned).setup().get();
        // Sends the first card in the store, which is the card signIn put there.
        a.findViewById(R.id.sendbtn).performClick();
        await(a::isFinishing);
    }

    /** Circles list, the circle's members (those names shown), then the member manager. */
    Activity manager(String circle, String... members) throws Exception {
        // Each screen's names are awaited before clicking, because rows arrive from the server
        // later and row throws on a missing text.
        Activity circles = TestSupport.open(new Intent(app, CircleActivity.class));
        await(shows(circles, circle));
        row(circles, circle).performClick();
        Activity mems = next(circles);
        await(shows(mems, members));
        // The top-right image on the members screen opens the member manager.
        mems.findViewById(R.id.right_top_imageView1).performClick();
        Activity manager = next(mems);
        await(shows(manager, members));
        return manager;
    }

    @Test
    public void createdCircleWithBannerAndInvitedContactsIsListed() throws Exception {
        String ann = signIn("+8613800000001", "Ann");
        ContactSlim bob = new ContactSlim();
        bob.setcId("contact-bob");
        bob.setName("Bob");
        // The contacts picked in the box go in as a serializable ArrayList under "add_from_box".
        Intent fromBox = new Intent(app, NewMomentActivity.class).putExtra("add_from_box", new ArrayList<>(Arrays.asList(bob)));
        NewMomentActivity a = Robolectric.buildActivity(NewMomentActivity.class, fromBox).setup().get();
        a.findViewById(R.id.add_img).performClick();
        // Dialog item 1 leads to a request carrying EXTRA_OUTPUT, which the test answers as the
        // camera would by writing a 64×32 JPEG to that path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // After the photo, the screen asks for a crop with an "output" path; a 60×60 JPEG written
        // there becomes the banner.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Clearing the started activities leaves only the screen opened after the circle is
        // created for next to find.
        shadowOf(app).clearNextStartedActivities();

        ((EditText) a.findViewById(R.id.moments_name)).setText("Walkers");
        a.findViewById(R.id.right_top_imageView1).performClick();
        await(() -> server.circles.circleId("Walkers") != null);
        String cid = server.circles.circleId("Walkers");
        // Invitations may be sent after the circle itself exists, so they are awaited separately.
        await(() -> !server.circles.invitations(cid).isEmpty());
        assertTrue(server.circles.invitations(cid).get(0).contains("contact-bob"));
        assertTrue(server.circles.banner(cid).length > 0);
        // Invited contacts do not become members; the only member is the creator.
        assertEquals(Arrays.asList(ann), server.circles.members(cid));

        Activity circles = next(a);
        assertTrue(circles instanceof CircleActivity);
        // "(1)" is the member count shown beside the circle's name.
        await(shows(circles, "Walkers", "(1)"));
        Activity moments = TestSupport.open(new Intent(app, MomemtsActivity.class));
        await(shows(moments, "Walkers"));
    }

    @Test
    public void emptyNameIsRefusedAndJoiningTwiceIsReported() throws Exception {
        signIn("+8613800000011", "Ann");
        NewMomentActivity a = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
        a.findViewById(R.id.right_top_imageView1).performClick();
        // An empty name only raises a toast, and the screen stays open.
        assertEquals(a.getString(R.string.please_input_name_for_circle), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        String cid = createCircle("Readers");
        // Bob's sign-in puts his card in the store, so join sends his card.
        String bob = signIn("+8613800000012", "Bob");
        join(cid);
        assertEquals(a.getString(R.string.T_joinsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(BizCardStore.entities.get(0).getId(), server.circles.memberCard(cid, bob));
        join(cid);
        // The second join is reported with this literal text, not a string resource, and the
        // member count stays at 2.
        assertEquals("you are already a member of this circle", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.circles.members(cid).size());
    }

    @Test
    public void aMemberAsksAnotherToConnectFromTheCirclesMembers() throws Exception {
        String ann = signIn("+8613800000041", "Ann");
        String cid = createCircle("Painters");
        String bob = signIn("+8613800000042", "Bob");
        join(cid);
        exchangeInMembers("Painters", "Ann");
        // The connection status is awaited because the request is sent after the tap.
        await(() -> server.connectionStatus(bob, ann) == 2);
    }

    @Test
    public void theCirclesCreatorAsksAMemberToConnect() throws Exception {
        String ann = signIn("+8613800000051", "Ann");
        String cid = createCircle("Singers");
        String bob = signIn("+8613800000052", "Bob");
        join(cid);
        // Switching back to Ann's phone number makes her the current user again before she opens
        // the members list.
        signIn("+8613800000051", "Ann");
        exchangeInMembers("Singers", "Bob");
        await(() -> server.connectionStatus(ann, bob) == 2);
    }

    /** The circle's members, as the circles list opens them: Exchange on the one member offered it, then shown as asked. */
    void exchangeInMembers(String circle, String member) throws Exception {
        Activity circles = TestSupport.open(new Intent(app, CircleActivity.class));
        await(shows(circles, circle));
        row(circles, circle).performClick();
        Activity members = next(circles);
        // The screen asks for its first page twice (onCreate, onResume), and each answer binds new
        // rows: the tap comes after both, or it reaches a member the list no longer holds.
        await(TestSupport::answered);
        // The member's name and the offer to connect must be shown together before the tap.
        await(shows(members, member, members.getString(R.string.hey_exchange)));
        // Taps the first shown offer to connect, which belongs to the only member offered one.
        TestSupport.tap(find(members.getWindow().getDecorView(), members.getString(R.string.hey_exchange)));
        await(shows(members, members.getString(R.string.T_exchanged)));
    }

    @Test
    public void aMemberQuitsAndTheAdminRemovesAnother() throws Exception {
        String ann = signIn("+8613800000021", "Ann");
        String cid = createCircle("Cyclists");
        signIn("+8613800000022", "Bob");
        join(cid);
        String cat = signIn("+8613800000023", "Cat");
        join(cid);

        signIn("+8613800000022", "Bob");
        Activity manager = manager("Cyclists", "Ann", "Bob", "Cat");
        // Bob, the current user, quits from the manager; the screen closes once the server has
        // removed him.
        manager.findViewById(R.id.btn_quit).performClick();
        await(manager::isFinishing);
        // The order matches the order in which the users joined.
        assertEquals(Arrays.asList(ann, cat), server.circles.members(cid));

        signIn("+8613800000021", "Ann");
        Activity admin = manager("Cyclists", "Ann", "Cat");
        View catTile = row(admin, "Cat");
        // The long click comes first; the plain click on the same tile then removes Cat, as the
        // wait and the server check below show.
        catTile.performLongClick();
        catTile.performClick();
        await(() -> find(admin.getWindow().getDecorView(), "Cat") == null);
        assertEquals(Arrays.asList(ann), server.circles.members(cid));
        admin.findViewById(R.id.back_top_imageView1).performClick();
        CircleMemsActivity members = (CircleMemsActivity) next(admin);
        assertEquals("2", members.memberCount);
        await(shows(members, "Ann"));
    }

    @Test
    public void anEmployeePickedInTheCompanyTabJoinsTheNewCircle() throws Exception {
        // Cy signs in first so that Cy has a uid, and Ann signs in last so that she is the current
        // user and creates the circle.
        String cy = signIn("+8613807200002", "Cy");
        String ann = signIn("+8613807200001", "Ann");
        String acme = server.org().addOrganization("Acme 72");
        server.org().addEmployee(acme, ann, "Ann Lee", "Boss", "13807200001");
        // addEmployee returns the employee id, which must appear in the circle's invitation.
        String cyEmp = server.org().addEmployee(acme, cy, "Cy Tan", "Seller", "13807200002");
        NewMomentActivity a = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
        android.widget.AdapterView<?> people = a.findViewById(R.id.photogrida);
        // The last cell of the people grid is the one that opens the picker.
        TestSupport.tap(TestSupport.row(people, people.getAdapter().getCount() - 1).findViewById(R.id.ivgrid));
        Intent toPicker = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity picker = TestSupport.open(toPicker);
        picker.findViewById(R.id.btn_emp).performClick();
        ListView company = picker.findViewById(R.id.list2);
        TestSupport.tapRow(company, "Cy Tan");
        picker.findViewById(R.id.right_top_imageView1).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the new-circle screen by hand, as the framework
        // would do.
        shadowOf(a).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked employee now fills the first cell of the grid.
        assertEquals("Cy Tan", ((TextView) TestSupport.row(people, 0).findViewById(R.id.name_grid)).getText().toString());

        ((EditText) a.findViewById(R.id.moments_name)).setText("Sellers 72");
        a.findViewById(R.id.right_top_imageView1).performClick();
        await(() -> server.circles.circleId("Sellers 72") != null);
        String cid = server.circles.circleId("Sellers 72");
        // A picked employee joins as a member straight away, unlike the box contacts in the first
        // test.
        await(() -> server.circles.members(cid).size() == 2);
        assertEquals(Arrays.asList(ann, cy), server.circles.members(cid));
        assertTrue(server.circles.invitations(cid).get(0).contains(cyEmp));
    }

    @Test
    public void aPhoneContactIsInvitedFromTheMemberManagerWhoNeedsSomebodyPicked() throws Exception {
        // Registers a provider for the contacts URIs so that the inserts below land where the
        // picker reads.
        PhoneContactsProvider.register();
        ContentResolver phone = app.getContentResolver();
        ContentValues raw = new ContentValues();
        // The raw contact's id is the last segment of the URI that insert returns.
        long id = Long.parseLong(phone.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        // Two data rows hang off the raw contact: a structured name and a phone number.
        for (String[] row : new String[][]{{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Dan Fox"},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "2025550172"}}) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", row[0]);
            v.put("data1", row[1]);
            v.put("data2", 2);
            phone.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        signIn("+8613807200011", "Ann");
        String cid = createCircle("Hikers 72");
        Activity manager = manager("Hikers 72", "Ann");
        TestSupport.tap(manager.findViewById(R.id.plus));
        Intent toPicker = shadowOf(manager).getNextStartedActivityForResult().intent;
        Activity picker = TestSupport.open(toPicker);
        // The invitation count before picking, so that the new invitation can be found at that
        // index.
        int sent = server.circles.invitations(cid).size();
        // Nobody picked: nothing is sent and the picker stays open.
        picker.findViewById(R.id.right_top_imageView1).performClick();
        // 200 ms of looper time lets any reaction to the click run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(picker.isFinishing());
        assertEquals(sent, server.circles.invitations(cid).size());

        // Switches the picker to its phone contacts tab.
        picker.findViewById(R.id.btn_con).performClick();
        ListView contacts = picker.findViewById(R.id.mListView3);
        TestSupport.tapRow(contacts, "Dan Fox");
        picker.findViewById(R.id.right_top_imageView1).performClick();
        await(picker::isFinishing);
        // The new invitation carries the contact's phone number.
        assertTrue(server.circles.invitations(cid).get(sent).contains("2025550172"));
        assertEquals(picker.getString(R.string.T_contacted), ShadowToast.getTextOfLatestToast());
        // The picker's result code is passed back to the manager with no data intent.
        shadowOf(manager).receiveResult(toPicker, shadowOf(picker).getResultCode(), null);
        await(shows(manager, "Ann"));
    }
}
