package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.activity.tabmain.box.BoxTest;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.row;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private BackendServer server;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        server = BackendServer.start();
        BoxTest.server = server;
    }

    @Test
    public void aChatStartedFromTheBoxCarriesMessagesBothWaysAndTheListCountsUnread() throws Exception {
        String ann = register("5551200101", "Ann Lee");
        String bob = register("5551200102", "Bob Ray");
        server.box().connect(ann, bob);
        login("5551200101");
        Activity chat = chatFromBox(0);
        String chnl = chat.getIntent().getStringExtra("chnlid");
        assertEquals(Arrays.asList(ann, bob), server.im().memberIds(chnl));

        // Blank text is not sent; text is.
        send(chat, "   ");
        send(chat, "Hello Bob");
        ListView messages = chat.findViewById(R.id.listishere);
        waitFor(() -> server.im().messageList(chnl).size() == 1 && texts(messages).contains("Hello Bob"));
        chat.finish();

        // Bob's conversation list shows the chat, its last message and one unread.
        login("5551200102");
        ListView list = imList(imTab());
        waitFor(() -> texts(list).contains("Hello Bob"));
        assertTrue(texts(list).contains("Ann Lee"));
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.imlist_num)).getText().toString());
        list.performItemClick(row(list, 0), 0, 0);
        Activity bobs = TestSupport.open(started((Activity) list.getContext()));
        ListView bobsMessages = bobs.findViewById(R.id.listishere);
        waitFor(() -> texts(bobsMessages).contains("Hello Bob"));
        send(bobs, "Hi Ann");
        waitFor(() -> server.im().messageList(chnl).size() == 2);

        // Ann's list has the reply; her chat shows both.
        login("5551200101");
        ListView annsList = imList(imTab());
        waitFor(() -> texts(annsList).contains("Hi Ann"));
        annsList.performItemClick(row(annsList, 0), 0, 0);
        Activity anns = TestSupport.open(started((Activity) annsList.getContext()));
        ListView annsMessages = anns.findViewById(R.id.listishere);
        waitFor(() -> texts(annsMessages).containsAll(Arrays.asList("Hello Bob", "Hi Ann")));
    }

    // ---- helpers ----

    /** The box of the logged-in user: the contact in row i is picked in the edit panel, then Chat. */
    static Activity chatFromBox(int i) throws Exception {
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
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.im_imput)).setText(text);
        chat.findViewById(R.id.im_send_btn).performClick();
    }

    /** A click a second after the last one (the app ignores quicker ones). */
    static void tap(View v) {
        ReflectionHelpers.setStaticField(AppContext.class, "lastClickTime", 0L);
        v.performClick();
    }

    /** The visible texts of every row the list's adapter makes. */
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
}
