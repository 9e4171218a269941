/*
 * A presenter for a ContentView that adds nothing to its base class beyond opting into EventBus.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.record.contract.ContentView;

public class AlbumPresenter extends BaseBiuBiuPresenter<ContentView> {

    @Override
    public boolean useEventBus() {
        return true;
    }
}
