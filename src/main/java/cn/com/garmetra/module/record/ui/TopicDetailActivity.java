/*
 * Hosts a hybrid topic page, placing a TopicDetailFragment in rl_topic_detail_layout under a white
 * title bar that shows the topic name with a hash prefix. handleIntent reads the topic name from
 * the launch intent, and setupToolbar later uses it for the title, then adds a grey back icon and
 * a share button. The share button forwards its clicks to the fragment's sendShowEvent.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.StatusView;
import cn.com.garmetra.module.record.presenter.TopicPresenter;
import cn.com.garmetra.module.record.ui.fragment.TopicDetailFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.widgets.base.view.SNTextView;

@Route(path = "/record/assignTopic")
public class TopicDetailActivity extends BaseHybridContainerActivity<TopicPresenter> implements StatusView {
    private BaseHybridFragment fragment;
    /**
     * Set from the topicName extra in handleIntent; if that extra is missing the field stays null
     * and the title reads #null.
     */
    private String topicName;

    @Override
    public void setupToolbar(Toolbar toolbar, TextView centerTitle, TextView rightTitle) {
        centerTitle.setText("#"+topicName);
        centerTitle.setTextColor(getResources().getColor(R.color.color_text_12));
        // titleBar is inherited from the container base class, and its white background matches
        // the light status bar set in setupNavigation.
        titleBar.setBackgroundResource(R.color.white);
        setupNavigation();
        setupShareButton();
    }

    private void setupShareButton() {
        SNTextView rightTitle = getRightTitleView();
        if (rightTitle != null) {
            rightTitle.setVisibility(View.VISIBLE);
            rightTitle.setBackground(getResources().getDrawable(R.drawable.icon_ui_share_grey));
            rightTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fragment stays null until initView runs, so a click before that does
                    // nothing.
                    if (fragment != null&&fragment instanceof TopicDetailFragment) {
                        ((TopicDetailFragment) fragment).sendShowEvent();
                    }
                }
            });
        }
    }

    private void setupNavigation() {
        // Light status bar icons are applied only on Android 6.0 (API 23) and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarUtil.setLightStatusBar(this, getResources().getColor(R.color.white));
        }

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_ui_back_gray);
        }
    }

    @Override
    public void initView(View rootView) {
        fragment = new TopicDetailFragment();
        // The fragment is kept in a field so the share button can reach it.
        addFragment(R.id.rl_topic_detail_layout, fragment);
    }

    @Override
    public AbsPresenter createPresenter() {
        return new TopicPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing to the base class's onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public MvpView getView() {
        return this;
    }

    @Override
    public void handleIntent(Intent intent) {
        String link = intent.getStringExtra("link");
        String pageId = intent.getStringExtra("pageId");
        topicName = intent.getStringExtra("topicName");
        // link and pageId are read only for this log line, and neither one is stored.
        Log.i("TopicDetailActivity", "init data link== " + link + " pageId== " + pageId+"mTopicName"+topicName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_detail;
    }
    @Override
    public Context getContext() {
        return this;
    }
}
