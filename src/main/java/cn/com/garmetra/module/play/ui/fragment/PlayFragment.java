/*
 * Hosts the play page's full-screen feed: two tabs, recommend and attention, each backed by a
 * child fragment swapped inside one container, plus an upload progress strip, a search entry and a
 * message entry with an unread dot. initView finds the views, builds both tab fragments and shows
 * the recommend one, and handleIntent asks the presenter to load data. The presenter's results
 * arrive through the PlayView methods such as counts, unread notice, upload progress and success,
 * and refresh. The attention slot holds either a VideoFragment or the page routed at
 * "/user/attention.pg", depending on mPresenter.hasAttention(), and resetAttentionFragment and
 * showAttentionVideo swap between the two. Most methods first offer the call to PatchProxy and
 * return early when it reports the call as supported.
 */
package cn.com.garmetra.module.play.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.ui.anim.view.SelectAnimTextView;
import cn.com.garmetra.lib.ui.widget.LoadingProgressBar;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayView;
import cn.com.garmetra.module.play.presenter.PlayPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.mvp.MvpView;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.AnimUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

/**
 * 播放页全屏信息流
 */
@Route(path = "/play/feed.pg")
public class PlayFragment extends BaseBiuBiuFragment<PlayPresenter> implements View.OnClickListener, PlayView, ProxyProvider {
    /**
     * Passed to every PatchProxy.proxy guard in this class; when a guard reports the call as
     * supported, its result replaces the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private FragmentManager fragmentManager;
    /**
     * Holds a tab view id, either R.id.tv_recommend or R.id.tv_attention. onClick compares it with
     * v.getId() to tell a tab switch from a repeat tap, which refreshes instead.
     */
    private int selectedTabId; // 当前选中的tab

    private VideoFragment recommendFragment; // 推荐

    private SNTextView attentionCountView; // 关注item的数量
    private SelectAnimTextView recommendTab; // 推荐信息流分类
    private SelectAnimTextView attentionTab; // 关注信息流分类
    private SNLinearLayout uploadLayout; // 上传视图
    private SNImageView uploadIcon; // 上传图标
    private SNTextView uploadProgressText; // 上传信息
    private LoadingProgressBar uploadProgressBar; // 上传loading
    private SNImageView searchIcon;

    /**
     * Typed as Fragment because it holds either a VideoFragment built with argument 1 or whatever
     * the attention route returns; the instanceof checks elsewhere tell the two apart.
     */
    private Fragment attentionFragment; // 关注信息流
    private SNRelativeLayout messageLayout;
    private SNImageView dotIcon;
    private AnimationDrawable uploadAnimation;
    private EventProxyHelper eventProxy;
    /**
     * Set in onAnimationStart of the running fade-out and cleared when that fade ends or is
     * cancelled, so showUploadProgress(true) can stop a fade that is still running.
     */
    private Animator uploadFadeAnimator;

