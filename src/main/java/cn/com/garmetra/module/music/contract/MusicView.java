package cn.com.garmetra.module.music.contract;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;

import com.sn.lib.mvp.MvpView;

/**
 * 音乐容器页面
 */
public interface MusicView extends MvpView {

    /**
     * 音乐首页数据加载完成
     */
    void onFirstPageLoaded(MusicHomeFirstPageBean bean);
}
