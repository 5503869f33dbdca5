package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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

    // ---- helpers ----

    private String[] user(String name) {
        return server.addUser("+1" + (System.nanoTime() % 10000000000L), "secret", name);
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
                list.performItemClick(view, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
