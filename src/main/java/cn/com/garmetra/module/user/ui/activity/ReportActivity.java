/*
 * Hosts a hybrid container page, routed at /user/report.pg, whose content is an HBReportFragment.
 * handleIntent reads the title and pageId extras and adds the fragment into R.id.fl_profile;
 * initToolbar shows the title when it is non-empty. The page adds no option items of its own, and
 * the home item finishes the activity. Destruction posts an OnChatRefreshListAction through
 * ServiceRegistry. Most methods first ask PatchProxy and return its result when the call is
 * supported.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnChatRefreshListAction;
import cn.com.garmetra.lib.base.bean.message.ChatRefreshListBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.view.PersonalProfileView;
import cn.com.garmetra.module.user.presenter.PersonalProfilePresenter;
import cn.com.garmetra.module.user.ui.fragment.HBReportFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.LogUtils;

@Route(path = "/user/report.pg")
public class ReportActivity extends BaseHybridContainerActivity<PersonalProfilePresenter> implements PersonalProfileView {
    /**
     * Shared by every PatchProxy.proxy call in this class; a supported result makes the method
     * skip its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set only in handleIntent from the title extra, and read by initToolbar.
     */
    private String title;
    private String pageId;
    /**
     * Set in handleIntent to the fragment placed in R.id.fl_profile.
     */
    private HBReportFragment reportFragment;
    @Override
    public AbsPresenter createPresenter() {
        // Goes through newPresenter so that its PatchProxy check can replace the default
        // PersonalProfilePresenter.
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 3219, new Class[]{Bundle.class}, void.class).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
    }

    public PersonalProfilePresenter newPresenter(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3220, new Class[0],
                PersonalProfilePresenter.class);
        if (result.isSupported) {
            return (PersonalProfilePresenter) result.result;
        }
        return new PersonalProfilePresenter();
    }

    /**
     * The layout has to hold R.id.fl_profile, the container handleIntent adds the report fragment
     * into.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    public MvpView getMvpView() {
        return null;
    }

    /**
     * Nothing to bind here; the visible content comes from the fragment added in handleIntent.
     */
    @Override
    public void initView(View rootView) {

    }

    @Override
    public boolean needToolbar() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3221, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return super.needToolbar();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView cToolbarTitle, TextView cToolbarSubTitle) {
        if (PatchProxy.proxy(new Object[]{toolbar, cToolbarTitle, cToolbarSubTitle}, this, changeQuickRedirect, false, 3222,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
            return;
        }
        // A null or empty title leaves the toolbar text unchanged.
        if(!SNTextUtils.isEmpty(title)){
            cToolbarTitle.setText(title);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 3223, new Class[]{Intent.class}, void.class).isSupported) {
            return;
        }
        title = intent.getStringExtra("title");
        pageId = intent.getStringExtra("pageId");
        // Each call builds a fresh fragment and rebinds reportFragment to it.
        reportFragment = new HBReportFragment();
        addFragment(R.id.fl_profile, reportFragment);
        // The link extra appears only in this log, and pageId is read from the intent again rather
        // than from the field.
        LogUtils.log("ReportActivity", "init data link== " +intent.getStringExtra("link")
                + " pageId== " + intent.getStringExtra("pageId") );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing but returns true, so the menu is allowed to show with no items of its
        // own.
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection reaches VdsAgent before the PatchProxy check, and both return paths pass
        // their result to VdsAgent.handleClickResult.
        VdsAgent.onOptionsItemSelected(this, item);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 3224,
                new Class[]{MenuItem.class}, boolean.class);
        if (result.isSupported) {
            boolean patchedResult = (Boolean) result.result;
            VdsAgent.handleClickResult(new Boolean(patchedResult));
            return patchedResult;
        }
        int itemId = item.getItemId();
        if(itemId == android.R.id.home){
            // finish() does not return early; super.onOptionsItemSelected still handles the home
            // item afterwards.
            finish();
        }
        boolean selected = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(selected));
        return selected;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3225, new Class[0], void.class).isSupported) {
            return;
        }
        // Posts the chat refresh action through ServiceRegistry ahead of super.onDestroy, so
        // getActionSource() is read before the base class teardown runs.
        ChatRefreshListBean chatRefreshListBean = new ChatRefreshListBean();
        chatRefreshListBean.setUid("");
        OnChatRefreshListAction OnChatRefreshListAction = new OnChatRefreshListAction(getActionSource(), chatRefreshListBean);
        ServiceRegistry.getInstance().post(OnChatRefreshListAction);
        super.onDestroy();
    }
}
