// Stand-in for the WeChat Open SDK's response base (com.tencent.mm.sdk.openapi.BaseResp).
package com.tencent.mm.sdk.openapi;

/** errCode 0 is a request that WeChat carried out. */
public class BaseResp {
    public int errCode;
}
