/*
 * Loads every video from the device media store as soon as a view attaches, groups them into
 * albums headed by an all-videos album, and shows both lists on the view. The query and the
 * grouping run on the io scheduler, and onNext applies the results on the main thread through the
 * shared videoList and videoFolderList fields. When no videos are found, the view shows its empty
 * state and no albums.
 */
package cn.com.garmetra.module.record.presenter;

import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.VideoPickView;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.common.lib.rx.observer.BaseObserver;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.MediaLoader;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.VideoItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AlbumVideoPresenter extends BaseBiuBiuPresenter<VideoPickView> {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Replaced by each query on the io thread and read in onNext on the main thread.
     */
    List<VideoItem> videoList;

    /**
     * Reset to null when the query finds no videos, so onNext then shows no albums. Otherwise the
     * all-videos album sits at index 0.
     */
    List<AlbumFolder<VideoItem>> videoFolderList;

    /**
     * Loading starts right after the base attach, so mView is set before the background query
     * reads its context.
     */
    @Override
    public void attachView(VideoPickView videoPickView) {
        if (PatchProxy.proxy(new Object[]{videoPickView}, this, changeQuickRedirect, false, 2139, new Class[]{VideoPickView.class}, Void.TYPE).isSupported) {
            return;
        }
        super.attachView(videoPickView);
        loadAllVideos();
    }

    public void loadAllVideos() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2140, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (PatchProxy.proxy(new Object[]{emitter}, this, quickRedirect, false, 2143, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The application context is taken from the view here, on the io thread, so the
                // view must still be set when this runs.
                videoList = MediaLoader.queryVideos(mView.getContext().getApplicationContext());
                if (!RecordUtils.isCollectionEmpty(videoList)) {
                    buildVideoFolderList();
                } else {
                    videoFolderList = null;
                }
                // The emitted empty string carries no data; it only signals that both fields are
                // ready.
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<String>() {
            public static ChangeQuickRedirect quickRedirect;

            // The Disposable is not kept, so the load runs to the end; onNext guards against a
            // view that detached in the meantime.
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(String value) {
                if (PatchProxy.proxy(new Object[]{value}, this, quickRedirect, false, 2142, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (!isViewAttached()) {
                    LogUtils.error("AlbumVideoPresenter loadAllVideo mView==null");
                    return;
                }

                if (RecordUtils.isCollectionNotEmpty(videoList)) {
                    mView.showVideos(videoList);
                } else {
                    mView.showEmpty();;
                }

                if (RecordUtils.isCollectionNotEmpty(videoFolderList)) {
                    mView.showAlbums(videoFolderList);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure ends in the empty state rather than a partial list.
                LogUtils.error("AlbumVideoPresenter loadAllVideo error:" + e);
                if (isViewAttached()) {
                    mView.showEmpty();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Called only with a non-empty videoList, because the cover is videoList.get(0). The
     * all-videos album reuses that same list and is inserted at index 0 so it comes first.
     */
    private void buildVideoFolderList() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2141, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        videoFolderList = MediaLoader.groupItemsByFolder(videoList);
        AlbumFolder<VideoItem> videoItemAlbumFolder = new AlbumFolder<>();
        videoItemAlbumFolder.name = AppContext.getInstance().getString(R.string.record_album_all_video);
        videoItemAlbumFolder.fileList = videoList;
        videoItemAlbumFolder.firstFileItem = videoList.get(0);
        videoItemAlbumFolder.isAllAlbum = true;

        videoFolderList.add(0, videoItemAlbumFolder);
        Log.i("AlbumVideoPresenter", "mVideoFolderList:" + videoFolderList);
    }
}
