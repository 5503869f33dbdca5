// Stand-in for the WeChat SDK (a sign-in/share service not available here). WeChat is not
// installed, so no intent carries a WeChat request or response.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is not there. */
    boolean registerApp(String appId);

    /** Passes a WeChat request or response in the intent to the handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
