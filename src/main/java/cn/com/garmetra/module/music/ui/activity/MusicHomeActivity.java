/*
 * Registers the /music/home.pg route with ARouter and shows one MusicHomeFragment inside the
 * fl_music container of the activity_music layout, titled with the music_choose string. It is its
 * own MvpView and Context for a fresh MusicPresenter, but initView and its MusicHomeView callback
 * do nothing, so all visible content comes from the fragment.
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
import cn.com.garmetra.module.music.ui.fragment.MusicHomeFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.MvpView;

@Route(path = "/music/home.pg")
public class MusicHomeActivity extends BaseHybridContainerActivity<MusicPresenter> implements MusicHomeView {
    /**
     * Robust hotfix hook shared by every guarded method here; when PatchProxy finds a patch for
     * the call it reports isSupported and the method returns at once, handing back the patch's
     * result where the method has a return type.
     */
    public static ChangeQuickRedirect patchRedirect;
    private BaseBiuBiuFragment currentFragment;

    @Override
    public MusicPresenter newPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1612, new Class[0], MusicPresenter.class);
        if (result.isSupported) {
            return (MusicPresenter) result.result;
        }
        return new MusicPresenter();
    }

    @Override
    public MvpView getMvpView() {
        // The activity is itself the MusicHomeView the presenter talks to.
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
        if (PatchProxy.proxy(new Object[]{toolbar, mCenterTitleTv, mRightTitleTv}, this, patchRedirect, false, 1613, new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        mCenterTitleTv.setText(getResources().getString(R.string.music_choose));
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1614, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        currentFragment = new MusicHomeFragment();
        // The fragment goes into fl_music, which must exist in activity_music; currentFragment
        // keeps a reference to the instance added.
        addFragment(R.id.fl_music, currentFragment);
    }

    /**
     * Required by MusicHomeView, but the first-page data has no effect on this screen.
     */
    @Override
    public void showHomeFirstPage(MusicHomeFirstPageBean bean) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
