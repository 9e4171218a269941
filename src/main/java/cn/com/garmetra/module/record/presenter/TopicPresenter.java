/*
 * Binds BaseBiuBiuPresenter to a StatusView and returns false from isRequired, whereas
 * VideoEditPresenter returns true.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.record.contract.StatusView;

//话题Presenter
public class TopicPresenter extends BaseBiuBiuPresenter<StatusView> {

    @Override
    public boolean isRequired() {
        return false;
    }
}
