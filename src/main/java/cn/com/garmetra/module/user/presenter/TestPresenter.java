/*
 * Test-page presenter that holds a detail video list service registered under the name "test". On
 * each play-list event it refreshes the view and toasts the list size.
 */
package cn.com.garmetra.module.user.presenter;

import cn.com.garmetra.lib.base.action.on.OnPlayListAction;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IDetailVideoListService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.user.view.TestView;

import com.sn.lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestPresenter extends BaseBiuBiuPresenter<TestView> {

    IDetailVideoListService detailVideoListService = getNamedService(IDetailVideoListService.class, "test");

    public void queryUserService () {
        IUserService service = getService(IUserService.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnPlayListAction action) {
        view.refreshView();
        // Needs action.getData() to be non-null; the size is shown as plain text.
        ToastUtils.show(String.valueOf(action.getData().getSize()));
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
