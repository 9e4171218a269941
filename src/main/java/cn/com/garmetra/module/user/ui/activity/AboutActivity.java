/*
 * Shows the app logo, a version label and a build-time field, and hides a diagnostic action behind
 * repeated logo taps. initView fills the version label and wires both views to onClick. Logo taps
 * feed a ClickCounter, whose trigger listener shows the full version and the build tag, copies the
 * request parameters plus the push token to the clipboard, and vibrates. The activity has no
 * presenter or MVP view.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.service.IPushService;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.util.ClickCounter;

import com.sina.sngrape.router.Navigator;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.widgets.base.view.SNImageView;

import java.util.HashMap;

public class AboutActivity extends BaseBiuBiuActivity {

    private SNImageView logoView;
    private TextView versionView;
    private TextView apkTimeView;
    /**
     * Created in initView right after the logo listener is set, and only ticked from onClick for
     * the logo.
     */
    private ClickCounter aboutPresenter;


    @Override
    public String getPageName() {
        return "about";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    /**
     * 初始化
     *
     * @param contentView 布局view
     */
    @Override
    public void initView(View contentView) {
        logoView = (SNImageView) contentView.findViewById(R.id.iv_user_launcher_logo);
        versionView = (TextView) contentView.findViewById(R.id.tv_user_about_version);
        apkTimeView = (TextView) contentView.findViewById(R.id.tv_user_about_apk_time);
        // Debug builds show name and code joined by an en dash. For example, versionName 2.1.0 and
        // versionCode 210 give the label text followed by "2.1.0–210"; other builds show only
        // "2.1.0".
        versionView.setText(new StringBuilder().append(getResources().getString(R.string.user_about_version))
                .append(AppConfig.isDebug() ? (AppConfig.versionName + "–" + AppConfig.versionCode) : AppConfig.versionName).toString());
        versionView.setOnClickListener(this);
        logoView.setOnClickListener(this);

        aboutPresenter = new ClickCounter();
        // The trigger always shows the name–code form, whatever the build type, and fills the
        // build-time field from the app context tag.
        aboutPresenter.setListener(new ClickCounter.OnTriggerListener() {
            @Override
            public void onTrigger() {
                // Any exception in this diagnostic path is printed and swallowed, so a tap cannot
                // crash the screen.
                try {
                    versionView.setText(getResources().getString(R.string.user_about_version) + AppConfig.versionName + "–" + AppConfig.versionCode);
                    apkTimeView.setText("BuildTime : " + AppContext.getInstance().getTag());
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    HashMap<String, String> parmaMap = RequestParams.getInstance().buildParams(null);
                    // buildParams may return null; an empty map keeps the put and toString below
                    // working, so the clipboard gets at least "{}".
                    if (parmaMap == null) {
                        parmaMap = new HashMap<>();
                    }
                    IPushService pushService = Navigator.getInstance().getService(IPushService.class);
                    // Without a push service no pushToken key is added. An empty token is replaced
                    // by a readable placeholder so the key still appears.
                    if (pushService != null) {
                        String pushToken = pushService.getPushToken();
                        parmaMap.put("pushToken", StringUtils.isEmpty(pushToken) ? "pushToken is null" : pushToken);
                    }
                    // Copies the map in HashMap.toString form, such as {key=value, pushToken=...},
                    // then vibrates for 300 ms as feedback.
                    clip.setText(parmaMap.toString());
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public AbsPresenter createPresenter() {
        return null;
    }

    @Override
    public MvpView getMvpView() {
        return null;
    }

    /**
     * 初始化页面数据
     *
     * @param intent 意图
     */
    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * 初始化页面小标题
     */
    @Override
    public void initToolbar(Toolbar toolbar, TextView leftTextView, TextView centerTextView) {
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
    }

    /**
     * event dispatch
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps on the version label only reach the base handler; taps on the logo advance the
        // counter.
        if (v.getId() == R.id.tv_user_about_version) {
        } else if (v.getId() == R.id.iv_user_launcher_logo) {
            aboutPresenter.tick();
        }
    }

}
