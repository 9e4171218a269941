/*
 * Hosts one pending PermissionRequest, found by the id carried in its launch Intent, so the system
 * permission prompt has an Activity to deliver its result to. Depending on an Intent flag, it
 * either shows the explanation dialog first or requests right away. It then hands the outcome back
 * through dispatchResult and finishes without animation. A saved flag stops a recreated instance
 * from issuing a second system request while the first is still open.
 */
package com.sn.lib.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * <p>透明页面:发起系统权限申请并接收结果,交回 PermissionRequest 回调;
 * 申请方不是 Activity 时也由这里显示权限说明弹窗。
 * 需在 AndroidManifest 中声明(透明主题)
 * </p>
 */

public class PermissionActivity extends Activity
{
    static final String EXTRA_REQUEST_ID = "permission_request_id";
    static final String EXTRA_SHOW_DIALOG = "permission_show_dialog";

    /**
     * Only results carrying this code are delivered to the request.
     */
    private static final int REQUEST_CODE = 0x51;

    private static final String STATE_REQUESTING = "permission_requesting";

    private int requestId;
    private PermissionRequest request;
    private boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        request = PermissionRequest.getPending(requestId);
        // No pending request is stored under this id, for example because it was already delivered
        // or removed, so the Activity closes at once.
        if (request == null) {
            finish();
            return;
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_REQUESTING, false)) {
            // 重建时系统申请已在进行中,等待结果
            requesting = true;
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_SHOW_DIALOG, false)) {
            request.showDialog(this);
        } else {
            requestNow();
        }
    }

    /**
     * 只申请尚未获得的权限;都已获得时直接回调结果
     */
    void requestNow() {
        List<String> denied = request.getDeniedPermissions(this);
        if (denied.isEmpty()) {
            deliverAndFinish();
            return;
        }
        // Set before asking, so onSaveInstanceState records that the system prompt is open.
        requesting = true;
        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_REQUESTING, requesting);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && request != null) {
            deliverAndFinish();
        }
    }

    private void deliverAndFinish() {
        PermissionRequest.removePending(requestId);
        // The field is cleared before dispatching, so onDestroy, which runs after finish(), treats
        // the request as delivered.
        PermissionRequest current = request;
        request = null;
        current.dispatchResult(this);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && request != null) {
            // 未得到结果就被关闭
            PermissionRequest.removePending(requestId);
        }
    }
}
