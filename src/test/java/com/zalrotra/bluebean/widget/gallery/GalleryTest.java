/*
 * Runs the app against an in-process BackendServer. Each test registers users, adds photo entries
 * straight into the JSON the server keeps for a rich card, logs in and opens a screen with
 * Robolectric. It then taps a gallery image, takes the intent that screen started and opens it as
 * a GalleryUrlActivity. Finally it checks which pages the gallery shows and, for the user's own
 * card, what Delete removes on the server. waitFor polls for results that arrive later, such as
 * loaded images, toasts and server state.
 */
package com.zalrotra.bluebean.widget.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rich-card photos in the full-screen gallery: a contact's to view, mine (my-cards tab) to delete. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void start() {
        // Paused before each test, Robolectric's choreographer runs no frame callbacks on its own.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void myRichCardPhotosAreDeletedInTheGallery() throws Exception {
        BackendServer server = BackendServer.start();
        String me = register("2025557851", "Ann Lee");
        // The array is the server's own copy, so photos added to it come back with the card on
        // later requests.
        JsonArray photos = server.richCards().card(me).getAsJsonArray("photos");
        photos.add(new JsonParser().parse("{\"urlOrigin\":\"https://mobile.service.example:9443/images/p7851\"}"));
        photos.add(new JsonParser().parse("{\"urlOrigin\":\"https://mobile.service.example:9443/images/p7852\"}"));
        login("2025557851");

        // setup() creates, starts and resumes the activity before any tab is clicked.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMainActivity_.class)).setup().get();
        main.findViewById(R.id.tab_card).performClick();
        View part = main.findViewById(R.id.my_rich_photos);
        // The photo views exist only once the card has loaded, so the test polls for them instead
        // of reading them at once.
        waitFor(() -> part.findViewById(R.id.gallary_img_id) != null);
        part.findViewById(R.id.gallary_img_id).performClick();

        Intent toGallery = TestSupport.nextStarted(main);
        // The gallery is asked to allow deleting because the photos belong to the logged-in user.
        assertTrue(toGallery.getBooleanExtra("ISDELETE", false));
        GalleryUrlActivity gallery = (GalleryUrlActivity) TestSupport.open(toGallery);
        Button delete = gallery.findViewById(R.id.right_top_imageView1);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The first photo was tapped and shown, so Delete removed p7851 and left p7852.
        assertEquals(1, server.richCards().card(me).getAsJsonArray("photos").size());
        assertEquals("https://mobile.service.example:9443/images/p7852", server.richCards().card(me).getAsJsonArray("photos")
                .get(0).getAsJsonObject().get("urlOrigin").getAsString());

        // The last photo gone, the gallery closes.
        Thread.sleep(1100); // taps closer than a second apart (wall clock) are dropped
        delete.performClick();
        waitFor(() -> server.richCards().card(me).getAsJsonArray("photos").size() == 0);
        waitFor(gallery::isFinishing);
    }

    @Test
    public void theGalleryOpensAtTheTappedPhotoAndDeletesThePhotoShownWhenAnEarlierOneHasNoOrigin() throws Exception {
        BackendServer server = BackendServer.start();
        String me = register("2025557871", "Ann Lee");
        JsonArray photos = server.richCards().card(me).getAsJsonArray("photos");
        photos.add(new JsonParser().parse("{\"urlMedium\":\"https://mobile.service.example:9443/images/p7871\"}"));
        photos.add(new JsonParser().parse("{\"urlOrigin\":\"https://mobile.service.example:9443/images/p7872\"}"));
        photos.add(new JsonParser().parse("{\"urlOrigin\":\"https://mobile.service.example:9443/images/p7873\"}"));
        login("2025557871");

        TabMainActivity main = Robolectric.buildActivity(TabMainActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMainActivity_.class)).setup().get();
        main.findViewById(R.id.tab_card).performClick();
        View part = main.findViewById(R.id.my_rich_photos);
        List<View> images = new ArrayList<>();
        // images is cleared on each poll so that the walk counts the current tree, not earlier
        // passes. The test goes on once all three photos are shown.
        waitFor(() -> { images.clear(); findImages(part, images); return images.size() == 3; });
        TestSupport.tap(images.get(1)); // p7872

        // Only the photos with an origin are pages; the tapped one shows.
        GalleryUrlActivity gallery = (GalleryUrlActivity) TestSupport.open(TestSupport.nextStarted(main));
        ViewPager pager = gallery.findViewById(R.id.viewer);
        // Pages come only from photos with urlOrigin. Of the three photos, p7871 has only
        // urlMedium, which leaves two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // The tapped image was index 1 among all three, but with p7871 skipped it becomes page 0.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1); // swipe to p7873
        // Delete removes the page shown, p7873, not the one first tapped, so p7871 and p7872
        // remain in their order.
        TestSupport.tap(gallery.findViewById(R.id.right_top_imageView1));
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray left = server.richCards().card(me).getAsJsonArray("photos");
        assertEquals(2, left.size());
        assertEquals("https://mobile.service.example:9443/images/p7871", left.get(0).getAsJsonObject().get("urlMedium").getAsString());
        assertEquals("https://mobile.service.example:9443/images/p7872", left.get(1).getAsJsonObject().get("urlOrigin").getAsString());
    }

    /**
     * Walks the view tree depth first and adds every view with the gallery image id in child
     * order, so index 1 is the second image found.
     */
    private static void findImages(View v, List<View> out) {
        if (v.getId() == R.id.gallary_img_id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findImages(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void aContactsPhotosOpenInTheGalleryToView() throws Exception {
        BackendServer server = BackendServer.start();
        String me = register("2025557861", "Ann Lee");
        String bob = register("2025557862", "Bob Ray");
        // Connecting the two users puts bob in my box, the list opened below.
        server.box().connect(me, bob);
        server.richCards().card(bob).getAsJsonArray("photos").add(new JsonParser().parse(
                "{\"urlOrigin\":\"https://mobile.service.example:9443/images/p7861\"}"));
        login("2025557861");
        TabMainActivity main = openBox();
        ListView list = main.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row 0 opens bob's rich card, whose gallery image leads on to the gallery.
        tapRow(list, 0);
        Activity rich = TestSupport.open(TestSupport.nextStarted(main));
        waitFor(() -> rich.findViewById(R.id.gallary_img_id) != null);
        rich.findViewById(R.id.gallary_img_id).performClick();

        Intent toGallery = TestSupport.nextStarted(rich);
        assertEquals(GalleryUrlActivity_.class.getName(), toGallery.getComponent().getClassName());
        GalleryUrlActivity gallery = (GalleryUrlActivity) TestSupport.open(toGallery);
        // For a contact's photos the Delete button is hidden, and the pager holds the single photo
        // that has an origin.
        assertEquals(View.GONE, gallery.findViewById(R.id.right_top_imageView1).getVisibility());
        ViewPager pager = gallery.findViewById(R.id.viewer);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
