// Stand-in for the WeChat SDK (a sign-in/share service not available here): a request WeChat
// sends to the app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
