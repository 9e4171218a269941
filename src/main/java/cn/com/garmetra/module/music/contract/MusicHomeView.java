/*
 * Renders the music home first page from the single bean the presenter supplies.
 */
package cn.com.garmetra.module.music.contract;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;

import com.sn.lib.mvp.MvpView;

public interface MusicHomeView extends MvpView {

    void showHomeFirstPage(MusicHomeFirstPageBean bean);

}
