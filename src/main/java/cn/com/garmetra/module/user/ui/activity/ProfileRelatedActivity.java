/*
 * Hosts a hybrid container page, routed at /user/profileRelated.pg, whose content is an
 * HBProfileRelatedFragment. handleIntent reads the title and pageId extras and adds the fragment
 * into R.id.fl_profile. initToolbar then uses the title, and onCreateOptionsMenu uses pageId to
 * decide whether the edit menu appears. The edit item is forwarded to the fragment, and
 * destruction posts an OnChatRefreshListAction through ServiceRegistry. Most methods first ask
 * PatchProxy, and a supported result replaces their body.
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
import cn.com.garmetra.module.user.ui.fragment.HBProfileRelatedFragment;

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

@Route(path = "/user/profileRelated.pg")
public class ProfileRelatedActivity extends BaseHybridContainerActivity<PersonalProfilePresenter> implements PersonalProfileView {
    /**
     * Passed to every PatchProxy.proxy call in this class; when a call reports isSupported, the
     * method returns the proxied result, or just returns, and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Filled only by handleIntent from the title extra, so it is null until then or when the extra
     * is absent.
     */
    private String title;
    /**
     * Compared against a fixed page id in onCreateOptionsMenu to decide whether the edit menu is
     * inflated.
     */
    private String pageId;
    /**
     * Stays null until handleIntent creates it, which is why onOptionsItemSelected checks it
     * before use.
     */
    private HBProfileRelatedFragment relatedFragment;
    @Override
    public AbsPresenter createPresenter() {
        // Delegates to newPresenter so that the PatchProxy check there can supply the presenter
        // instead of the plain constructor.
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 3211, new Class[]{Bundle.class}, void.class).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
    }

    public PersonalProfilePresenter newPresenter(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3212, new Class[0],
                PersonalProfilePresenter.class);
        if (result.isSupported) {
            return (PersonalProfilePresenter) result.result;
        }
        return new PersonalProfilePresenter();
    }

    /**
     * The layout has to contain R.id.fl_profile, because handleIntent adds the fragment into that
     * container.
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
     * Left empty: the page content comes from the fragment added in handleIntent, not from views
     * looked up here.
     */
    @Override
    public void initView(View rootView) {

    }

    @Override
    public boolean needToolbar() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3213, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return super.needToolbar();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView cToolbarTitle, TextView cToolbarSubTitle) {
        if (PatchProxy.proxy(new Object[]{toolbar, cToolbarTitle, cToolbarSubTitle}, this, changeQuickRedirect, false, 3214,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
            return;
        }
        // Only a non-empty title replaces the toolbar text; a null or empty title leaves whatever
        // text the toolbar view already shows.
        if(!SNTextUtils.isEmpty(title)){
            cToolbarTitle.setText(title);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 3215, new Class[]{Intent.class}, void.class).isSupported) {
            return;
        }
        title = intent.getStringExtra("title");
        pageId = intent.getStringExtra("pageId");
        // A new fragment is built on every call, and relatedFragment is rebound to the newest one.
        relatedFragment = new HBProfileRelatedFragment();
        addFragment(R.id.fl_profile,relatedFragment);
        // The link extra is read only for this log line, and pageId is read from the intent again
        // rather than from the field.
        LogUtils.log("ProfileRelatedActivity", "init data link== " +intent.getStringExtra("link")
                + " pageId== " + intent.getStringExtra("pageId") );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{menu}, this, changeQuickRedirect, false, 3216, new Class[]{Menu.class},
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Putting the constant first makes a null pageId simply fail the match. Any other page id
        // gets no inflated items, yet returning true still lets the menu be shown.
        if("biubiu_profile/allLabel".equals(pageId)){
            getMenuInflater().inflate(R.menu.menu_personal, menu);
        }
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is reported to VdsAgent before the PatchProxy check, and every return path
        // hands its result to VdsAgent.handleClickResult, so tracking sees the click either way.
        VdsAgent.onOptionsItemSelected(this, item);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 3217,
                new Class[]{MenuItem.class}, boolean.class);
        if (result.isSupported) {
            boolean patchedResult = (Boolean) result.result;
            VdsAgent.handleClickResult(new Boolean(patchedResult));
            return patchedResult;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            // Guards against handleIntent never having created the fragment.
            if(relatedFragment!=null) {
                relatedFragment.sendShowEvent();
            }
        }else if(itemId == android.R.id.home){
            // finish() does not end the method: super.onOptionsItemSelected still runs, both for
            // the home item and for menu_edit.
            finish();
        }
        boolean selected = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(selected));
        return selected;
    }

    @Override
    public Context getContext() {
        // Satisfies PersonalProfileView by returning the activity itself.
        return this;
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3218, new Class[0], void.class).isSupported) {
            return;
        }
        // Builds a ChatRefreshListBean and posts it as an OnChatRefreshListAction through
        // ServiceRegistry. This happens before super.onDestroy, so getActionSource() is read
        // before the base class tears the activity down.
        ChatRefreshListBean chatRefreshListBean = new ChatRefreshListBean();
        chatRefreshListBean.setUid("");
        OnChatRefreshListAction OnChatRefreshListAction = new OnChatRefreshListAction(getActionSource(), chatRefreshListBean);
        ServiceRegistry.getInstance().post(OnChatRefreshListAction);
        super.onDestroy();
    }
}
