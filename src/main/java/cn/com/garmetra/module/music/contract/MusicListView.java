/*
 * Lets a music picker show a list of music items or album folders of them, and show or hide a
 * loading indicator.
 */
package cn.com.garmetra.module.music.contract;

import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.MusicItem;

import java.util.List;

public interface MusicListView extends MvpView {
    void showMusicList(List<MusicItem> list);

    void showAlbumFolders(List<AlbumFolder<MusicItem>> list);

    void showLoading();

    void hideLoading();
}
