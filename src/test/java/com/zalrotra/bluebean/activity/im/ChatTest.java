/*
 * Drives the app's chat screens end to end under Robolectric, against the test server shared
 * through BoxTest. Users are registered and connected, each logs in in turn, and the tests tap
 * through the box, the conversation list, the member grid and the pickers. Along the way they
 * check both the server's channel state and the texts the lists show. Each next screen is found by
 * waiting for its started intent and passing it to TestSupport.open, and results are handed back
 * by hand with receiveResult, so every step depends on the screen the step before it opened.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.CirAndMem.NewMomentActivity;
import com.zalrotra.bluebean.activity.contactpicker.fragment.CirclePickerFragment;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.MemberSlim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    public void setUp() {
        // While paused, the choreographer posts frame callbacks with a frame delay instead of
        // running them at once, so layouts and list updates happen only while the polling waits
        // let time pass.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void aChatStartedFromTheBoxCarriesMessagesBothWaysAndTheListCountsUnread() throws Exception {
        // Registration returns each user's id, which is later compared with the server's channel
        // member list.
        String ann = register("5551200101", "Ann Lee");
        String bob = register("5551200102", "Bob Ray");
        // Connecting the two users is what gives the first user's box a row 0 to open the chat
        // from.
        server.box().connect(ann, bob);
        login("5551200101");
        Activity chat = chatFromBox(0);
        String chnl = chat.getIntent().getStringExtra("chnlid");
        // The new channel holds both users, with the user who opened it first.
        assertEquals(Arrays.asList(ann, bob), server.im().memberIds(chnl));

        // Blank text is not sent (it stays in the field, no row is added); text is.
        ListView messages = chat.findViewById(R.id.listishere);
        // Three spaces count as blank: the field keeps them, and the adapter count stays equal to
        // its header count, so no message row was added.
        send(chat, "   ");
        assertEquals("   ", ((EditText) chat.findViewById(R.id.im_imput)).getText().toString());
        assertEquals(messages.getHeaderViewsCount(), messages.getAdapter().getCount());
        send(chat, "Hello Bob");
        // Both the server and the list must show the message; polling covers the round trip and
        // the frames the list needs.
        waitFor(() -> server.im().messageList(chnl).size() == 1 && texts(messages).contains("Hello Bob"));
        chat.finish();

        // Bob's conversation list shows the chat, its last message and one unread.
        login("5551200102");
        // imTab builds a new main screen for the user now logged in, so this is not the list the
        // first user's screen had cached.
        ListView list = imList(imTab());
        waitFor(() -> texts(list).contains("Hello Bob"));
        assertTrue(texts(list).contains("Ann Lee"));
        // The unread badge of the top row reads 1, for the one message the second user has not
        // opened yet.
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.imlist_num)).getText().toString());
        tapRow(list, 0);
        // The row tap starts the chat from the main screen, which is the list's context.
        Activity bobs = TestSupport.open(started((Activity) list.getContext()));
        ListView bobsMessages = bobs.findViewById(R.id.listishere);
        waitFor(() -> texts(bobsMessages).contains("Hello Bob"));
        send(bobs, "Hi Ann");
        // The reply is the second message of the same channel, so the opened chat is the existing
        // channel and not a new one.
        waitFor(() -> server.im().messageList(chnl).size() == 2);

        // Ann's list has the reply; her chat shows both.
        login("5551200101");
        // A fresh tab again, now for the first user, whose top row must show the reply as its last
        // message.
        ListView annsList = imList(imTab());
        waitFor(() -> texts(annsList).contains("Hi Ann"));
        tapRow(annsList, 0);
        Activity anns = TestSupport.open(started((Activity) annsList.getContext()));
        ListView annsMessages = anns.findViewById(R.id.listishere);
        // containsAll ignores order, so only the presence of both texts is checked.
        waitFor(() -> texts(annsMessages).containsAll(Arrays.asList("Hello Bob", "Hi Ann")));
    }

    @Test
    public void aChatBecomesAGroupThatIsRenamedGainsAndLosesAMemberAndIsLeft() throws Exception {
        String ann = register("5551200111", "Ann Lee");
        String bob = register("5551200112", "Bob Ray");
        String cy = register("5551200113", "Cy Tan");
        server.box().connect(ann, bob);
        server.box().connect(ann, cy);
        // Ann's circle, which Cy joins.
        login("5551200111");
        // The circle is named by the text field and submitted with the top-right button; the wait
        // polls the server until the name maps to an id.
        NewMomentActivity circle = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
        ((EditText) circle.findViewById(R.id.moments_name)).setText("Walkers 12");
        circle.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(() -> server.circles.circleId("Walkers 12") != null);
        login("5551200113");
        // The third user joins through a direct POST to the server's join path, sending the token
        // stored at login, and a 200 answer is required.
        HttpURLConnection join = (HttpURLConnection) new URL("https://app.example:9443/mybiz/circles/MBRequestToJoin/"
                + server.circles.circleId("Walkers 12") + "/" + cy).openConnection();
        join.setRequestMethod("POST");
        join.setRequestProperty("token", AppGlobals.getTOKEN(RuntimeEnvironment.getApplication()));
        assertEquals(200, join.getResponseCode());
        login("5551200111");
        Activity chat = chatFromBox(0);

        // The chat's people: Bob; the plus cell opens the picker.
        tap(chat.findViewById(R.id.right_top_imageView2));
        Intent toMembers = started(chat);
        Activity members = TestSupport.open(toMembers);
        GridView grid = members.findViewById(R.id.slimgridview);
        // A count above 1 is awaited because cell 0 holds the chat partner and cell 1 is the plus
        // cell tapped below.
        waitFor(() -> grid.getAdapter().getCount() > 1);
        assertEquals("Bob Ray", ((TextView) row(grid, 0).findViewById(R.id.name_grid)).getText().toString());
        tapRow(grid, 1);
        Intent toPicker = started(members);
        Activity picker = TestSupport.open(toPicker);
        // The contact is picked by name, then confirmed; the picker finishing means its result is
        // ready.
        tapRow(picker.findViewById(R.id.mListView2), "Cy Tan");
        picker.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(picker::isFinishing);

        // Bob and Cy are in a new group, which the main screen opens.
        shadowOf(members).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TabMainActivity main = (TabMainActivity) TestSupport.open(started(members));
        Activity group = TestSupport.open(started(main));
        String chnl = group.getIntent().getStringExtra("chnlid");
        // The group keeps the opener first, then the newly added user, then the original partner.
        assertEquals(Arrays.asList(ann, cy, bob), server.im().memberIds(chnl));

        // Renamed from the conversation list.
        ListView list = imList(main);
        // An unnamed group is listed under its other members' names, joined by a comma.
        waitFor(() -> texts(list).contains("Cy Tan, Bob Ray"));
        row(list, 0).performLongClick();
        // Item 1 of the long-press menu opens the rename dialog, whose whole view is the text
        // field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Crew");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Crew".equals(server.im().groupName(chnl)) && texts(list).contains("Crew"));

        // The group's people: Cy is removed by its maker, then added again from the picker's
        // circles, which needs somebody picked.
        tap(group.findViewById(R.id.right_top_imageView2));
        Activity people = TestSupport.open(started(group));
        GridView cells = people.findViewById(R.id.slimgridview);
        waitFor(() -> cells.getAdapter().getCount() == 4);
        // Tapping cell 3 and then cell 0 removes the member in cell 0; the wait below confirms it
        // was the third user and that one cell is gone.
        tapRow(cells, 3);
        tapRow(cells, 0);
        waitFor(() -> server.im().memberIds(chnl).equals(Arrays.asList(ann, bob)) && cells.getAdapter().getCount() == 3);
        // With one member fewer, cell 1 is the plus cell, which opens the adder.
        tapRow(cells, 1);
        Activity adder = TestSupport.open(started(people));
        // Confirming with no one chosen is refused with a toast.
        adder.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(() -> "nobody picked".equals(ShadowToast.getTextOfLatestToast()));
        adder.findViewById(R.id.btn_cir).performClick();
        ListView circles = adder.findViewById(R.id.circlelist);
        waitFor(() -> texts(circles).contains("Walkers 12"));
        // ListView positions count header rows, so the first circle sits at the header count.
        tapRow(circles, circles.getHeaderViewsCount());
        ListView circleMembers = adder.findViewById(R.id.memberlist);
        // The circle is expected to hold two members, and the third user must be among them.
        waitFor(() -> circleMembers.getAdapter() != null && people(circleMembers).size() == 2);
        // The loop has no bound: it stops once the third user is found, and get throws
        // IndexOutOfBoundsException if that user is missing. people indexes the wrapped adapter's
        // data, so the tap adds the header count to reach the same row.
        for (int i = 0; ; i++) {
            if (cy.equals(people(circleMembers).get(i).getuId())) {
                tapRow(circleMembers, i + circleMembers.getHeaderViewsCount());
                break;
            }
        }
        adder.findViewById(R.id.right_top_imageView1).performClick();
        // The re-added user is appended at the end of the member list.
        waitFor(() -> adder.isFinishing() && server.im().memberIds(chnl).equals(Arrays.asList(ann, bob, cy)));

        // Ann leaves the group.
        people.findViewById(R.id.btn_quit).performClick();
        // Leaving removes the first user from the channel and closes the people screen, then the
        // group chat, and the group drops out of her conversation list.
        waitFor(() -> people.isFinishing() && server.im().memberIds(chnl).equals(Arrays.asList(bob, cy)));
        waitFor(() -> group.isFinishing() && !texts(list).contains("Crew"));

        // Left already (as on another phone): the server refuses a second leave, and the screen stays.
        Activity again = TestSupport.open(new Intent(people.getIntent()));
        again.findViewById(R.id.btn_quit).performClick();
        waitFor(TestSupport::answered);
        assertFalse(again.isFinishing());
    }

    @Test
    public void photosFromTheGalleryAndTheCameraAndACardAreSent() throws Exception {
        String ann = register("5551200121", "Ann Lee");
        String bob = register("5551200122", "Bob Ray");
        server.box().connect(ann, bob);
        // A third user is connected so the card picker has someone to send.
        server.box().connect(ann, register("5551200123", "Cy Tan"));
        login("5551200121");
        Activity chat = chatFromBox(0);
        String chnl = chat.getIntent().getStringExtra("chnlid");

        // The phone's gallery holds one photo: picked, then handed back.
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg"));
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn(photo.getPath()));
        fromPanel(chat, R.id.im_test);
        Intent pick = started(chat);
        Activity gallery = TestSupport.open(pick);
        GridView grid = gallery.findViewById(R.id.gridGallery);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        tapRow(grid, 0);
        gallery.findViewById(R.id.right_top_imageView1).performClick();
        // The gallery's result reaches the chat only when delivered by hand, and on it the chat
        // sends the picked photo.
        shadowOf(chat).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // The camera writes where the chat asks.
        fromPanel(chat, R.id.im_test2);
        Intent camera = started(chat);
        // The camera intent's EXTRA_OUTPUT names the file the chat will read, so writing a JPEG
        // there and returning RESULT_OK with no data is the whole camera answer.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // A card from the box.
        fromPanel(chat, R.id.im_test3);
        Intent card = started(chat);
        Activity cards = TestSupport.open(card);
        ListView rows = cards.findViewById(R.id.mListView);
        tapRow(rows, "Cy Tan");
        // Choosing a contact asks for confirmation in a dialog; its positive button picks the card
        // and closes the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(cards::isFinishing);
        shadowOf(chat).receiveResult(card, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());

        // Three messages are expected: two photos and one card.
        waitFor(() -> server.im().messageList(chnl).size() == 3);
        int photos = 0;
        // Photo messages are counted by their attachments arrays; any message without one must be
        // the card, whose profile name is checked. The total of 2 means the two photo messages
        // hold two attachments between them.
        for (JsonObject m : server.im().messageList(chnl)) {
            JsonObject message = m.getAsJsonObject("message");
            if (message.has("attachments")) photos += message.getAsJsonArray("attachments").size();
            else assertEquals("Cy Tan", message.getAsJsonObject("bizCardProxy").getAsJsonObject("profile")
                    .getAsJsonObject("name").get("defaultDisplayName").getAsString());
        }
        assertEquals(2, photos);
        ListView messages = chat.findViewById(R.id.listishere);
        waitFor(() -> texts(messages).contains("Cy Tan"));
    }

    @Test
    public void anEmployeePickedInTheCompanyTabJoinsTheChatTurnedGroup() throws Exception {
        // Only the second user is in the first user's box; the third is reached through an
        // organization that employs both the first and the third.
        String ann = register("5551207201", "Ann Lee");
        String bob = register("5551207202", "Bob Ray");
        String cy = register("5551207203", "Cy Tan");
        server.box().connect(ann, bob);
        String acme = server.org().addOrganization("Acme 72");
        server.org().addEmployee(acme, ann, "Ann Lee", "Boss", "5551207201");
        server.org().addEmployee(acme, cy, "Cy Tan", "Seller", "5551207203");
        login("5551207201");
        Activity chat = chatFromBox(0);
        tap(chat.findViewById(R.id.right_top_imageView2));
        Activity members = TestSupport.open(started(chat));
        GridView grid = members.findViewById(R.id.slimgridview);
        waitFor(() -> grid.getAdapter().getCount() > 1);
        tapRow(grid, 1);
        Activity picker = TestSupport.open(started(members));
        // The employee tab's list offers the third user by name.
        picker.findViewById(R.id.btn_emp).performClick();
        ListView company = picker.findViewById(R.id.list2);
        tapRow(company, "Cy Tan");
        picker.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(picker::isFinishing);
        // The picker's result intent carries the channel id, and that channel holds the opener,
        // the partner, then the picked employee.
        String chnl = shadowOf(picker).getResultIntent().getStringExtra("chnlid");
        assertEquals(Arrays.asList(ann, bob, cy), server.im().memberIds(chnl));
    }

    // ---- helpers ----

    /** The box of the logged-in user: the contact in row i is picked in the edit panel, then Chat. */
    static Activity chatFromBox(int i) throws Exception {
        // The wait needs more than i plus the footer count rows, so row i is a contact and not a
        // footer; for example i = 0 with one footer waits for two rows. The long press opens the
        // edit panel, and its chat button makes the main screen start a main screen again, which
        // then starts the chat, hence two started hops.
        TabMainActivity main = openBox();
        ListView box = main.findViewById(R.id.mListView);
        waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() > i + box.getFooterViewsCount());
        row(box, i).performLongClick();
        main.findViewById(R.id.panel_chat).performClick();
        TabMainActivity again = (TabMainActivity) TestSupport.open(started(main));
        return TestSupport.open(started(again));
    }

    /** A fresh main screen on its conversations tab (the list cache of an earlier user dropped). */
    static TabMainActivity imTab() {
        // The stored conversation list and the fragment's static page cursor are reset so the new
        // screen loads the current user's list from the first page; TOFRAGMENT 2 opens it on the
        // conversations tab.
        PreferenceStore.getSystemConfigSetInstance(RuntimeEnvironment.getApplication()).resetIMList();
        MessageFragment.pageCursor = 1L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity_.class).putExtra("TOFRAGMENT", 2);
        return Robolectric.buildActivity(TabMainActivity_.class, intent).setup().get();
    }

    static ListView imList(TabMainActivity main) {
        return main.findViewById(R.id.listview);
    }

    /** The next screen the app starts from there, frames running meanwhile (the views wait for them). */
    static Intent started(Activity from) throws Exception {
        // A one-element array lets the lambda keep what it finds. The application's shadow and the
        // activity's shadow are both polled, since a start may go through either context, and once
        // next[0] is set the first test short-circuits so no further started intent is consumed.
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static File jpeg(File file) throws Exception {
        // The parent folders are made first because the camera's output folder may not exist yet.
        // The image is 40 by 30 RGB, black since nothing is drawn on it.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The phone's media store, holding one photo. */
    static class MediaStoreStandIn extends ContentProvider {
        /**
         * Path returned in the DATA column of the single row.
         */
        private final String path;

        MediaStoreStandIn(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{path, 1});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider loaded; the write methods below change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The members a circle picker's member list holds. */
    static List<MemberSlim> people(ListView list) {
        // The member list is wrapped for headers, so the MemberListAdapter is unwrapped before its
        // data is read; any other adapter type fails the cast.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((CirclePickerFragment.MemberListAdapter) a).getData();
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.im_imput)).setText(text);
        // A plain performClick, without the delay of the tap helper.
        chat.findViewById(R.id.im_send_btn).performClick();
    }

    /** Taps a button of the chat's input panel, which the panel button opens when it is hidden. */
    static void fromPanel(Activity chat, int id) throws Exception {
        // Checking isShown means the panel button is only tapped when the wanted button is not on
        // screen.
        if (!chat.findViewById(id).isShown()) tap(chat.findViewById(R.id.im_panel_btn));
        tap(chat.findViewById(id));
    }

    /** A click a second after the last one (the app ignores quicker ones). */
    static void tap(View v) throws Exception {
        // Waits until the view has a click listener, since some are set after the view is shown,
        // then makes the delayed tap.
        waitFor(v::hasOnClickListeners);
        TestSupport.tap(v);
    }

    /** The visible texts of every row the list's adapter makes. */
    static List<String> texts(ListView list) {
        // Each row is built afresh by getView with no recycled view, header and footer positions
        // included when the adapter wraps them; a missing adapter gives an empty list.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out;
    }

    /**
     * Depth-first walk. Only the view's own visibility is checked, so a visible TextView inside a
     * hidden group is still collected, and EditTexts and buttons count as TextViews.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
