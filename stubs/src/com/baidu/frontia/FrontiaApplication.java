// Stand-in for the Baidu Frontia application base (Baidu's cloud SDK, not available here): the
// app's Application extends it; it adds nothing to android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
