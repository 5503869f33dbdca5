/*
 * End-to-end Robolectric tests of the field feed screens, run against the in-process backend
 * server started before each test. Users are registered and posts are seeded over HTTP. login()
 * then puts a user's token, user object, own card and database name into the app's globals before
 * a screen is built. Each test drives views through clicks, taps and manually delivered activity
 * results. waitFor() pumps the main looper until a condition holds, so asynchronous loads finish.
 * Outcomes are checked both in the list rows and in the server's own state through server.field().
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.CirAndMem.MeetingDetailActivity;
import com.zalrotra.bluebean.activity.WebActivity;
import com.zalrotra.bluebean.activity.im.MultiImagePickerActivity;
import com.zalrotra.bluebean.cache.bizcard.BizCardStore;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.server.BackendServer;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.zalrotra.bluebean.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FieldTest {
    static final String HOST = "https://mobile.service.example:9443";
    BackendServer server;
    /**
     * login() uses index 1 as the token and parses index 2, the user JSON text, into a UserProxy;
     * index 0 also forms the card id "card-" + uid.
     */
    String[] ann, bob; // {uid, token, user}

    @Before
    public void users() throws Exception {
        // The app's loading drawable turns for ever; with frames run at once, idling never ends.
        ShadowChoreographer.setPaused(true);
        // The server is kept so that tests can inspect posts, replies and reports on the server
        // side.
        server = BackendServer.start();
        ann = register("Ann");
        bob = register("Bob");
    }

    @Test
    public void theFeedListsBothUsersPostsNewestFirstAndPagesOn() throws Exception {
        // Even i goes to the first user and odd i to the second, so post 22 belongs to the first
        // user and post 21 to the second. The first page holds 20 rows, newest first: row k shows
        // post 22 - k, so row 19 is post 3.
        for (int i = 0; i < 23; i++) {
            post(i % 2 == 0 ? ann : bob, "post " + i);
        }
        login(ann);
        FragmentActivity all = Robolectric.buildActivity(AllFieldActivity.class).setup().get();
        ListView list = feed(all, 1);
        waitFor(() -> rows(list) == 20);
        assertEquals("post 22", text(list, 0, R.id.expandable_text));
        assertEquals("Ann", text(list, 0, R.id.field_all_name));
        assertEquals("Bob", text(list, 1, R.id.field_all_name));
        assertEquals("post 3", text(list, 19, R.id.expandable_text));
        // After the footer tap the second page adds posts 2, 1 and 0, giving 23 rows with post 0
        // at row 22.
        TestSupport.tapRow(list, list.getCount() - 1); // the load-more footer
        waitFor(() -> rows(list) >= 23);
        assertEquals("post 0", text(list, 22, R.id.expandable_text));

        // one person's posts, opened as a contact's card opens them
        BizCardProxy card = new BizCardProxy();
        card.setProfile(new Profile());
        Intent i = new Intent(all, FieldFragmentActivity_.class).putExtra("mine", false)
                .putExtra("theid", "card-" + bob[0]).putExtra("proxy", card);
        ListView bobs = feed(Robolectric.buildActivity(FieldFragmentActivity_.class, i).setup().get(), 3);
        waitFor(() -> rows(bobs) == 11);
        assertEquals("post 21", text(bobs, 0, R.id.expandable_text));
        // setClass changes the same intent in place, so this screen gets identical extras. Its
        // list has no header wrapper, so the adapter count includes the footer.
        ListView bobs2 = (ListView) Robolectric.buildActivity(FieldActivity_.class, i.setClass(all, FieldActivity_.class))
                .setup().get().findViewById(R.id.field_lv);
        waitFor(() -> bobs2.getAdapter().getCount() == 12); // and the load-more footer
        assertEquals("post 21", text(bobs2, 0, R.id.expandable_text));
    }

    @Test
    public void aTextPostWithTwoPhotosIsPublishedAndHeadsTheFeed() throws Exception {
        login(ann);
        FragmentActivity all = Robolectric.buildActivity(AllFieldActivity.class).setup().get();
        ListView list = feed(all, 1);
        // The top-right image on the feed starts the add-post screen.
        all.findViewById(R.id.right_top_imageView2).performClick();
        Intent toAdd = TestSupport.nextStarted(all);
        Activity add = TestSupport.open(toAdd);
        ((EditText) add.findViewById(R.id.field_edit)).setText("Our new office");
        tap(add.findViewById(R.id.field_openpic));
        Intent toPicker = TestSupport.nextStarted(add);
        // Position 0 of the grid is the camera tile, so positions 1 and 2 are the two photos.
        GridView grid = picker(toPicker, 2);
        pick(grid, 1);
        pick(grid, 2);
        Activity picker = (Activity) grid.getContext();
        picker.findViewById(R.id.right_top_imageView1).performClick();
        // The photos are readied off the UI thread, which shows the loading dialog meanwhile.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(picker::isFinishing);
        // Results between Robolectric-built activities are not delivered automatically, so the
        // picker's result code and intent are handed to the add screen by hand.
        shadowOf(add).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, ((ViewGroup) add.findViewById(R.id.field_flowlay)).getChildCount()); // two photos, the add button

        add.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(add::isFinishing);
        // The new post is the first user's only one, so index 0 is it; post(id, viewer) returns
        // the post as that viewer sees it.
        JsonObject message = server.field().post(server.field().postsOf(ann[0]).get(0), ann[0]).getAsJsonObject("message");
        assertEquals("Our new office", message.get("textMsg").getAsString());
        assertEquals(2, message.getAsJsonArray("attachments").size());
        // The add screen's result is handed back to the feed in the same way, which triggers the
        // refresh checked next.
        shadowOf(all).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> rows(list) > 0 && "Our new office".equals(text(list, 0, R.id.expandable_text)));
        // Two attachments show the two-photo layout: pic_two is visible and pic_three is hidden.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pic_two).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.pic_three).getVisibility());
    }

    @Test
    public void aRecordedVideoIsUploadedAndPublished() throws Exception {
        login(ann);
        Activity add = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), FieldAddActivity_.class).putExtra("typeaaa", 343));
        ((EditText) add.findViewById(R.id.field_edit)).setText("Our stand");
        tap(add.findViewById(R.id.field_openpic));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // record one
        Intent toRecorder = TestSupport.nextStarted(add);
        // Robolectric reports no cameras or camcorder profiles until they are added. Camera 0 is
        // registered as back-facing, with a high-quality profile of 640x480 H.264 in MPEG-4 at 30
        // fps and 2 Mbit/s, plus AAC mono audio at 64 kbit/s and 44.1 kHz.
        Camera.CameraInfo back = new Camera.CameraInfo(); // the phone's back camera
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
        Activity recorder = TestSupport.open(toRecorder);
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.record_preview);
        // The fake surface holder never creates a surface itself, so each registered callback is
        // told the surface exists, as a real preview would tell it.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        recorder.findViewById(R.id.record_button).performClick(); // start
        recorder.findViewById(R.id.record_button).performClick(); // stop
        // The first click starts recording and the second stops it; the result intent then carries
        // the output path under "path".
        Intent recorded = shadowOf(recorder).getResultIntent();
        // The file is written before the result is delivered, so it exists when the add screen
        // uploads it.
        Files.write(new File(recorded.getStringExtra("path")).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // the camera's file
        shadowOf(add).receiveResult(toRecorder, Activity.RESULT_OK, recorded);
        add.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(add::isFinishing);
        JsonObject message = server.field().post(server.field().postsOf(ann[0]).get(0), ann[0]).getAsJsonObject("message");
        assertEquals("Our stand", message.get("textMsg").getAsString());
        // The server stores the uploaded video under a path starting with /videos/.
        assertTrue(message.getAsJsonObject("video").get("urlOrigin").getAsString().startsWith("/videos/"));
    }

    @Test
    public void aReplyFromTheFeedShowsUnderThePostAndItsSenderDeletesIt() throws Exception {
        // The second user writes the post and the first user opens the feed, so the reply below
        // comes from someone other than the author.
        String id = post(bob, "Lunch at noon?");
        ListView list = feedOf(ann, "Lunch at noon?");
        // The comment panel belongs to the type-1 fragment's view, not to the list row.
        View panel = fragment((FragmentActivity) list.getContext(), 1).getView();
        row(list, 0).findViewById(R.id.ll_comment_dynamic).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_comment_window).getVisibility());
        ((EditText) panel.findViewById(R.id.et_comment_pull)).setText("Count me in");
        panel.findViewById(R.id.bt_reply_send).performClick();
        // The reply appears in the row as "sender: text".
        waitFor(() -> text(list, 0, R.id.tv_field_comment_line_one).equals("Ann: Count me in"));
        assertEquals(1, server.field().post(id, ann[0]).get("replyCount").getAsInt());

        // A long press on the reply line opens a dialog whose item 0 deletes the reply.
        row(list, 0).findViewById(R.id.tv_field_comment_line_one).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // delete
        waitFor(() -> server.field().post(id, ann[0]).get("replyCount").getAsInt() == 0);
        // Once no replies remain, the row hides its comment list entirely.
        waitFor(() -> row(list, 0).findViewById(R.id.ll_comment_list).getVisibility() == View.GONE);
    }

    @Test
    public void aPraiseIsAddedAndTakenBack() throws Exception {
        String id = post(bob, "New logo is live");
        ListView list = feedOf(ann, "New logo is live");
        tap(row(list, 0).findViewById(R.id.ll_praise_dynamic));
        waitFor(() -> server.field().post(id, ann[0]).get("isPraised").getAsBoolean());
        // With one praise the counter shows "1" and the praiser's name is listed; with none, the
        // counter shows the "Like" label instead of 0.
        waitFor(() -> text(list, 0, R.id.tv_praise_number).equals("1"));
        assertEquals("Ann", text(list, 0, R.id.tv_all_praise));

        tap(row(list, 0).findViewById(R.id.ll_praise_dynamic));
        waitFor(() -> server.field().post(id, ann[0]).get("praiseCount").getAsInt() == 0);
        waitFor(() -> text(list, 0, R.id.tv_praise_number).equals("Like"));
    }

    @Test
    public void theAuthorSeesTheUnreadReply() throws Exception {
        String id = post(ann, "Anyone for tennis?");
        // The second user replies directly over HTTP, so the first user has one unread reply when
        // the feed opens.
        call("POST", "/mybiz/reply/MBAddReply", bob[1], "application/json",
                "{\"whatsupId\":\"" + id + "\",\"message\":{\"textMsg\":\"Me!\"}}");
        ListView list = feedOf(ann, "Anyone for tennis?");
        View tab = fragment((FragmentActivity) list.getContext(), 1).getView().findViewById(R.id.ll_new_reply_tab);
        waitFor(() -> tab.getVisibility() == View.VISIBLE);
        assertEquals("You have 1 new replies", ((TextView) tab.findViewById(R.id.tv_new_reply)).getText().toString());
        tab.performClick();
        Activity unread = TestSupport.open(TestSupport.nextStarted((Activity) list.getContext()));
        ListView replies = (ListView) unread.findViewById(R.id.all_list);
        waitFor(() -> replies.getAdapter().getCount() == 2); // the reply and the load-more footer
        View reply = TestSupport.row(replies, 0);
        assertEquals("Bob", ((TextView) reply.findViewById(R.id.my_card_name_textView1)).getText().toString());
        assertEquals("Me!", ((TextView) reply.findViewById(R.id.reply_content_text)).getText().toString());

        TestSupport.tapRow(replies, 0); // the post with its replies
        FragmentActivity detail = (FragmentActivity) TestSupport.open(TestSupport.nextStarted(unread));
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.fl_change_reply) != null);
        ListView thread = (ListView) detail.findViewById(R.id.fl_change_reply).findViewById(R.id.all_list);
        // The thread's adapter is a HeaderViewListAdapter; the wrapped adapter's count of 1 counts
        // only the reply, without headers or footers.
        waitFor(() -> ((android.widget.HeaderViewListAdapter) thread.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals("Me!", text(thread, 0, R.id.expandable_text));
    }

    @Test
    public void theAuthorDeletesHisPost() throws Exception {
        String id = post(ann, "Typo in here");
        ListView list = feedOf(ann, "Typo in here");
        // A long press on the header of the user's own post asks for confirmation; the positive
        // button deletes it.
        row(list, 0).findViewById(R.id.field_all_profile_relative_layout).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server returns null for a post that no longer exists.
        waitFor(() -> server.field().post(id, ann[0]) == null);
        // Either an empty list or a different first row shows that the deleted post is gone from
        // the feed.
        waitFor(() -> rows(list) == 0 || !text(list, 0, R.id.expandable_text).equals("Typo in here"));
    }

    @Test
    public void anotherUsersPostIsReportedWithAReason() throws Exception {
        String id = post(bob, "Cheap watches here");
        ListView list = feedOf(ann, "Cheap watches here");
        // On another user's post, the same long press opens the report screen instead of a delete
        // dialog.
        row(list, 0).findViewById(R.id.field_all_profile_relative_layout).performLongClick();
        Intent toReport = TestSupport.nextStarted((Activity) list.getContext());
        Activity report = TestSupport.open(toReport);
        report.findViewById(R.id.btn_confirm).performClick(); // no reason: closes, sends nothing
        assertTrue(report.isFinishing());
        // Reopening from the same intent gives a fresh report screen for the second attempt.
        report = TestSupport.open(toReport);
        ((EditText) report.findViewById(R.id.edit_text)).setText("Spam");
        report.findViewById(R.id.btn_confirm).performClick();
        waitFor(report::isFinishing);
        // The only reason recorded is "Spam", which shows that the empty confirm sent nothing.
        assertEquals(Arrays.asList("Spam"), server.field().reports(id));
    }

    @Test
    public void theFeedRecommendsPublicCards() throws Exception {
        // Marking the second user's card public makes it available for the recommendation strip.
        server.field().setPublic(bob[0]);
        post(ann, "Hello");
        ListView list = feedOf(ann, "Hello");
        View header = fragment((FragmentActivity) list.getContext(), 1).getView();
        waitFor(() -> header.findViewById(R.id.ll_recommend_friend_top).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.ll_recommend_friend_title).performClick();
        Activity more = TestSupport.open(TestSupport.nextStarted((Activity) list.getContext()));
        ListView cards = (ListView) more.findViewById(R.id.mListView);
        waitFor(() -> cards.getAdapter().getCount() > 1);
        assertEquals("Bob", ((TextView) TestSupport.row(cards, 0).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void theFeedHeadsWithPromotionsAndComingMeetings() throws Exception {
        // day is 86,400,000 ms. The promotion runs from now until a day later, and the meeting
        // starts a day from now and ends two days from now.
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        server.circles.addPromotion("Spring fair", "https://mobile.app.example:9443/fair", now, now + day);
        String expo = server.circles.addMeeting("Card Expo", "Hall 3", "", now + day, now + 2 * day, false);
        post(ann, "Hello");
        ListView list = feedOf(ann, "Hello");
        Activity feed = (Activity) list.getContext();
        ViewPager pager = (ViewPager) fragment((FragmentActivity) feed, 1).getView().findViewById(R.id.vp_promote);
        // The wait also requires both page views to exist, because getChildAt is used below: the
        // promotion is page 0 and the meeting is page 1.
        waitFor(() -> pager.isShown() && pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        pager.getChildAt(0).performClick();
        Intent web = TestSupport.nextStarted(feed);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL is found by searching the extras' string form, so the test does not depend on
        // the extra's key.
        assertTrue(web.getExtras().toString().contains("https://mobile.app.example:9443/fair"));
        pager.getChildAt(1).performClick();
        Intent meeting = TestSupport.nextStarted(feed);
        assertEquals(MeetingDetailActivity.class.getName(), meeting.getComponent().getClassName());
        // The meeting screen receives the id that addMeeting returned.
        assertEquals(expo, meeting.getStringExtra("midstr"));
    }

    @Test
    public void anEmptyPostIsRefusedAndAtMostNinePhotosArePicked() throws Exception {
        login(ann);
        Activity add = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), FieldAddActivity_.class));
        add.findViewById(R.id.right_top_imageView1).performClick();
        // Confirming with no text and no photos shows the empty_result toast and sends no post to
        // the server.
        waitFor(() -> add.getString(R.string.empty_result).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.field().postsOf(ann[0]).isEmpty());

        tap(add.findViewById(R.id.field_openpic));
        // Ten photos occupy positions 1 to 10. The tenth pick goes over the limit, so the warning
        // toast appears and the result holds only 9 paths.
        GridView grid = picker(TestSupport.nextStarted(add), 10);
        for (int i = 1; i <= 10; i++) pick(grid, i);
        assertEquals("You can choose at most 9 photos", ShadowToast.getTextOfLatestToast());
        Activity picker = (Activity) grid.getContext();
        picker.findViewById(R.id.right_top_imageView1).performClick();
        waitFor(picker::isFinishing);
        assertEquals(9, shadowOf(picker).getResultIntent().getStringArrayExtra("all_path").length);
    }

    @Test
    public void aPhotoTakenWhileThePickerIsRebuiltStillComesBack() throws Exception {
        login(ann);
        Activity add = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), FieldAddActivity_.class));
        tap(add.findViewById(R.id.field_openpic));
        // An empty media store leaves the camera tile as the grid's only cell.
        MediaStoreImages.rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        Intent toPicker = TestSupport.nextStarted(add);
        ActivityController<MultiImagePickerActivity> shown = Robolectric.buildActivity(MultiImagePickerActivity.class, toPicker).setup();
        GridView grid = (GridView) shown.get().findViewById(R.id.gridGallery);
        waitFor(() -> grid.getAdapter().getCount() == 1); // the camera tile
        pick(grid, 0);
        // The camera request is kept so that its request code and its EXTRA_OUTPUT URI can be used
        // after the picker is rebuilt.
        ShadowActivity.IntentForResult camera = shadowOf(shown.get()).getNextStartedActivityForResult();
        Bundle saved = new Bundle(); // the system drops the picker while the camera is in front, then builds it again
        // The picker's state is saved into the bundle before destruction, and the new instance
        // below is built from that bundle.
        shown.pause().stop().saveInstanceState(saved).destroy();
        Activity picker = Robolectric.buildActivity(MultiImagePickerActivity.class, toPicker).setup(saved).get();
        // The data intent is null because the camera writes to EXTRA_OUTPUT. The path asserted
        // below can only come from the picker's saved state.
        shadowOf(picker).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(78, shadowOf(picker).getResultCode());
        assertEquals(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), shadowOf(picker).getResultIntent().getStringExtra("PHOTOURL"));
    }

    /** The feed as the user sees it, once the post with that text heads it. */
    ListView feedOf(String[] user, String newest) throws Exception {
        // The user is logged in before the screen is built, so the feed loads as that user.
        login(user);
        ListView list = feed(Robolectric.buildActivity(AllFieldActivity.class).setup().get(), 1);
        waitFor(() -> rows(list) > 0 && newest.equals(text(list, 0, R.id.expandable_text)));
        return list;
    }

    /** Opens the photo picker with that many photos in the device's media store. */
    static GridView picker(Intent intent, int photos) throws Exception {
        // Each call replaces the shared cursor. Every row holds a real 120x90 JPEG path in the
        // cache dir and _ID i, so thumbnails can be decoded.
        MediaStoreImages.rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
        for (int i = 0; i < photos; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
            ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", f);
            MediaStoreImages.rows.addRow(new Object[]{f.getPath(), i});
        }
        // Registering under the MediaStore authority routes the picker's image queries to the
        // provider below.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        GridView grid = (GridView) TestSupport.open(intent).findViewById(R.id.gridGallery);
        waitFor(() -> grid.getAdapter().getCount() == photos + 1); // and the camera tile
        return grid;
    }

    /** The device's media store: the photos on the phone. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * The cursor is shared and static: every query, whatever its URI, projection or selection,
         * returns it as it is. It must be set before the picker queries.
         */
        static MatrixCursor rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A grid tap selects a photo, or with position 0 opens the camera.
     */
    static void pick(GridView grid, int position) {
        TestSupport.tapRow(grid, position);
    }

    // ---- helpers ----

    static ListView feed(FragmentActivity host, int type) throws Exception {
        // The fragment and its view appear after setup, so the wait covers both before the list
        // inside is looked up.
        waitFor(() -> fragment(host, type) != null && fragment(host, type).getView() != null);
        return (ListView) fragment(host, type).getView().findViewById(R.id.all_list);
    }

    /**
     * Returns the first attached FieldFragment whose whatsup type matches, or null if none is
     * attached yet.
     */
    static FieldFragment fragment(FragmentActivity host, int type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof FieldFragment && ((FieldFragment) f).getWhatsupType() == type) return (FieldFragment) f;
        }
        return null;
    }

    static int rows(ListView list) {
        // Unwrapping the header adapter counts only posts, not headers or the load-more footer.
        return ((FieldAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCount();
    }

    /** The post in row i, below the list's headers. */
    static View row(ListView list, int i) {
        // Adding the header count turns post index i into the list position the adapter uses.
        return TestSupport.row(list, i + list.getHeaderViewsCount());
    }

    static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /**
     * Each round runs 20 ms of main-looper work, checks the condition, then sleeps 20 ms of real
     * time so background threads can progress. After 500 rounds, about 10 s of sleeping, it fails
     * with AssertionError.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    void login(String[] user) throws Exception {
        // The card store is replaced by a single card, "card-" + uid, with the user's own profile.
        // The database is switched to the uid, so data from one user does not show up for the
        // other.
        AppGlobals.setTOKEN(user[1], RuntimeEnvironment.getApplication());
        UserProxy u = JsonUtils.getBean(user[2], UserProxy.class);
        BizCardProxy card = new BizCardProxy(); // the user's card, in the app's card store
        card.setId("card-" + user[0]);
        card.setProfile(u.getProfile());
        BizCardStore.entities = new ArrayList<>(Arrays.asList(card));
        AppGlobals.setUSERPROXY(u, RuntimeEnvironment.getApplication());
        ((AppContext) RuntimeEnvironment.getApplication()).setDatabaseForName(u.getUid());
    }

    /** Registers a user through the stand-in's own steps: captcha, SMS code, registration. */
    String[] register(String name) throws Exception {
        // The phone number is "+1555" plus nanoTime mod 10,000,000, so it changes from call to
        // call within a test.
        String phone = "+1555" + System.nanoTime() % 10000000;
        // Registration runs in order: get a captcha id, send its answer to request an SMS code,
        // then register with the last code the server issued for that phone.
        String captcha = json(call("GET", "/mybiz/captcha", null, null, null)).getAsJsonObject("result").get("id").getAsString();
        call("POST", "/mybiz/users/codeGeneration", null, "application/json",
                "{\"phoneNumber\":\"" + phone + "\",\"captchaId\":\"" + captcha + "\",\"captchaCode\":\"" + server.captchaAnswer(captcha) + "\"}");
        // The multipart body is built by hand with a fixed boundary and CRLF line ends. It has two
        // parts, jsonData with the display name and password.
        String b = "xYzBoundary";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"jsonData\"\r\n\r\n"
                + "{\"profile\":{\"name\":{\"defaultDisplayName\":\"" + name + "\"}}}\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"password\"\r\n\r\nsecret\r\n--" + b + "--\r\n";
        // The "+" is encoded as %2B because a bare plus in a query string decodes to a space.
        HttpURLConnection c = TestSupport.request("POST", "/mybiz/users/MBRegister?phone=" + phone.replace("+", "%2B") + "&code=" + server.lastCode(phone),
                null, "multipart/form-data; boundary=" + b, body);
        String user = json(TestSupport.read(c)).getAsJsonObject("result").getAsJsonObject("user").toString();
        // The uid comes from the server by phone and the token from the "token" response header.
        return new String[]{server.uid(phone), c.getHeaderField("token"), user};
    }

    /** Publishes a text post through the stand-in, as the app's AddWhatsUpPostClient does. */
    String post(String[] user, String text) throws Exception {
        // The post goes under the author's card id and returns the new post's id from result.id.
        return json(call("POST", "/mybiz/whatsups/MBAddWhatsUpPost/card-" + user[0], user[1], "application/json",
                "{\"textMsg\":\"" + text + "\"}")).getAsJsonObject("result").get("id").getAsString();
    }

    static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /**
     * Sends the request and returns the response body as text.
     */
    static String call(String method, String path, String token, String type, String body) throws Exception {
        return TestSupport.read(TestSupport.request(method, path, token, type, body));
    }
}