    @Override
    public PlayPresenter newPresenter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1901, new Class[0], PlayPresenter.class);
        if (proxyResult.isSupported) {
            return (PlayPresenter) proxyResult.result;
        }

        return new PlayPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    public void initView(View contentView) {
        if (PatchProxy.proxy(new Object[]{contentView}, this, changeQuickRedirect, false, 1899, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        attentionCountView = (SNTextView) contentView.findViewById(R.id.tv_attention_count);

        recommendTab = (SelectAnimTextView) contentView.findViewById(R.id.tv_recommend);
        attentionTab = (SelectAnimTextView) contentView.findViewById(R.id.tv_attention);
        uploadLayout = (SNLinearLayout) contentView.findViewById(R.id.ll_play_video_upload);
        uploadIcon = (SNImageView) contentView.findViewById(R.id.iv_play_upload);
        uploadProgressText = (SNTextView) contentView.findViewById(R.id.tv_play_video_upload_progress);
        uploadProgressBar = (LoadingProgressBar) contentView.findViewById(R.id.pb_play_upload);
        searchIcon = (SNImageView) contentView.findViewById(R.id.iv_play_search);
        messageLayout = (SNRelativeLayout) contentView.findViewById(R.id.rl_play_message);
        dotIcon = (SNImageView) contentView.findViewById(R.id.iv_play_dot);

        messageLayout.setOnClickListener(this);

        // Starts in the recommend state, matching the selectedTabId set below, so a first tap on
        // recommend refreshes rather than switches.
        recommendTab.scaleUp();
        attentionTab.scaleDown();

        selectedTabId = R.id.tv_recommend;

        searchIcon.setOnClickListener(this);

        recommendTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);

        // Argument 0 builds the recommend feed and 1 the attention feed, the same value
        // showAttentionVideo uses.
        recommendFragment = VideoFragment.newInstance(0);
        // Chooses the attention slot's initial kind; setCurrentPage and onRefresh swap it later if
        // hasAttention changes.
        if (mPresenter.hasAttention()) {
            attentionFragment = VideoFragment.newInstance(1);
        } else {
            attentionFragment = (Fragment) Navigator.getInstance().build("/user/attention.pg").navigation();
        }

        // Must be assigned before setCurrentPage, which commits the first add through it.
        fragmentManager = getChildFragmentManager();

        // recommendFragment is not added yet, so this adds it to ll_play_container.
        setCurrentPage(R.id.tv_recommend);
        uploadIcon.setBackgroundResource(R.drawable.animation_play_publish);
        // showUploadProgress starts and stops this drawable, so initView has to run before any
        // loading callback.
        uploadAnimation = (AnimationDrawable) uploadIcon.getBackground();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1900, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }

        // The intent itself is not read; loading is handed to the presenter.
        mPresenter.initData();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is recorded before the guard, so it is recorded even when the guard handles
        // the call.
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1902, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        // A tap on the tab that is already selected refreshes its feed instead of switching.
        if (v.getId() == R.id.tv_recommend) {
            if (selectedTabId != R.id.tv_recommend) {
                setCurrentPage(R.id.tv_recommend);
                recommendTab.scaleUp();
                attentionTab.scaleDown();
                selectedTabId = R.id.tv_recommend;
            } else {
                if (recommendFragment != null) {
                    recommendFragment.refresh();
                }
            }
        } else if (v.getId() == R.id.tv_attention) {
            if (selectedTabId != R.id.tv_attention) {
                setCurrentPage(R.id.tv_attention);
                // selectAttentionCount updates selectedTabId and the tab scaling here; the
                // recommend branch does the same inline.
                selectAttentionCount();
            } else {
                // Only a VideoFragment can be refreshed; the routed attention page is left
                // unchanged.
                if (attentionFragment instanceof VideoFragment) {
                    ((VideoFragment) attentionFragment).refresh();
                }
            }
        } else if (v.getId() == R.id.iv_play_search) {
            NavRouter.goSearch("0", null, null);
        } else if (v.getId() == R.id.rl_play_message) {
            // Without a logged-in user id, the tap opens login instead of message detail.
            String userID = mPresenter.getLoginUserId();
            if (!SNTextUtils.isEmpty(userID)) {
                int like = 0;
                // The like total is the sum of two counters parsed from strings. For example, "3"
                // and "4" give 7, which is passed as "7". If either string fails to parse, the
                // error is logged and like stays 0.
                try {
                    like = Integer.parseInt(mPresenter.praiseNum) + Integer.parseInt(mPresenter.tagPraiseNum);
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                LogUtils.debug("PlayFragment", "onClick mCommentNum=" + mPresenter.commentNum + ",like=" + like + ",mFansNum=" + mPresenter.fansNum + ",mTagAtNum=" + mPresenter.tagAtNum);
                NavRouter.goMessageDetail("home", mPresenter.commentNum, String.valueOf(like), mPresenter.fansNum, mPresenter.tagAtNum, userID);
            } else {
                NavRouter.goLogin();
            }
        }
    }

    /**
     * 设置当前显示的fragment
     *
     * @param id int
     */
    @Override
    public void setCurrentPage(int id) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(id)}, this, changeQuickRedirect, false, 1903, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        // Hiding both fragments first leaves only the requested one visible. Each add, show or
        // hide is a separate commitAllowingStateLoss transaction, so it does not throw after state
        // is saved but may be dropped then.
        hideAllFragments();
        if (id == R.id.tv_recommend) {
            // A fragment is added on its first display and only shown after that, so it is never
            // added twice.
            if (!recommendFragment.isAdded()) { // 如果未被添加就add
                fragmentManager.beginTransaction().add(R.id.ll_play_container, recommendFragment).commitAllowingStateLoss();
            } else { // 否则直接显示fragment
                fragmentManager.beginTransaction().show(recommendFragment).commitAllowingStateLoss();
            }
        } else if (id == R.id.tv_attention) {
            // The attention slot is first brought in line with hasAttention, VideoFragment when
            // true and the routed page when false, and then displayed.
            if (mPresenter.hasAttention()) {
                showAttentionVideo();
            } else {
                resetAttentionFragment();
            }
            showAttentionFragment();
        }
    }

    /**
     * 隐藏所有的fragment
     */
    private void hideAllFragments() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1904, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        hideRecommendFragment();
        hideAttentionFragment();
    }

    /**
     * 隐藏推荐信息流
     */
    private void hideRecommendFragment() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1905, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // The null and isAdded checks make hiding a no-op before the fragment has ever been added.
        if (recommendFragment != null && recommendFragment.isAdded()) {
            fragmentManager.beginTransaction().hide(recommendFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏关注信息流
     */
    private void hideAttentionFragment() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1906, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        if (attentionFragment != null && attentionFragment.isAdded()) {
            fragmentManager.beginTransaction().hide(attentionFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void setAttentionCount(String attentionCount) {
        if (PatchProxy.proxy(new Object[]{attentionCount}, this, changeQuickRedirect, false, 1907, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }

        // "0", null and "" hide the badge; any other string, such as "12", is shown exactly as
        // given.
        if ("0".equals(attentionCount) || TextUtils.isEmpty(attentionCount)) {
            attentionCountView.setVisibility(View.GONE);
        } else {
            attentionCountView.setVisibility(View.VISIBLE);
            attentionCountView.setText(attentionCount);
        }
    }

    @Override
    public void onUploadSuccess() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1908, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Read before selectAttentionCount switches selectedTabId to the attention tab.
        boolean isRecommend = selectedTabId == R.id.tv_recommend;
        selectAttentionCount();
        // After an upload, the attention tab becomes a video feed and is shown. The recommend
        // fragment is hidden only if it was the visible one.
        showAttentionVideo();
        showAttentionFragment();
        if (isRecommend) {
            hideRecommendFragment();
        }
    }

    @Override
    public void setHasUnreadNotice(boolean hasUnread) {
        // The boolean is boxed as Byte 1 or 0 for the guard's argument array, while the declared
        // parameter type stays boolean.
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(hasUnread ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1909, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        dotIcon.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUploadProgress(boolean isLoading) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(isLoading ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1910, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        if (isLoading) {
            // The field is cleared before cancel(). The cancel sets that listener's fadeCancelled,
            // and its onAnimationEnd then returns without hiding the layout or stopping the
            // drawable.
            if (uploadFadeAnimator != null) {
                Animator fade = uploadFadeAnimator;
                uploadFadeAnimator = null;
                fade.cancel();
            }
            // Alpha is reset because a cancelled fade leaves the layout partly transparent.
            uploadLayout.setAlpha(1);
            uploadLayout.setVisibility(View.VISIBLE);
            uploadAnimation.start();
        } else {
            // Fades the strip from 1 to 0 over 3000 ms. Only a fade that runs to the end hides the
            // layout and stops the frame animation.
            AnimUtils.startAlphaAnimation(uploadLayout, 3000, 1f, 0f, new AnimatorListenerAdapter() {
                public static ChangeQuickRedirect changeQuickRedirect;
                // Each call creates a new listener, so this flag belongs to one fade and a cancel
                // affects only that fade.
                private boolean fadeCancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    uploadFadeAnimator = animation;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    fadeCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 1921, new Class[]{Animator.class}, Void.TYPE).isSupported) {
                        return;
                    }

                    // The field is cleared only if it still points to this fade, so a newer fade's
                    // reference is not wiped.
                    if (uploadFadeAnimator == animation) {
                        uploadFadeAnimator = null;
                    }
                    if (fadeCancelled) {
                        return;
                    }
                    uploadLayout.setVisibility(View.GONE);
                    uploadAnimation.stop();
                }
            });
        }
    }

    @Override
    public void setUploadProgress(int progress) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(progress)}, this, changeQuickRedirect, false, 1911, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        Log.i("PlayFragment", "progress:" + progress);
        // Below 100, the formatted percentage is shown, with "%" passed in as a format argument;
        // 100 or more shows the success text.
        if (progress < 100) {
            //上传中
            uploadProgressText.setText(getResources().getString(R.string.play_video_publish_progress, progress, "%"));
        } else {
            //上传完毕
            uploadProgressText.setText(getResources().getString(R.string.play_video_publish_success));
        }
        // Maps 0–100 onto 0.0–1.0; for example, 45 becomes 0.45. The value is not clamped, so 120
        // gives 1.2.
        float progressBar = progress * 1.0f / 100;
        uploadProgressBar.setCurrProgress(progressBar);
    }

    @Override
    public void selectAttentionTab() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1912, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Goes through onClick, so the same rule applies: if attention is already selected, this
        // refreshes its VideoFragment instead of switching.
        onClick(attentionTab);
    }

    @Override
    public void onRefresh() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1913, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Resets the attention slot to the routed page, then re-shows the current tab. If
        // attention is selected and hasAttention is true, setCurrentPage builds a fresh
        // VideoFragment.
        resetAttentionFragment();
        setCurrentPage(selectedTabId);
    }

    /**
     * 重置关注fragment
     */
    private void resetAttentionFragment() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1914, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Only a VideoFragment is replaced, so repeated calls keep an existing routed page. The
        // new instance is not added here; showAttentionFragment adds it.
        if (attentionFragment instanceof VideoFragment) {
            fragmentManager.beginTransaction().remove(attentionFragment).commitAllowingStateLoss();
            attentionFragment = (Fragment) Navigator.getInstance().build("/user/attention.pg").navigation();
        }
    }

    /**
     * 添加显示关注视频列表
     */
    private void showAttentionVideo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1916, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Mirrors resetAttentionFragment: a routed page is removed and replaced, while an existing
        // VideoFragment is kept with its state.
        if (!(attentionFragment instanceof VideoFragment)) { // 不是VideoFragment时，重新设置为VideoFragment
            fragmentManager.beginTransaction().remove(attentionFragment).commitAllowingStateLoss();
            attentionFragment = VideoFragment.newInstance(1);
        }
    }

    /**
     * 显示关注fragment
     */
    private void showAttentionFragment() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1917, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // The first display adds the fragment to ll_play_container; later displays only show it.
        if (!attentionFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.ll_play_container, attentionFragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(attentionFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 选中关注tab，隐藏关注数量
     */
    private void selectAttentionCount() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1918, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Only the tab state changes here; the visible fragment does not, so callers pair this
        // with setCurrentPage or showAttentionFragment.
        attentionCountView.setVisibility(View.GONE);
        attentionTab.scaleUp();
        recommendTab.scaleDown();
        selectedTabId = R.id.tv_attention;
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1919, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // The superclass runs first, then the presenter gets its resume call.
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public EventProxyHelper getProxy() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1920, new Class[0], EventProxyHelper.class);

        if (proxyResult.isSupported) {
            return (EventProxyHelper) proxyResult.result;
        } else {
            // Created on the first call and the same instance is returned afterwards.
            if (eventProxy == null) {
                eventProxy = new EventProxyHelper(this);
            }

            return eventProxy;
        }
    }

    @Override
    public String getPageName() {
        // A fixed page name returned on every call.
        return "PlayVP";
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }
}
