package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.activity.im.network.NPIMClient;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.TriIds;
import com.zalrotra.bluebean.rest.converter.JsonResponseConverter;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private BackendServer server;
    private String[] ann, bob;

    @Before
    public void setUp() {
        // The app's loading drawable (BeanLoadingDrawable, in every TipsView and LoadingDialog)
        // animates without end: frames come only when pump() moves the clock, so idling ends.
        ShadowChoreographer.setPaused(true);
        server = BackendServer.start();
        ann = user("Ann");
        bob = user("Bob");
    }

    @Test
    public void aChatStartedFromThePickerCarriesMessagesBothWays() throws Exception {
        login(ann);
        BoxOperations.addBoxsPer(Arrays.asList(contact(bob, "Bob")), RuntimeEnvironment.getApplication().getContentResolver(), RuntimeEnvironment.getApplication());
        Activity picker = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ContactPickerActivity.class)
                .putExtra("status", 32).putStringArrayListExtra("olduid", new ArrayList<String>()));
        clickRow((ListView) picker.findViewById(R.id.mListView2), "Bob");
        picker.findViewById(R.id.right_top_imageView1).performClick();
        Intent main = started(picker);
        String chnl = main.getStringExtra("childwait");
        assertEquals(Arrays.asList(ann[0], bob[0]), server.im().memberIds(chnl));

        // the main screen opens the new chat through its conversation list
        FragmentActivity host = hostList();
        ((MessageFragment) host.getSupportFragmentManager().findFragmentByTag("im")).getIMMessageList(true, chnl, main.getIntExtra("childtype", -1));
        Activity chat = TestSupport.open(started(host));
        send(chat, "Hello Bob");
        waitFor(() -> server.im().messageList(chnl).size() == 1);

        login(bob);
        FragmentActivity bobsList = hostList();
        ListView list = (ListView) bobsList.findViewById(R.id.listview);
        waitFor(() -> texts(list).contains("Hello Bob"));
        assertTrue(texts(list).contains("Ann"));
        assertEquals("1", badge(list));
        clickRow(list, "Ann");
        Activity bobsChat = TestSupport.open(started(bobsList));
        ListView messages = (ListView) bobsChat.findViewById(R.id.listishere);
        waitFor(() -> texts(messages).contains("Hello Bob"));
        send(bobsChat, "Hi Ann");
        waitFor(() -> server.im().messageList(chnl).size() == 2);

        login(ann);
        FragmentActivity annsList = hostList();
        ListView annsConversations = (ListView) annsList.findViewById(R.id.listview);
        waitFor(() -> texts(annsConversations).contains("Hi Ann"));
        clickRow(annsConversations, "Bob");
        Activity annsChat = TestSupport.open(started(annsList));
        ListView annsMessages = (ListView) annsChat.findViewById(R.id.listishere);
        waitFor(() -> texts(annsMessages).containsAll(Arrays.asList("Hello Bob", "Hi Ann")));
    }


    @Test
    public void photosFromTheGalleryAndTheCameraAndACardAreSent() throws Exception {
        login(ann);
        IMContextProxy context = conversation(ann, bob[0]);
        Activity chat = openChat(context);
        // the phone's gallery holds one photo
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg"));
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn(photo.getPath()));

        tap(chat.findViewById(R.id.im_test));
        Intent pick = started(chat);
        Activity gallery = TestSupport.open(pick);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.findViewById(R.id.right_top_imageView1).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        tap(chat.findViewById(R.id.im_test2));
        Intent camera = started(chat);
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        ContactSlim carol = contact(user("Carol"), "Carol");
        carol.setbId("card-of-carol");
        BoxOperations.addBoxsPer(Arrays.asList(carol), RuntimeEnvironment.getApplication().getContentResolver(), RuntimeEnvironment.getApplication());
        tap(chat.findViewById(R.id.im_test3));
        Intent card = started(chat);
        Activity cards = TestSupport.open(card);
        clickRow((ListView) cards.findViewById(R.id.mListView), "Carol");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(cards::isFinishing);
        shadowOf(chat).receiveResult(card, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());

        waitFor(() -> server.im().messageList(context.getChnlId()).size() == 3);
        int photos = 0;
        for (JsonObject m : server.im().messageList(context.getChnlId())) {
            JsonObject message = m.getAsJsonObject("message");
            if (message.has("attachments") && message.getAsJsonArray("attachments").size() == 1) photos++;
            else assertEquals("card-of-carol", message.get("bIdStr").getAsString());
        }
        assertEquals(2, photos);
        ListView messages = (ListView) chat.findViewById(R.id.listishere);
        waitFor(() -> texts(messages).contains("Carol"));
    }

    // ---- helpers ----

    private String[] user(String name) {
        return new String[]{server.addUser("+1" + (System.nanoTime() % 10000000000L), "secret", name), null};
    }

    /** The user's own phone: logged in, with a fresh conversation list. */
    static void login(String[] user) {
        MessageFragment.pageCursor = 1L;
        MessageFragment.pendingChnlId = "";
        PreferenceStore.getSystemConfigSetInstance(RuntimeEnvironment.getApplication()).resetIMList();
        UserProxy proxy = new UserProxy();
        proxy.setUid(user[0]);
        AppGlobals.setTOKEN(user[1], RuntimeEnvironment.getApplication());
        AppGlobals.setUSERPROXY(proxy, RuntimeEnvironment.getApplication());
    }

    static ContactSlim contact(String[] user, String name) {
        ContactSlim slim = new ContactSlim();
        slim.setuId(user[0]);
        slim.setcId(user[0]);
        slim.setName(name);
        return slim;
    }

    /** A conversation of owner with those users, made as the app makes one (MBAddNPIMContext). */
    static IMContextProxy conversation(String[] owner, String... uids) {
        return new RestAdapter.Builder().setEndpoint("https://api.example:9443/mybiz")
                .setConverter(new JsonResponseConverter(new Gson()))
                .setRequestInterceptor(request -> request.addHeader("token", owner[1])).build()
                .create(NPIMClient.class).addNewNPIM(new TriIds(null, null, Arrays.asList(uids)));
    }

    /** The chat, opened as the conversation list opens it. */
    static Activity openChat(IMContextProxy context) throws Exception {
        return TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), IMActivity_.class)
                .putExtra("chnlid", context.getChnlId()).putExtra("chnltype", context.getContextType())
                .putExtra("chnlname", context.getName()).putExtra("context", context));
    }

    /** A click a second after the last one (the app ignores quicker ones). */
    static void tap(View v) {
        ReflectionHelpers.setStaticField(AppContext.class, "lastClickTime", 0L);
        v.performClick();
    }

    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The phone's media store, holding one photo. */
    static class MediaStoreStandIn extends ContentProvider {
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

    /** The conversation list as the main screen hosts it. */
    static FragmentActivity hostList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, IMContextFragment.builder().build(), "im").commitNow();
        return host;
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.im_imput)).setText(text);
        chat.findViewById(R.id.im_send_btn).performClick();
    }

    /** Runs the main looper one frame on: the frame's layout, then what was posted. */
    static void pump() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            pump();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app starts from that screen (or the application). */
    static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of every row the list's adapter makes. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The unread badge of the list's first row, or null when hidden. */
    static String badge(ListView list) {
        TextView num = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.imlist_num);
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : null;
    }

    static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> row = new ArrayList<>();
            View view = adapter.getView(i, null, list);
            collect(view, row);
            if (row.contains(text)) {
                if (!view.performClick()) list.performItemClick(view, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
