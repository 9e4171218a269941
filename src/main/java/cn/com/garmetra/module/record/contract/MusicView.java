package cn.com.garmetra.module.record.contract;

import android.os.Bundle;

import cn.com.garmetra.lib.ui.anim.view.music.CutMusicItem;

import com.sn.lib.mvp.MvpView;

import java.util.List;

/**
 * getArguments matches Fragment.getArguments. The list's start and duration are ints, while
 * setProgress takes a float.
 */
public interface MusicView extends MvpView {
    /**
     * 显示音乐
     *
     * @param cutMusicItems 音乐列表
     * @param start         开始
     * @param duration      持续
     */
    void showMusicList(List<CutMusicItem> cutMusicItems, int start, int duration);

    /**
     * 设置音乐字符
     *
     * @param musicName 音乐字符
     */
    void setMusicName(String musicName);

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    void setProgress(float progress);

    /**
     * 获取参数
     *
     * @return 参数
     */
    Bundle getArguments();
}
