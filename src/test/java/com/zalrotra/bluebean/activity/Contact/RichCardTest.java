/*
 * A Robolectric test checking that a box row opens SuperRichcardActivity_ and that the rich card's
 * detail list shows the contact's name, education, work and tags. Entries are added to the arrays
 * of the JsonObject the server returns for the contact's rich card before login. texts and collect
 * then flatten every TextView in every row, depth first. Results are gathered across polls,
 * because some rows show their text only on their first bind.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.server;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RichCardTest {
    @Before
    public void start() {
        // Paused frames keep drawing tied to the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void aBoxRowOpensTheContactsRichCard() throws Exception {
        String me = register("2025550180", "Ann Lee");
        String bob = register("2025550181", "Bob Ray");
        server.box().connect(me, bob);
        // The card object for the contact is filled in before login, so the rich card loads with
        // these entries.
        JsonObject card = server.richCards().card(bob);
        // Each experience carries a seqNo and a start and end time. The school and major are the
        // values checked at the end.
        card.getAsJsonArray("educationExperiences").add(new JsonParser().parse(
                "{\"school\":\"Hill College\",\"major\":\"Maths\",\"seqNo\":\"e1\",\"startTime\":0,\"endTime\":100000}"));
        card.getAsJsonArray("workExperiences").add(new JsonParser().parse(
                "{\"job\":{\"organization\":\"Acme\",\"title\":\"Welder\"},\"seqNo\":\"w1\",\"startTime\":0,\"endTime\":100000}"));
        // One personal tag. Its name is the only part of the tag the test checks.
        card.getAsJsonArray("personalTags").add(new JsonParser().parse("{\"name\":\"chess\"}"));
        login("2025550180");
        TabMainActivity main = openBox();
        ListView list = main.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tapRow(list, 0);
        Activity rich = TestSupport.open(TestSupport.nextStarted(main));
        assertEquals(SuperRichcardActivity_.class, rich.getClass());
        ListView detail = rich.findViewById(R.id.detaillist);
        // The tag row fills its container on its first bind only, so what the rows showed is gathered.
        Set<String> seen = new HashSet<>();
        waitFor(() -> {
            // seen only grows, so text a row showed on an earlier poll still counts after the row
            // is bound again.
            seen.addAll(texts(detail));
            return seen.containsAll(Arrays.asList("Bob Ray", "Hill College", "Maths", "Acme", "Welder", "chess"));
        });
    }

    /** Every text the list's rows show. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter gives an empty list. A new view is made for every row, with no view
        // passed in to reuse.
        for (int i = 0; a != null && i < a.getCount(); i++) collect(a.getView(i, null, list), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // Every TextView adds its text, and that includes subclasses such as buttons.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Children are visited in order, depth first, so nested layouts inside a row are read
            // too.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
