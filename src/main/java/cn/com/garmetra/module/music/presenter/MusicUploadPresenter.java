/*
 * Lists the device's local music for upload. Attaching a view triggers loadAllMusic, which queries
 * music on an IO thread, groups it by parent directory with an all-music folder first, then shows
 * the results on the main thread. The list and folders are fields written on the background thread
 * and read in onNext after the hand-off. Each playback call goes to IMusicPlayService and does
 * nothing when that service is null. A successful publish event hides the view's loading state.
 */
package cn.com.garmetra.module.music.presenter;

import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishAction;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.base.stub.NoOpListener;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicListView;

import com.common.lib.rx.observer.BaseObserver;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.MediaLoader;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.MusicItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicUploadPresenter extends BaseBiuBiuPresenter<MusicListView> {
    private IMusicPlayService musicPlayService;

    private List<MusicItem> musicList;
    List<AlbumFolder<MusicItem>> albumFolders;
    public MusicUploadPresenter() {
        musicPlayService = getService(IMusicPlayService.class);
    }

    @Override
    public void attachView(MusicListView musicListView) {
        super.attachView(musicListView);
        loadAllMusic();
        //播放监听
        musicPlayService.setPlayerListener(new NoOpListener());
    }

    public void loadAllMusic() {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) {

                // Runs on Schedulers.io(); folders are built only for a non-empty list, and the
                // empty string emitted afterwards only signals the main thread to update the view.
                musicList = MediaLoader.queryMusic(view.getContext().getApplicationContext());
                LogUtils.debug("MusicUploadPresenter", new Object[]{"mAllMusics== " + GsonUtils.toJson(musicList)});
                if (musicList != null && !musicList.isEmpty()) {
                    buildAlbumFolders();
                }
                emitter.onNext("");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                LogUtils.debug("MusicUploadPresenter", new Object[]{"loadAllMusic== onNext " + s});
                // A null or empty result calls showLoading instead of showing a list, and folders
                // appear only when they were built.
                if (musicList != null && !musicList.isEmpty()) {
                    view.showMusicList(musicList);
                } else {
                    view.showLoading();
                }
                if (albumFolders != null && !albumFolders.isEmpty()) {
                    view.showAlbumFolders(albumFolders);
                }

            }

            // Query errors are dropped here, so the view gets no update in that case.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The result is the all-music entry followed by the groups from groupItemsByParentDir, and
     * that entry reuses musicList itself as its file list.
     */
    private void buildAlbumFolders() {
        //分组 相同的目录放到一组
        albumFolders = MediaLoader.groupItemsByParentDir(musicList);
        //添加所有音乐
        AlbumFolder<MusicItem> albumFolder = new AlbumFolder<>();
        albumFolder.name = view.getContext().getString(R.string.music_folder_all_music);
        albumFolder.fileList = musicList;
        albumFolder.isAllAlbum = true;
        albumFolders.add(0, albumFolder);
    }

    public void playMusic(String playUrl) {
        if (musicPlayService == null) {
            return;
        }
        musicPlayService.playMusic(playUrl, true);
    }


    public boolean isPlaying() {
        if (musicPlayService == null) {
            return false;
        }
        return musicPlayService.isPlaying();
    }

    public void pauseMusic() {
        if (musicPlayService == null) {
            return;
        }
        musicPlayService.pause();
    }

    public void resumeMusic() {
        if (musicPlayService == null) {
            return;
        }
        musicPlayService.resume();
    }

    public List<MusicItem> getMusicList() {
        return musicList;
    }

    /**
     * Replaces the list returned by getMusicList; albumFolders is not rebuilt.
     */
    public void setMusicList(List<MusicItem> musicList) {
        this.musicList = musicList;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Only success hides loading, and a failed publish leaves the view unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishAction(OnMusicEditPublishAction action) {
        if (action.isSuccess()) {
            view.hideLoading();
        }
    }
}
