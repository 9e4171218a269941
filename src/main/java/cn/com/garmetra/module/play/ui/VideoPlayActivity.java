/*
 * Hosts a video playback page: handleIntent reads the launch extras and places a VideoFragment in
 * the fl_video_play container, choosing the fragment's mode from the "type" extra. Each instance
 * registers with VideoPageControlManager in onCreate and unregisters in onDestroy, so the
 * manager's set of pages follows the activity's lifetime. The page builds no presenter or model.
 * It has a transparent toolbar with a white back icon and title, a translucent status bar and
 * swiping enabled.
 */
package cn.com.garmetra.module.play.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garmetra.lib.base.manager.VideoPageControlManager;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.utils.DisplayUtils;

@Route(path = "/play/video.pg")
public class VideoPlayActivity extends BaseBiuBiuActivity {
    @Override
    public void initView(View rootView) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removePage in onDestroy; dropping either side leaves the manager holding a
        // destroyed page or missing a live one.
        VideoPageControlManager.getInstance().addPage(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoPageControlManager.getInstance().removePage(this);
    }

    @Override
    public AbsPresenter createPresenter() {
        // Returning null means no presenter is created for this page.
        return null;
    }

    @Override
    public MvpView createModel() {
        return null;
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView textView, TextView actionBar) {
        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
        ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = DisplayUtils.dp2px(31.0F);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            String position = intent.getStringExtra("position");
            String type = intent.getStringExtra("type");
            // Putting the constant first keeps a missing (null) type from throwing. "single"
            // selects mode 3; any other value, including null, selects mode 2.
            if ("single".equals(type)) {
                addFragment(R.id.fl_video_play, VideoFragment.newInstance(3));
            } else {
                addFragment(R.id.fl_video_play, VideoFragment.newInstance(2));
            }
            // position is only logged here; it is not passed to the fragment.
            Log.i("VideoPlayActivity", "position== " + position + " type== " + type);
        }
    }

    @Override
    public boolean isTranslucentStatus() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public String getPageName() {
        return "PlayDetailVP";
    }
}
