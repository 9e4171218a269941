/*
 * Loads the music home page: loadData asks IMusicService to fetch it under this presenter's key,
 * and the result arrives as an OnMusicHomeChangedAction on the main thread. On success the handler
 * reads the page from the service and shows it only when both the page and the view exist. On
 * failure nothing is shown.
 */
package cn.com.garmetra.module.music.presenter;

import cn.com.garmetra.lib.base.action.on.OnMusicHomeChangedAction;
import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicService;
import cn.com.garmetra.module.music.contract.MusicHomeView;

import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPresenter extends BaseBiuBiuPresenter<MusicHomeView> {

    private IMusicService musicService;

    /**
     * The service is looked up in the constructor, so loadData needs no further setup.
     */
    public MusicPresenter() {
        musicService = getService(IMusicService.class);
    }

    public void loadData() {
        musicService.fetchMusicHome(getPresenterKey());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnMusicHomeChangedAction action) {
        String tagId = action.getTagId();
        LogUtils.debug("MusicPresenter", new Object[]{"onAction==type "+action.getType()+"  tagId== "+tagId});
        if (action.isSuccess()) {
            LogUtils.debug("MusicPresenter", new Object[]{"onAction == sucess"});
            MusicHomeFirstPageBean firstPageBean = musicService.getMusicHome();
            if(firstPageBean!=null) {
                LogUtils.debug("MusicPresenter", new Object[]{"data== "+firstPageBean});
                if(view!=null) {
                    view.showHomeFirstPage(firstPageBean);
                }
            }
        }
    }


    @Override
    public boolean useEventBus() {
        return true;
    }
}
