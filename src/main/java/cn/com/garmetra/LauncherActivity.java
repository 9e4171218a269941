/*
 * Runs the launch screen. If the activity is not the task root and was started from the launcher
 * icon, it finishes at once. Otherwise it loads the hybrid config, saves a changed app version and
 * asks for phone, storage and location permissions. When the permission flow finishes, a task
 * delayed by 2 seconds opens the home screen and closes this activity, while closing the dialog
 * ends it directly. Intent handling separately deletes a stored APK download, scans music on an io
 * thread and reports a non-empty push token; their results are only logged or ignored.
 */
package cn.com.garmetra;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.hybrid.support.HybridConfigLoader;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.BaseBean;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.storage.AppCommonSettingsHolder;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.music.utils.MusicScanner;
import cn.com.garmetra.service.push.api.RegisterTokenRequest;
import cn.com.garmetra.service.push.settings.PushSettingsHolder;

import com.common.lib.base.ui.activity.BaseActivity;
import com.common.lib.rx.observer.SimpleObserver;
import com.sn.lib.location.amap.AMapLocationManager;
import com.sn.lib.permission.PermissionCallback;
import com.sn.lib.permission.PermissionItem;
import com.sn.lib.permission.PermissionRequest;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher页面
 */
public class LauncherActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.launcher_main;
    }

    /**
     * 申请权限
     *
     * @param activity 上下文
     */
    private void requestPermissions(Activity activity) {
        if (activity == null) {
            return;
        }

        // 设置权限说明
        List<PermissionItem> permissionItems = new ArrayList<>();
        // All three permissions are shown with their explanation text and icon, but only phone
        // state and fine location go into the list passed to requiredPermissions.
        permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, activity.getString(R.string.permission_read_phone_state), R.drawable.ic_permission_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(R.string.permission_write_external), R.drawable.ic_permission_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(R.string.permission_location), R.drawable.ic_permission_location));

        List<String> requestLists = new ArrayList<>();
        requestLists.add(Manifest.permission.READ_PHONE_STATE);
        requestLists.add(Manifest.permission.ACCESS_FINE_LOCATION);
        //权限申请监听
        PermissionCallback callback = new PermissionCallback() {

            @Override
            public void onClose(String requestCode) {
                // Closing the permission dialog ends the activity without going to the home
                // screen.
                finish();
            }

            @Override
            public void onFinish() {
                // The move to the home screen is scheduled whether or not location was granted;
                // the check below only decides whether AMapLocationManager is started.
                finishDelayed();
                boolean isGranted = PermissionRequest.hasPermission(AppContext.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (isGranted) {//有定位权限
                    //高德地图初始化
                    AMapLocationManager.getInstance().start();
                    return;
                }
            }

            @Override
            public void onGuarantee(String permission, int position) {
            }

            @Override
            public void onDeny(String permission, int position) {
            }

        };
        PermissionRequest.create(activity)
                .title(activity.getString(R.string.permission_dialog_title))
                .requiredPermissions(requestLists)
                .permissions(permissionItems)
                .msg(activity.getString(R.string.permission_dialog_msg))
                .animStyle(R.style.PermissionAnimScale)
                .style(R.style.PermissionDefaultBlueStyle)
                .request(callback);
    }

    @Override
    public void handleIntent(Intent intent) {
        removeDownload();
        scanMusicInBackground();
        reportPushToken();
    }

    /**
     * 上报push的regId
     */
    private void reportPushToken() {
        String regId = PushSettingsHolder.getInstance().getPushToken();
        // No request is sent when the stored token is null or empty, since TextUtils.isEmpty
        // treats both alike.
        if (!TextUtils.isEmpty(regId)) {
            RegisterTokenRequest request = new RegisterTokenRequest(regId);
            HttpClient.getInstance().rxRequest(request)
                    .subscribe(new BiuBiuObserver<BaseBean>() {
                        @Override
                        public void onSuccess(HttpResponse response, BaseBean contentData) {
                            // Both outcomes are only logged; a failed report is not retried here.
                            LogUtils.debug("<SinaPush>", new Object[]{" success : " + GsonUtils.toJson(contentData)});
                        }

                        @Override
                        public void onError(HttpResponse rsp, String code, String msg) {
                            LogUtils.debug("<SinaPush>", new Object[]{" error : code= " + code + " msg= " + msg});
                        }
                    });
        }
    }

    @Override
    public void initView(View view) {
        // 检测当前activity是否是唯一的activity
        if (!isTaskRoot()) {
            // A launcher start while this activity is not the task root closes it at once, so the
            // activity below it in the task is shown instead of a new launch screen.
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        HybridConfigLoader.loadConfig();
        if (AppCommonSettingsHolder.getInstance().hasVersionChanged()) {
            AppCommonSettingsHolder.getInstance().saveVersion();
        }
        requestPermissions(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView titleView, TextView rightTv) {
        hideTitleBar();
    }

    /**
     * 在后台线程扫描音乐
     */
    private void scanMusicInBackground() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Runs on an io thread via subscribeOn. The single empty-string item only marks
                // that scanning ended, and the observer ignores it, so any scan error reaching
                // onError is dropped.
                MusicScanner.scanMusicFiles();
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>() {
            @Override
            public void onNext(String result) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 延迟2秒钟之后跳转到主界面
     */
    private void finishDelayed() {
        // After 2000 ms on the application handler, opens the home screen and then finishes this
        // activity, so the launch screen is not left in the back stack.
        AppContext.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NavRouter.goHome(LauncherActivity.this);
                finish();
            }
        }, 2000);
    }

    /**
     * 删除下载
     */
    private void removeDownload() {
        // The id stays -1 when reading it throws, and the check below removes only ids greater
        // than zero, so a missing or zero id skips the DownloadManager call.
        long downloadId = -1L;
        try {
            downloadId = AppCommonSettingsHolder.getInstance().getDownloadApkId();
        } catch (Exception e) {
            LogUtils.error(e);
            e.printStackTrace();
        }
        if (downloadId > 0) {
            try {
                // A failure to get the service or remove the entry is logged and does not stop the
                // rest of handleIntent.
                DownloadManager dm = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.remove(downloadId);
            } catch (Exception e) {
                LogUtils.error(e);
                e.printStackTrace();
            }
        }
    }
}
