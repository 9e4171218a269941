/*
 * Routes /music/list.pg to a screen that reuses the activity_music layout and the music_choose
 * title and places one MusicListFragment into fl_music. Like the home activity, it serves as
 * MvpView and Context for a new MusicPresenter, while initView and showHomeFirstPage are empty, so
 * the list is left entirely to the fragment.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicHomeView;
import cn.com.garmetra.module.music.presenter.MusicPresenter;
import cn.com.garmetra.module.music.ui.fragment.MusicListFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.MvpView;

/**
 * 音乐列表页
 */
@Route(path = "/music/list.pg")
public class MusicListActivity extends BaseHybridContainerActivity<MusicPresenter> implements MusicHomeView {
    /**
     * Robust patch hook; a patch found by PatchProxy for a method makes isSupported true, so that
     * method's own body is skipped and any patched result is returned instead.
     */
    public static ChangeQuickRedirect patchRedirect;
    private BaseBiuBiuFragment currentFragment;

    @Override
    public MusicPresenter newPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1616, new Class[0], MusicPresenter.class);
        if (result.isSupported) {
            return (MusicPresenter) result.result;
        }
        return new MusicPresenter();
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music;
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView mCenterTitleTv, TextView mRightTitleTv) {
        if (PatchProxy.proxy(new Object[]{toolbar, mCenterTitleTv, mRightTitleTv}, this, patchRedirect, false, 1617, new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        // The title is the same music_choose string the home screen uses, so the two pages look
        // alike apart from their fragment.
        mCenterTitleTv.setText(getResources().getString(R.string.music_choose));
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1618, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the fragment type differs from MusicHomeActivity; currentFragment holds the
        // instance handed to addFragment.
        currentFragment = new MusicListFragment();
        addFragment(R.id.fl_music, currentFragment);
    }

    /**
     * Required by MusicHomeView but unused here; presenter data passed in is ignored.
     */
    @Override
    public void showHomeFirstPage(MusicHomeFirstPageBean bean) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
