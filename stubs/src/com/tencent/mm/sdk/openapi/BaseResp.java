// Stand-in for the WeChat SDK (a sign-in/share service not available here): WeChat's answer to a
// request of the app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
