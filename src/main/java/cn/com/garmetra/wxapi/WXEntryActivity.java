/*
 * Receives WeChat SDK callbacks after a share: handleIntent hands the launch intent to onReq or
 * onResp. The activity finishes when there is no API object, when the intent is not handled, after
 * any request and after a response. A response's result is first passed to the share config.
 */
package cn.com.garmetra.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sn.lib.share.ShareManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns here after a share; the result goes to the waiting share screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxApi = ShareManager.getInstance().getWxApi();
        if (wxApi == null || !wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is reported as success; any other code, including a cancel, is reported as
        // failure.
        ShareManager.getInstance().getConfig().sendWxShareResult(this, resp.errCode == 0);
        finish();
    }
}
