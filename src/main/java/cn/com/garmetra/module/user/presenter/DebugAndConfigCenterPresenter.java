/*
 * Inherits only the draft-message request handling, for a plain MvpView.
 */
package cn.com.garmetra.module.user.presenter;

import com.sn.lib.mvp.MvpView;

public class DebugAndConfigCenterPresenter extends DraftRequestPresenter<MvpView> {
}
