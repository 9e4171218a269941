/*
 * Debug screen that shows the current build type and HTTP environment and lets either be switched
 * through single-choice ListDialogs. Each row click opens a dialog whose preselected item comes
 * from the text currently shown, via getModeIndex or getEnvIndex. Confirming maps the position
 * back to a name with getModeName or getEnvName, passes it to AppConfig or EnvSetting, and updates
 * the shown text. The modeDialog and envDialog fields are shared so dismissDialogs can close
 * whichever is open, both before a new one is built and when the activity is destroyed. Other rows
 * start test screens or go home through NavRouter.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.env.EnvSetting;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.DebugAndConfigCenterPresenter;

import com.sn.lib.dialog.ListDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;

public class DebugAndConfigCenterActivity extends BaseBiuBiuActivity {

    private LinearLayout appModeLayout;
    private LinearLayout httpEnvLayout;
    private LinearLayout testPageLayout;
    private LinearLayout testMqttLogLayout;
    private TextView appModeText;
    private TextView httpEnvText;
    private TextView restartAppView;
    /**
     * Last dialog built by each show method. Each is null until first opened and replaced on every
     * open.
     */
    private ListDialog modeDialog;
    private ListDialog envDialog;


    @Override
    public AbsPresenter createPresenter() {
        // Each call builds a new presenter through buildPresenter.
        return buildPresenter();
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "DebugAndConfigCenterActivity";
    }


    /**
     * Public factory used by createPresenter; returns a presenter built with no arguments.
     */
    public DebugAndConfigCenterPresenter buildPresenter() {
        return new DebugAndConfigCenterPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_debug_and_config_center;
    }

    @Override
    public void initView(View contentView) {
        appModeLayout = (LinearLayout) findViewById(R.id.ll_setting_app_mode);
        httpEnvLayout = (LinearLayout) findViewById(R.id.ll_setting_http_env);
        testPageLayout = (LinearLayout) findViewById(R.id.ll_setting_test_page);
        testMqttLogLayout = (LinearLayout) findViewById(R.id.ll_setting_test_mqtt_log);
        appModeText = (TextView) findViewById(R.id.tv_setting_app_mode);
        httpEnvText = (TextView) findViewById(R.id.tv_setting_http_env);
        restartAppView = (TextView) findViewById(R.id.tv_setting_restart_app);
        // Seeds the labels from AppConfig. getModeIndex and getEnvIndex read these labels back, so
        // they must hold the exact names matched there.
        String type = AppConfig.getBuildType();
        appModeText.setText(type);
        String env = AppConfig.getEnvironment();
        httpEnvText.setText(env);
        appModeLayout.setOnClickListener(this);
        httpEnvLayout.setOnClickListener(this);
        testPageLayout.setOnClickListener(this);
        testMqttLogLayout.setOnClickListener(this);
        restartAppView.setOnClickListener(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView leftTextView, TextView centerTextView) {
        centerTextView.setText(R.string.user_setting_debug_and_config_center);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_setting_app_mode) {
            showModeDialog(v);
        } else if (v.getId() == R.id.ll_setting_http_env) {
            showEnvDialog(v);
        } else if (v.getId() == R.id.ll_setting_test_page) {
            startActivity(new Intent(this, TestActivity.class));
        } else if (v.getId() == R.id.ll_setting_test_mqtt_log) {
            startActivity(new Intent(this, TestMqttLogActivity.class));
        } else if (v.getId() == R.id.tv_setting_restart_app) {
            // The restart row hands off to NavRouter.goHomeActivity with its flag set to true.
            NavRouter.goHomeActivity(this, true);
        }
    }

    private void showEnvDialog(View v) {
        try {
            // Closes any open dialog first so at most one of the two is shown, then builds a fresh
            // ListDialog.
            dismissDialogs();
            envDialog = new ListDialog(this, 0);
            envDialog.setDialogTitle(getResources().getString(R.string.common_select_evn));
            envDialog.setConfirmText(getResources().getString(R.string.common_confirm));
            envDialog.setCancelText(getResources().getString(R.string.common_cancel));
            envDialog.setCancelOnTouchOutside(false);
            envDialog.setConfirmCallback(new ListDialog.ResultListener() {
                @Override
                public void onResult(ListDialog dialog, int position) {
                    // The position is turned into a name, saved to EnvSetting and shown. For
                    // example, position 2 gives "alpha".
                    String env = getEnvName(position);
                    EnvSetting.getInstance().setEnvironment(env);
                    httpEnvText.setText(env);
                    dialog.dismiss();
                }
            });
            envDialog.setCancelCallback(new ListDialog.ResultListener() {
                @Override
                public void onResult(ListDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
            // The array order must match getEnvIndex and getEnvName: dev, test, alpha, online. If
            // the array is shorter than the looked-up index, get throws, the catch prints it, and
            // no dialog appears.
            String[] modeList = getResources().getStringArray(R.array.user_evn_list);
            envDialog.setItems(modeList);
            // Preselects the item at the position that matches the current label text.
            String[] defaultSelectItems = {(String) envDialog.getItems().get(getEnvIndex())};
            envDialog.setSelectedItems(defaultSelectItems);
            envDialog.setOwner(v);
            envDialog.setEventTag("sn_dialog");
            envDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reverse of getEnvName: maps the shown label to a list position. Any text other than the four
     * names falls back to 0, the first item.
     */
    private int getEnvIndex() {
        String env = httpEnvText.getText().toString();
        int envIndex = 0;
        switch (env) {
            case "dev":
                envIndex = 0;
                break;
            case "test":
                envIndex = 1;
                break;
            case "alpha":
                envIndex = 2;
                break;
            case "online":
                envIndex = 3;
                break;
        }
        return envIndex;
    }

    /**
     * Positions outside 0 to 3 return the current AppConfig environment unchanged. For example,
     * index 7 keeps whatever is configured.
     */
    public String getEnvName(int index) {
        String env = AppConfig.getEnvironment();
        switch (index) {
            case 0:
                env = "dev";
                break;
            case 1:
                env = "test";
                break;
            case 2:
                env = "alpha";
                break;
            case 3:
                env = "online";
                break;
        }
        return env;
    }

    private void showModeDialog(View v) {
        try {
            dismissDialogs();
            modeDialog = new ListDialog(this, 0);
            modeDialog.setDialogTitle(getResources().getString(R.string.common_select_mode));
            modeDialog.setConfirmText(getResources().getString(R.string.common_confirm));
            modeDialog.setCancelText(getResources().getString(R.string.common_cancel));
            modeDialog.setCancelOnTouchOutside(false);
            modeDialog.setConfirmCallback(new ListDialog.ResultListener() {
                @Override
                public void onResult(ListDialog dialog, int position) {
                    // The chosen mode name is passed to AppConfig.setEnvironment and shown in the
                    // mode label. For example, position 1 gives "release".
                    String type = getModeName(position);
                    AppConfig.setEnvironment(type);
                    appModeText.setText(type);
                    dialog.dismiss();
                }
            });
            modeDialog.setCancelCallback(new ListDialog.ResultListener() {
                @Override
                public void onResult(ListDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
            String[] modeList = getResources().getStringArray(R.array.user_mode_list);
            modeDialog.setItems(modeList);
            // Same lookup as the env dialog, against user_mode_list, whose first two entries must
            // line up with debug and release.
            String[] defaultSelectItems = {(String) modeDialog.getItems().get(getModeIndex())};
            modeDialog.setSelectedItems(defaultSelectItems);
            modeDialog.setOwner(v);
            modeDialog.setEventTag("sn_dialog");
            modeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only "debug" and "release" are recognised; any other text selects position 0.
     */
    private int getModeIndex() {
        String mode = appModeText.getText().toString();
        int index = 0;
        switch (mode) {
            case "debug":
                index = 0;
                break;
            case "release":
                index = 1;
                break;
        }
        return index;
    }

    /**
     * Indices other than 0 and 1 return AppConfig.getBuildType() unchanged.
     */
    public String getModeName(int index) {
        String mode = AppConfig.getBuildType();
        switch (index) {
            case 0:
                mode = "debug";
                break;
            case 1:
                mode = "release";
                break;
        }
        return mode;
    }

    /**
     * The null and isShowing checks make this harmless before either dialog exists or after one
     * was dismissed. Errors are printed and ignored.
     */
    private void dismissDialogs() {
        try {
            if (modeDialog != null && modeDialog.isShowing()) {
                modeDialog.dismiss();
            }
            if (envDialog != null && envDialog.isShowing()) {
                envDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity.
        dismissDialogs();
    }

    /**
     * 初始化页面数据
     *
     * @param intent 意图
     */
    @Override
    public void handleIntent(Intent intent) {
    }
}
