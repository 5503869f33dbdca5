/*
 * Robolectric tests of the card tab on the main screen, driven by clicks, dialogs and started
 * intents, checking both the local card store and what the test server receives. openCards clears
 * the static card cache, builds the main screen on the card tab and runs by hand the loader
 * service that it starts, then waits for the signed-in user's page. page finds a CardFragment by
 * the name it shows. Robolectric only records started services, so sync runs the delta sync
 * service by hand whenever a test wants changes pushed or pulled. click idles the main looper
 * after each tap so that posted work runs before the next assertion.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.cache.bizcard.BizcardDeltaSynService;
import com.zalrotra.bluebean.cache.bizcard.BizcardLoaderService;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.fragments.CardFragment;
import com.zalrotra.bluebean.server.CardRoutes;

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
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cards on the main screen's card tab: download, create, edit, delete, sync, QR code, pop-down. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {
    /**
     * The application shared by the helpers to build intents and to reach the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The loading spinner never stops: frames run only when the test idles the looper. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void cardsComeDownAndAreMadeEditedDeletedAndSynced() throws Exception {
        // signIn returns the user, whose uid is later used to read the cards the server stores.
        User me = new User("Ann Lee").signIn();
        ActivityController<TabMainActivity_> controller = openCards();
        TabMainActivity main = controller.get();
        // The only card cannot be deleted (its editor opens from the job tip of a card with no job).
        Activity only = TestSupport.open(startedBy(main, page(main, "Ann Lee").getView().findViewById(R.id.jobtip)));
        tap(only, R.id.delete_card_btn);
        assertEquals("Your last card cannot be deleted", ShadowToast.getTextOfLatestToast());
        back(controller);

        // A new card from the menu: a name, a valid number and e-mail are needed.
        shadowOf(main).clickMenuItem(R.id.menu_new_card);
        Activity edit = TestSupport.open(shadowOf(main).getNextStartedActivity());
        // right_top_imageView1 saves, and each attempt reports the first failed check by toast:
        // the name first, then the phone number, then the e-mail.
        tap(edit, R.id.right_top_imageView1);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        text(edit, R.id.add_card_input_oName_editText1, "Ann Work");
        LinearLayout phones = edit.findViewById(R.id.id_rl_add_content_layout);
        ((EditText) phones.getChildAt(0).findViewById(R.id.id_tv_item_content_text)).setText("139");
        tap(edit, R.id.right_top_imageView1);
        assertEquals("+86139This is not a valid phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) phones.getChildAt(0).findViewById(R.id.id_tv_item_content_text)).setText("13912345678");
        // The add-contact button opens a list dialog, which chooseItem answers.
        tap(edit, R.id.id_ll_add_new_contact);
        chooseItem(1); // an e-mail row
        LinearLayout mails = edit.findViewById(R.id.id_rl_add_content_layout_for_email);
        ((EditText) mails.getChildAt(0).findViewById(R.id.id_tv_item_content_text)).setText("ann@");
        tap(edit, R.id.right_top_imageView1);
        assertEquals("This is not a valid e-mail address", ShadowToast.getTextOfLatestToast());
        ((EditText) mails.getChildAt(0).findViewById(R.id.id_tv_item_content_text)).setText("ann@work.example");
        tap(edit, R.id.right_top_imageView1);
        // A finishing editor shows that the save passed every check.
        assertTrue(edit.isFinishing());
        // The new card is stored locally before any sync, after the downloaded card.
        List<BizCardProxy> stored = BizcardDao.loadAll(app.getContentResolver());
        assertEquals(2, stored.size());
        String bid = stored.get(1).getId();
        // isNew still holds for the card because no sync has run yet.
        assertTrue(BizcardDao.isNew(bid, app.getContentResolver()));

        // Back on the tab the new card has its page; its editor changes the job.
        back(controller);
        // page returns null if the tab has not shown Ann Work yet, and that would fail here on
        // getView.
        edit = TestSupport.open(startedBy(main, page(main, "Ann Work").getView().findViewById(R.id.jobtip)));
        assertEquals("Ann Work", ((TextView) edit.findViewById(R.id.add_card_input_oName_editText1)).getText().toString());
        text(edit, R.id.add_card_input_job_editText1, "Engineer");
        // A photo from the camera, then cropped: both write where the editor asks.
        tap(edit, R.id.set_photo_imageView1);
        chooseItem(1);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A real PNG is written where EXTRA_OUTPUT points before the camera result is delivered,
        // so an image exists at that path.
        writePng((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera result the editor starts a crop request, whose "output" extra also gets
        // a PNG.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePng((Uri) crop.getParcelableExtra("output"));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        tap(edit, R.id.right_top_imageView1);
        assertTrue(edit.isFinishing());

        // The sync service the launcher starts sends both cards to the server.
        sync();
        // The second condition waits until the stored card references an image path, not merely
        // until two cards exist.
        User.until(() -> CardRoutes.cards(User.server, me.uid).size() == 2
                && CardRoutes.cards(User.server, me.uid).get(1).contains("/images/"));
        JSONObject made = new JSONObject(CardRoutes.cards(User.server, me.uid).get(1));
        // The server keeps the id the card got locally, so bid links the two.
        assertEquals(bid, made.getString("id"));
        assertEquals("Ann Work", made.getJSONObject("profile").getJSONObject("name").getString("defaultDisplayName"));
        assertEquals("Engineer", made.getJSONObject("profile").getJSONObject("job").getString("title"));
        // The number is stored without the +86 prefix that the validation toast showed.
        assertEquals("13912345678", made.getJSONArray("mobileNumbers").getJSONObject(0).getString("mobileNumber"));
        assertEquals("ann@work.example", made.getJSONArray("emails").getJSONObject(0).getString("email"));

        // With two, one is deleted from its editor, after a confirmation.
        back(controller);
        edit = TestSupport.open(startedBy(main, page(main, "Ann Lee").getView().findViewById(R.id.jobtip)));
        // With two cards, delete asks for confirmation instead of refusing.
        tap(edit, R.id.delete_card_btn);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advancing the clock 100 ms runs posted and delayed tasks before the finish is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(edit.isFinishing());
        sync();
        // The deletion reaches the server only through sync; Ann Work is the card that remains.
        User.until(() -> CardRoutes.cards(User.server, me.uid).size() == 1);
        assertTrue(CardRoutes.cards(User.server, me.uid).get(0).contains("Ann Work"));
    }

    @Test
    public void aCardThatASyncBringsShowsOnTheOpenCardTab() throws Exception {
        User me = new User("Ann Lee").signIn();
        // The tab is already open when the remote card arrives, so it must update in place.
        TabMainActivity main = openCards().get();
        // Another phone of mine adds a card; this one's sync brings it down.
        me.send("POST", "/bizcards/MBDeltaSyn", "{\"toAdd\":[{\"profile\":{\"name\":{\"defaultDisplayName\":\"Ann Home\"}}}],"
                + "\"toMod\":[],\"toDel\":[],\"lastUpdateTime\":0}");
        sync();
        // A page for Ann Home must appear without the tab being reopened.
        User.until(() -> page(main, "Ann Home") != null);
    }

    @Test
    public void theQrCodeAndThePopDownShowTheCard() throws Exception {
        User me = new User("Ann Lee").signIn();
        // addCard returns the server's card id, which the QR text carries as BID.
        String bid = User.server.addCard(me.uid, "{\"profile\":{\"name\":{\"defaultDisplayName\":\"Ann Tel\"}},"
                + "\"mobileNumbers\":[{\"type\":\"Mobile\",\"countryCode\":\"86\",\"mobileNumber\":\"13912345678\"}],"
                + "\"emails\":[{\"type\":\"Work\",\"email\":\"ann@tel.example\"},{\"email\":\"ann@home.example\"}]}");
        TabMainActivity main = openCards().get();
        // Only the first e-mail goes into the MECARD, and the phone joins country code and number:
        // 86 and 13912345678 give +8613912345678.
        String meCard = "MECARD:N:Ann Tel;TEL:+8613912345678;EMAIL:ann@tel.example;UID:" + me.uid + ";BID:" + bid + ";;";

        // The QR button shows a MECARD of the card, which decodes back to it.
        Intent toQr = startedBy(main, page(main, "Ann Tel").getView().findViewById(R.id.qrcode));
        // The MECARD text travels in the "result" extra, and the QR screen renders it.
        assertEquals(meCard, toQr.getStringExtra("result"));
        assertEquals(meCard, decode(TestSupport.open(toQr)));

        // The detail button drops down the shown card: its phones, then its mails; its QR button.
        ((ViewPager) main.findViewById(R.id.my_card_viewpager)).setCurrentItem(1);
        Activity pop = TestSupport.open(startedBy(main, page(main, "Ann Tel").getView().findViewById(R.id.detail_btn)));
        tap(pop, R.id.pullbartestbtn1);
        // The list holds three rows here, and those past the card's entries are blank, so one
        // phone gives one filled row and two empty ones.
        assertEquals(Arrays.asList("Mobile: +8613912345678", "", ""), rows(pop));
        tap(pop, R.id.pullbartestbtn2);
        // Type names print as labels: Work for the typed mail, and Email for the one with no type.
        assertEquals(Arrays.asList("Work: ann@tel.example", "Email: ann@home.example", ""), rows(pop));
        // The pop-down's own QR button must carry the same MECARD as the tab's QR button.
        Intent popQr = startedBy(pop, pop.findViewById(R.id.pullbartestbtn6));
        assertEquals(meCard, popQr.getStringExtra("result"));

        // The card's editor opens after the pop-down, which keeps its open section.
        Activity edit = TestSupport.open(startedBy(main, page(main, "Ann Tel").getView().findViewById(R.id.jobtip)));
        assertEquals("Ann Tel", ((TextView) edit.findViewById(R.id.add_card_input_oName_editText1)).getText().toString());
    }

    @Test
    public void myEmployeeCardGetsANewMailOnTheServer() throws Exception {
        User me = new User("Ann Lee").signIn();
        // addOrganization returns the id that addDepartment needs; addEmployee links the new
        // employee to my uid.
        String sales = User.server.org().addDepartment(User.server.org().addOrganization("Lee Trading"), "Sales");
        String id = User.server.org().addEmployee(sales, me.uid, "Ann Lee", "Buyer", "2025550143");

        // An employee of the company directory opens the employee card; my own has an edit button.
        Intent toCard = new Intent(app, FarmerActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("id", id);
        Activity card = Robolectric.buildActivity(FarmerActivity_.class, toCard).setup().get();
        TextView editButton = card.findViewById(R.id.right_top_imageView1);
        // The test waits for the Edit label before clicking, because what the button does depends
        // on it.
        User.until(() -> "Edit".equals(editButton.getText().toString()));
        Intent toEdit = startedBy(card, editButton);
        Activity edit = TestSupport.open(toEdit);
        assertEquals("Ann Lee", ((TextView) edit.findViewById(R.id.add_card_input_oName_editText1)).getText().toString());
        tap(edit, R.id.id_ll_add_new_contact);
        chooseItem(1);
        LinearLayout mails = edit.findViewById(R.id.id_rl_add_content_layout_for_email);
        ((EditText) mails.getChildAt(0).findViewById(R.id.id_tv_item_content_text)).setText("ann@sales.example");
        tap(edit, R.id.right_top_imageView1);
        // The save goes to the server's directory entry, so the test waits for the editor to
        // finish and then reads that entry.
        User.until(edit::isFinishing);
        JSONObject stored = new JSONObject(User.server.org().employeeJson(id));
        assertEquals("ann@sales.example", stored.getJSONArray("emails").getJSONObject(0).getString("email"));
        // The existing phone number survives the edit.
        assertEquals("2025550143", stored.getJSONArray("mobileNumbers").getJSONObject(0).getString("mobileNumber"));

        // Back on the employee card, the new mail is shown.
        shadowOf(card).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        LinearLayout shown = card.findViewById(R.id.email_content);
        // A single mail row shows the new address.
        assertEquals(1, shown.getChildCount());
        assertEquals("ann@sales.example", ((TextView) shown.getChildAt(0).findViewById(R.id.detail_number)).getText().toString());
    }

    /** The text of the QR code the screen shows, read as the pure, whole code that it is. */
    private static String decode(Activity qr) throws Exception {
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, giving the ARGB
        // ints that RGBLuminanceSource expects.
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        // The PURE_BARCODE hint lets the reader skip locating the code, because the bitmap holds
        // nothing else.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The pop-down's rows. */
    private static List<String> rows(Activity pop) {
        ListView list = pop.findViewById(R.id.lvtest);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so rows not
            // laid out on screen are read too.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textforpull)).getText().toString());
        }
        return rows;
    }

    /** The main screen on its card tab with no card cached: the loader brings them from the server. */
    private ActivityController<TabMainActivity_> openCards() throws Exception {
        // Clearing the static cache makes the tab start the loader service instead of showing
        // cached cards.
        BizCardStore.entities = null;
        Intent intent = new Intent(app, TabMainActivity_.class).putExtra("TOFRAGMENT", TabMainActivity.TAB_CARD);
        ActivityController<TabMainActivity_> controller = Robolectric.buildActivity(TabMainActivity_.class, intent).setup();
        // The screen's start only records the loader intent; the service runs once it is built
        // here.
        Intent loader = shadowOf(app).getNextStartedService();
        assertEquals(BizcardLoaderService.class.getName(), loader.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(BizcardLoaderService.class, loader).create().startCommand(0, 1);
        // Ann Lee is the name every test signs in with, so her page shows that loading is done.
        User.until(() -> page(controller.get(), "Ann Lee") != null);
        return controller;
    }

    private static void writePng(Uri to) throws Exception {
        try (FileOutputStream out = new FileOutputStream(to.getPath())) {
            // An 8x8 bitmap saved as PNG (the quality of 100 is ignored for PNG) gives a small
            // valid image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Back on the main screen from a screen it opened; a frame is drawn. */
    private static void back(ActivityController<TabMainActivity_> controller) {
        // Pause and then resume replays the lifecycle steps that returning from another screen
        // brings.
        controller.pause().resume();
        // Idling 20 ms lets a frame run while the choreographer stays paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the card sync service, as the launcher starts it. */
    private void sync() {
        Robolectric.buildService(BizcardDeltaSynService.class, new Intent(app, BizcardDeltaSynService.class)).create().startCommand(0, 1);
    }

    /** The card tab's page showing the name, or null. */
    private static CardFragment page(TabMainActivity main, String name) {
        // Fragments without a view are skipped, because the name is read from the view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardFragment && f.getView() != null && name.equals(
                    ((TextView) f.getView().findViewById(R.id.my_card_name_textView1)).getText().toString())) {
                return (CardFragment) f;
            }
        }
        return null;
    }

    /** Clicks the view a second after the last click (the app drops quicker ones); the screen it opens. */
    private static Intent startedBy(Activity from, View v) throws Exception {
        click(v);
        return TestSupport.nextStarted(from);
    }

    private static void tap(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        TestSupport.tap(v);
        // Idling runs the tap's posted work, so its effect is visible to the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void chooseItem(int which) {
        // The latest dialog must be a list dialog; which is a position in its list.
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        TestSupport.tapRow(list, which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
