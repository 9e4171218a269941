/*
 * Adds nothing to BaseBiuBiuPresenter; it only binds it to a plain MvpView.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;

import com.sn.lib.mvp.MvpView;

public class SlidesPresenter extends BaseBiuBiuPresenter<MvpView> {

}
