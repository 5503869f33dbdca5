package com.zalrotra.bluebean.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.zalrotra.bluebean.activity.welcome.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * The walk from the start by touch on a phone of 360x740 dp, drawn with native graphics: first
 * screen, sign-in (and the screens it leads to, a country row among them), then each tab of the
 * main screen and the two screens its contacts tab opens. On each screen
 * every control the user can tap (clickable, shown, with an id, outside lists and scrolling, not an
 * empty container) has a size, lies on the screen and shows a picture or a word, and each control
 * the walk taps is one of them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkTest {
    @Test
    public void fromTheFirstScreenThroughSignInToEachTabEveryControlShows() throws Exception {
        fresh();
        server.addUser("+12015550190", "secret9", "Walker");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity first = opened(next(TestSupport.open(launch)));

        touch(first, R.id.regist_btn);
        opened(next(first));
        touch(first, R.id.login_btn);
        Activity login = opened(next(first));
        touch(login, R.id.country_select_layout);
        Activity countries = opened(next(login));
        TestSupport.tapRow((ListView) countries.findViewById(R.id.mListView), 0);
        touch(login, R.id.find_pwd_textView2);
        opened(next(login));

        type(login, R.id.phonenumner_login_editText1, "2015550190");
        type(login, R.id.password_login_editText1, "secret9");
        touch(login, R.id.login_button1);
        Intent main = next(login);
        assertEquals(TabMainActivity_.class.getName(), main.getComponent().getClassName());
        Activity tabs = opened(main);
        for (int tab : new int[]{R.id.tab_field, R.id.tab_im, R.id.tab_card, R.id.tab_box}) {
            touch(tabs, tab);
            assertAllShow(tabs);
        }
        touch(tabs, R.id.tabbar_right_image);
        opened(next(tabs));
        touch(tabs, R.id.tabbar_right_right_image);
        opened(next(tabs));
    }

    /** Opens the screen the app started and checks it. */
    private static Activity opened(Intent intent) throws Exception {
        Activity a = TestSupport.open(intent);
        assertAllShow(a);
        return a;
    }

    /** Taps the control as a user would (TestSupport.tap, which also asks that it be shown). */
    private static void touch(Activity a, int id) {
        View v = a.findViewById(id);
        String fault = fault(v);
        if (fault != null) throw new AssertionError(fault);
        click(a, id);
    }

    /** Every control shows, once what the screen asked for is answered and drawn (up to ten seconds). */
    private static void assertAllShow(Activity a) throws InterruptedException {
        List<String> faults = new ArrayList<>();
        try {
            waitFor(() -> {
                faults.clear();
                collect(a.getWindow().getDecorView(), faults);
                return faults.isEmpty();
            });
        } catch (AssertionError timedOut) {
            throw new AssertionError(a.getClass().getSimpleName() + ": " + faults);
        }
    }

    private static void collect(View v, List<String> faults) {
        if (v.getVisibility() != View.VISIBLE || v instanceof AdapterView || v instanceof ScrollView) return;
        boolean empty = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 0;
        if (v.isClickable() && v.getId() > 0 && !empty) {
            String fault = fault(v);
            if (fault != null) faults.add(fault);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), faults);
        }
    }

    /** Why a user can't tap the view, or null: 0 px, (partly) off the screen, without picture or word. */
    private static String fault(View v) {
        String name = v.getResources().getResourceEntryName(v.getId());
        if (v.getWidth() == 0 || v.getHeight() == 0) return name + " is " + v.getWidth() + "x" + v.getHeight() + " px";
        Rect screen = new Rect();
        v.getRootView().getWindowVisibleDisplayFrame(screen);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        Rect place = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        if (!screen.contains(place)) return name + " at " + place + " off the screen " + screen;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() == null && v.getBackground() == null) return name + " shows no picture";
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() == 0 && v.getBackground() == null) return name + " has no word";
        return null;
    }
}
