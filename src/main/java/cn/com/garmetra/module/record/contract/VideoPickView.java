/*
 * View contract for picking a video from device albums: the presenter shows album folders and
 * their videos, hides loading, and shows an empty layout when nothing is found.
 */
package cn.com.garmetra.module.record.contract;

import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.VideoItem;

import java.util.List;

public interface VideoPickView extends MvpView {
    /**
     * 显示相册
     *
     * @param albums 相册集合
     */
    void showAlbums(List<AlbumFolder<VideoItem>> albums);

    /**
     * 显示视频
     *
     * @param videoItems 视频
     */
    void showVideos(List<VideoItem> videoItems);

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * 没有视频时显示空布局
     */
    void showEmpty();
}
