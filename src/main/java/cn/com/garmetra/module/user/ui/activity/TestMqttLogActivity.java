/*
 * A debug screen for the MQTT connection settings kept in the MqttConfig singleton. initView fills
 * the url and port fields and the switch from the stored values. Flipping the switch changes three
 * debug flags at once, with no save needed. The save button writes the typed url and port back and
 * shows a toast.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.garmetra.lib.base.sima.statistic.SimaStatisticManager;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.MqttConfig;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.view.TestView;
import cn.com.garmetra.module.user.presenter.TestPresenter;

import com.sina.simasdk.core.SdkSettings;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.view.SNButton;

public class TestMqttLogActivity extends BaseBiuBiuActivity implements TestView, CompoundButton.OnCheckedChangeListener {

    private EditText urlEdit;
    private EditText portEdit;
    private Switch openSwitch;
    private SNButton saveButton;

    @Override
    public AbsPresenter createPresenter() {
        return buildPresenter();
    }

    public TestPresenter buildPresenter() {
        return new TestPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_mqttlog;
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvMenu) {

    }

    @Override
    public void initView(View root) {
        urlEdit = (EditText) root.findViewById(R.id.edt_url);
        portEdit = (EditText) root.findViewById(R.id.edt_port);
        openSwitch = (Switch) root.findViewById(R.id.switch_open);
        saveButton = (SNButton) root.findViewById(R.id.btn_save);

        // The switch is set before its listener is attached, so this initial setChecked does not
        // call onCheckedChanged.
        urlEdit.setText(MqttConfig.getInstance().getMqttUrl());
        portEdit.setText(MqttConfig.getInstance().getMqttPort());
        openSwitch.setChecked(MqttConfig.getInstance().isMqttDebug());
        openSwitch.setOnCheckedChangeListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps three debug flags the same: MqttConfig, the statistics client and the SdkSettings
        // field. The change applies at once, separate from the save button.
        MqttConfig.getInstance().setMqttDebug(isChecked);
        SimaStatisticManager.getSimaClient().setDebug(isChecked);
        SdkSettings.getInstance().debug = isChecked;
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered. Both fields are stored exactly as typed, with no
        // trimming or number check, so an empty field stores an empty string.
        if (v.getId() == R.id.btn_save) {
            String url = urlEdit.getText().toString();
            String port = portEdit.getText().toString();
            MqttConfig.getInstance().setMqttUrl(url);
            MqttConfig.getInstance().setMqttPort(port);
            // The toast appears after both setters return.
            ToastUtils.showToast("保存成功");
        }
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public MvpView getMvpView() {
        return null;
    }

    @Override
    public String getPageName() {
        return "TestMqttLogActivity";
    }

}
