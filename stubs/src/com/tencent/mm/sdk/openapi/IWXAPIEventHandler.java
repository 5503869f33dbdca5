// Stand-in for the WeChat SDK (a sign-in/share service not available here): receives what
// IWXAPI.handleIntent finds in an intent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
