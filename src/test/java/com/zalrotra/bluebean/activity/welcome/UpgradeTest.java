/*
 * Makes the server report a newer version with a random apk body, then opens FirstTimeActivity and
 * accepts the offer dialog. It checks that the app starts an install view whose file holds exactly
 * the served bytes.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static com.zalrotra.bluebean.activity.welcome.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The first-time screen asks the server for the newest version, offers it and downloads the apk. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Test
    public void offersTheServersNewerVersionAndDownloadsIt() throws Exception {
        fresh();
        byte[] apk = new byte[20000];
        // The fixed seed gives the same 20000 bytes on every run.
        new Random(9).nextBytes(apk);
        server.setNewestVersion("2.0", "Faster card exchange", apk);
        try {
            Activity first = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), FirstTimeActivity.class));
            // The offer appears only after the version check is answered, so the test polls for
            // the dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(first.getString(R.string.new_version), shadowOf(offer).getMessage());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            Intent install = next(first);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Compares the downloaded file byte for byte with what the server served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            // Clears the newer version on the shared static server, so later tests see no offer.
            server.setNewestVersion(null, null, null);
        }
    }
}
