/*
 * Hosts a two-page locking pager, with the feed at index 0 and the personal center at 1, and acts
 * as the HomeView that HomePresenter drives. Pager events go out through the presenter as scroll
 * and switch actions, and presenter events come back as calls that change the page, lock the pager
 * or show the update dialog. Intents, on first launch and on reuse through onNewIntent, can end
 * the whole process or jump to the feed. Back presses first close a visible comment fragment, then
 * return to the feed, then need a second press within two seconds to leave.
 */
package cn.com.garmetra.module.homepage.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.on.OnLatestVersionBean;
import cn.com.garmetra.lib.base.callback.RefreshCallback;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.homepage.R;
import cn.com.garmetra.module.homepage.presenter.HomePresenter;
import cn.com.garmetra.module.homepage.ui.adapter.HomePagerAdapter;
import cn.com.garmetra.module.homepage.view.HomeView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.dialog.CustomDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.IntentUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.photoview.LockingViewPager;

import java.io.File;

/**
 * 主页面，包含feed流和个人中心两个页面
 */
@Route(path = "/homepage/play.pg")
public class HomeActivity extends BaseBiuBiuActivity implements RefreshCallback, HomeView {

    /**
     * tab is lock if needed
     */
    private LockingViewPager viewPager;
    private HomePagerAdapter pagerAdapter;

    /**
     * Holds the index last selected, which back handling reads; it starts at 0 because the pager
     * opens on the feed.
     */
    private int currentPage;
    private String tag = "HomeActivity";

    /**
     * Shared between the scroll and state callbacks so that at most one scroll action is sent per
     * drag; it is cleared when the pager goes idle.
     */
    private boolean scrollNotified = false;

    @Override
    public AbsPresenter createPresenter() {
        // The listener callbacks cast presenter to HomePresenter, so an override of buildPresenter
        // must still return one.
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public HomePresenter buildPresenter() {
        return new HomePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_main;
    }

    @Override
    public void initView(View view) {

        // Runs before any pager setup, so a finish request ends the process before the adapter is
        // built.
        handleFinishIntent(getIntent());

        viewPager = view.findViewById(R.id.vp_main_pager);
        // The count of 2 matches the two positions HomePagerAdapter.getItem can build.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // A value of -1 marks that this drag has no reading yet, since real offsets lie in [0,
            // 1).
            private float lastOffset = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means resting exactly on a page, which has no direction, so it is
                // skipped.
                if (positionOffset == 0) {
                    return;
                }
                // The first reading of a drag only seeds lastOffset, so it compares equal and
                // sends nothing.
                if (lastOffset == -1) {
                    lastOffset = positionOffset;
                }
                // Example on position 0: readings 0.10 then 0.25 take the middle branch once, and
                // a later 0.40 finds scrollNotified set and falls through. Falling readings,
                // heading back toward position 0, never send anything.
                if (lastOffset > positionOffset) {
                    //right to left
                } else if (lastOffset < positionOffset && !scrollNotified) {
                    //left to right
                    ((HomePresenter) presenter).scrollFeedPager(getPageId(), position);
                    scrollNotified = true;
                } else {
                    //already notified or not moving
                }
                lastOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager also fires this for programmatic setCurrentItem calls that change the
                // index, such as showHomePage, so those dispatch a switch action too.
                currentPage = position;
                ((HomePresenter) presenter).switchFeedPager(getPageId(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle ends the gesture; clearing both values lets the next drag send its own
                // scroll action.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //idle every page is noticed,move calc start
                    scrollNotified = false;
                    lastOffset = -1;
                }
            }
        });

