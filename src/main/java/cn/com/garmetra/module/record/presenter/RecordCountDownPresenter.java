/*
 * Presenter for the countdown tip view, adding nothing to its base class.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.record.contract.TipView;

public class RecordCountDownPresenter extends BaseBiuBiuPresenter<TipView> {
}
