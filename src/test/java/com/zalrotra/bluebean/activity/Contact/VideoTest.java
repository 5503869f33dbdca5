/*
 * A Robolectric test covering how a contact's rich-card video plays. The network is set so that
 * mobile data is up and Wi-Fi is down, which makes the app ask before it plays. Once the rich
 * card's VideoFragment2 holds a video, a tap brings up that question, and accepting it shows the
 * player surface. The test then supplies a surface texture itself and reads the activity's private
 * mediaPlayer by reflection to check that it plays the right source. network builds each
 * NetworkInfo the connectivity shadow reports.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;
import com.zalrotra.bluebean.activity.richcard.video.VideoFragment2;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.login;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.openBox;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.register;
import static com.zalrotra.bluebean.TestSupport.row;
import static com.zalrotra.bluebean.TestSupport.tapRow;
import static com.zalrotra.bluebean.activity.tabmain.box.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A contact's rich-card video plays from the video host. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void start() {
        // Paused frames keep drawing tied to the looper clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void theVideoPlaysAfterAskingWhenWifiIsOff() throws Exception {
        BackendServer server = BackendServer.start();
        String me = register("2025557841", "Ann Lee");
        String bob = register("2025557842", "Bob Ray");
        server.box().connect(me, bob);
        // The video is given only as a path. The final assertion expects the player to get that
        // path on the video host, while the cover image is given as an absolute URL.
        server.richCards().card(bob).add("video", new JsonParser().parse("{\"urlOrigin\":\"/videos/v7841.mp4\","
                + "\"coverIcon\":{\"urlOrigin\":\"http://video.videoapp.example/videos/v7841.jpg\"},\"width\":640,\"height\":360}"));
        login("2025557841");
        // Any data source the shadow player is given reports a 5000 ms duration and a zero
        // preparation delay, so it can start playing at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Mobile data is connected and Wi-Fi is not. This is the state that makes a tap show the
        // confirmation dialog.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));

        TabMainActivity main = openBox();
        ListView list = main.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tapRow(list, 0);
        FragmentActivity rich = (FragmentActivity) TestSupport.open(TestSupport.nextStarted(main));
        VideoFragment2[] video = new VideoFragment2[1];
        // Loops over the fragments until a VideoFragment2 has a view and is not empty, that is,
        // until the video has loaded and can be tapped.
        waitFor(() -> {
            for (Fragment f : rich.getSupportFragmentManager().getFragments()) {
                if (f instanceof VideoFragment2 && f.getView() != null) video[0] = (VideoFragment2) f;
            }
            return video[0] != null && !video[0].isEmpty();
        });
        video[0].getView().performClick();

        // Wi-Fi is off: asked first.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms playing over mobile data. The player's surface should then
        // be visible.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The player's surface comes up, as the window's renderer makes it.
        TextureView surface = rich.findViewById(R.id.videosurfaceview);
        assertEquals(View.VISIBLE, surface.getVisibility());
        // Robolectric does not draw, so the test creates a surface texture and calls the listener
        // itself at the video's 640×360 size.
        surface.setSurfaceTexture(new SurfaceTexture(0));
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(surface.getSurfaceTexture(), 640, 360);

        // The field is declared on SuperRichcardActivity, so getDeclaredField is called on that
        // class even though the running screen is the generated SuperRichcardActivity_.
        Field f = SuperRichcardActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(rich);
        waitFor(player::isPlaying);
        // The data source must be the full URL built from the card's path, which checks how the
        // relative video path is resolved.
        assertEquals(DataSource.toDataSource("http://video.videoapp.example/videos/v7841.mp4"), shadowOf(player).getDataSource());
    }

    /** A network as the platform names it, up or not. */
    private static NetworkInfo network(int type, String name, boolean up) {
        // Both the detailed and the simple state follow up. Sub-type 0 and the available flag true
        // are fixed.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is written into the private field directly, so code that checks the name
        // sees MOBILE or WIFI and not only the type number.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }
}