        handleVideoIntent(getIntent());

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a reused instance, the same two checks as in initView run on the new intent, with
        // the finish check first.
        handleFinishIntent(intent);
        handleVideoIntent(intent);
    }


    /**
     * 接收到其他的页面发出的finish请求,关闭整个biubiu
     *
     * @param intent
     */
    private void handleFinishIntent(Intent intent) {
        try {
            boolean isFinish = intent.getBooleanExtra("is_finish", false);
            if (isFinish) {
                //退出biubiu的操作
                finish();
                // finish() alone would close only this activity, so System.exit(0) then ends the
                // whole process.
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    /**
     * if intent do has flag for showing video,do action
     *
     * @param intent
     */
    private void handleVideoIntent(Intent intent) {
        if (intent == null) {
            LogUtils.debug(tag, "ifShowVideo intent is null");
            return;
        }
        boolean isShowVideo = intent.getBooleanExtra("KEY_IS_SHOW_VIDEO", false);
        if (isShowVideo) {
            // Jumps to the feed at index 0 with animation; when the extra is absent it defaults to
            // false and nothing changes.
            viewPager.setCurrentItem(0,true);
        }
    }

    @Override
    public void setupToolbar(Toolbar toolbar, TextView tvLeft, TextView tvTitle) {
        hideToolbar();
    }

    @Override
    public void setLocked(boolean locked) {
        // Both presenter tab events and onRefresh write this one lock, and whichever runs last
        // decides.
        viewPager.setLocked(locked);
    }

    @Override
    public void showPersonalCenter() {
        viewPager.setCurrentItem(1,true);
    }

    @Override
    public void onBackPressed() {
        Fragment commentFragment = getSupportFragmentManager().findFragmentByTag("COMMENT_FRAGMENT");
        if (commentFragment != null && commentFragment.isVisible()) {
            removeFragment(commentFragment);
        } else {
            // When off the feed, back pages to index 0 instead of leaving.
            if (currentPage != 0) {
                viewPager.setCurrentItem(0);
            } else {
                // Double-press exit: the first press only shows the tip and sets exitPending, a
                // task on the main handler clears it after 2000 ms, and a press within that window
                // falls through to the default back action.
                if (!exitPending) {
                    exitPending = true;
                    ToastUtils.show(R.string.home_exit_tip);
                    AppContext.getInstance().getMainHandler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitPending = false;
                            }
                        }, 2000L);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    private volatile boolean exitPending = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // There is no dialog unless the presenter has delivered a successful version check.
            if (updateDialog == null) {
                return;
            }
            if (updateDialog.isShowing()) {
                // Dismissing here keeps the dialog's window from staying attached to a destroyed
                // activity.
                updateDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // instance state is deliberately not saved
    }

    private CustomDialog updateDialog;

    @Override
    public void showUpdateDialog(final OnLatestVersionBean data) {
        // Each call builds a new dialog and overwrites this field, so the close button and
        // onDestroy act only on the most recent one.
        updateDialog = new CustomDialog.Builder(this)
            .setCancelOnTouchOutside(false)
            .setContentLayout(R.layout.layout_update_dialog)
            .setHeight(350)
            .setWidth(300)
            .setClickListener(R.id.iv_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            })
            .setClickListener(R.id.tv_update, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Installs from the directory and file name that came with the version check,
                    // then closes the dialog.
                    installApk(HomeActivity.this, data.getApkPath(), data.getApkName());
                    updateDialog.dismiss();
                }
            })
            .setCancelOnTouchOutside(false)
            .build();
        updateDialog.setOwner(this);
        updateDialog.setEventTag("custom_dialog");
        CustomDialog.class.cast(updateDialog).show();
    }

    @Override
    public void showHomePage() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Builds a File from dir and apkName and opens it with the package-archive MIME type; NEW_TASK
     * lets the given context start it even when it is not an activity.
     */
    public void installApk(Context context, String dir, String apkName) {
        File apk = new File(dir, apkName);
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Intent.ACTION_VIEW);
        IntentUtils.setIntentDataAndType(context, localIntent, "application/vnd.android.package-archive", apk, true);
        context.startActivity(localIntent);
    }

    @Override
    public void parseIntent(Intent intent) {

    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "main";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBaseClick(View view) {

    }

    @Override
    public void onRefresh(boolean isRefresh) {
        // Locks paging while a refresh runs and unlocks it when the refresh ends, overriding any
        // lock set by tab selection.
        viewPager.setLocked(isRefresh);
    }

}
