// Stand-in for ShareSDK's one-key share (a share service not available here): holds the listener
// type for the share button of the share sheet.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

    public interface OnShareButtonClickListener {
        /** checkPlatforms: the platforms chosen to share to. */
        void onClick(View v, List<Object> checkPlatforms);
    }
}
