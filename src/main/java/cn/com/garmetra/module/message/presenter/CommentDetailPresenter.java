/*
 * Minimal presenter for the comment detail screen; it opts out of EventBus, so it handles no
 * actions.
 */
package cn.com.garmetra.module.message.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.message.contract.CommentDetailView;

public class CommentDetailPresenter extends BaseBiuBiuPresenter<CommentDetailView> {
    @Override
    public void attachView(CommentDetailView view) {
        super.attachView(view);
    }

    @Override
    public boolean useEventBus() {
       return false;
    }
}
