/*
 * Loads every image from the device media store in a background step, groups them into albums
 * headed by an all-images album, and hands both lists to the attached view on the main thread.
 * readIntentExtras must run first: it creates the selected-path list, stores the music and tag
 * values, registers this presenter in RecordCache and fills the effect list that slide building
 * draws from. onResume reloads the images each time, and updateSelectedImagePaths records which
 * paths the view marks as selected. createSlideVideo prepares an output file in the background,
 * then on the main thread turns the chosen images into timed slides with random transitions and
 * hands them to VideoSdkShortVideo. onVideoFileDone, reached through SlideCallback, checks the
 * rendered file and routes to the content editor with the music and tag extras.
 */
package cn.com.garmetra.module.record.presenter;

import android.content.Intent;
import android.util.Log;

import cn.com.garmetra.lib.base.action.on.OnSelectImageChangeAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.on.OnSelectImageChangeBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.PreviewImageBean;
import cn.com.garmetra.module.record.cache.RecordCache;
import cn.com.garmetra.module.record.contract.ImagePreviewView;
import cn.com.garmetra.service.record.util.RecordFiles;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.MediaLoader;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.ImageItem;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a Function, apply ignores its Integer argument and returns the view's current preview image.
 * As a SlideCallback, this presenter is passed to the slide renderer and receives its result in
 * onVideoFileDone.
 */
public class AlbumImagePresenter extends BaseBiuBiuPresenter<ImagePreviewView> implements android.arch.core.util.Function<Integer, PreviewImageBean>, VideoSdkShortVideo.SlideCallback {

    /**
     * Robust patch hook, static and so shared by every instance. Each method passes it to
     * PatchProxy.proxy and returns early when the result reports the call as handled, so the body
     * below that check runs only when no patch takes the call.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Written in the background subscribe step and read in onNext on the main thread, both under
     * the presenter's own monitor.
     */
    List<ImageItem> imageList;

    /**
     * Folder groups with the all-images album at index 0. It is rebuilt only when the query
     * returns images, so an empty query leaves the previous list in place and onNext shows it
     * again.
     */
    List<AlbumFolder<ImageItem>> imageFolderList;

    /**
     * 视频混入的音乐:本地音乐文件
     */
    private String musicPath;

    /**
     * 视频混入的音乐：网络音乐封面图
     */
    private String musicCoverUrl;

    /**
     * 视频混入的音乐：在线音乐id
     */
    private String musicId;

    /**
     * 视频混入的音乐：在线音乐名
     */
    private String musicName;

    /**
     * 视频打的表签
     */
    private String videoTagId;


    /**
     * Output file chosen in createSlideVideo's background step. onVideoFileDone reads it later to
     * check the render and pass its path on.
     */
    File slidesVideoFile;

    /**
     * Created in readIntentExtras, so updateSelectedImagePaths and the image display rely on that
     * call having run first.
     */
    private List<String> selectedImagePaths;

    /**
     * Holds every TransEffect constant, filled once by initTransEffects. pickTransEffects draws
     * random indices from it.
     */
    private List<VideoSdkShortVideo.TransEffect> transEffects;

    /**
     * Must be called before anything that uses selectedImagePaths or transEffects. Extras missing
     * from the intent leave their fields null, and onVideoFileDone passes those values on to the
     * editor route as they are.
     */
    public void readIntentExtras(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 2117, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }

        selectedImagePaths = new ArrayList<>();
        musicId = intent.getStringExtra("KEY_MUSIC_ID");
        musicPath = intent.getStringExtra("KEY_MUSIC_PATH");
        musicCoverUrl = intent.getStringExtra("KEY_MUSIC_COVER_URL");
        musicName = intent.getStringExtra("KEY_MUSIC_NAME");
        videoTagId = intent.getStringExtra("KEY_VIDEO_TAG_ID");
        // Registers this instance in RecordCache. onDestroy clears the registration, so the cache
        // does not keep a destroyed presenter.
        RecordCache.getInstance().setPreviewCache(this);
        mView.setLoading(false);
        initTransEffects();
    }

    public void loadAllImages() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2118, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The query runs in subscribe and the results are applied in onNext. The emitted empty
        // string carries no data; it only signals that imageList and imageFolderList are ready.
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (PatchProxy.proxy(new Object[]{emitter}, this, quickRedirect, false, 2133, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The slow media query runs outside the lock, so the main thread's reads in onNext
                // are not held up. Only the assignment and the grouping happen under the monitor.
                List<ImageItem> queriedImages = MediaLoader.queryImages(mView.getContext().getApplicationContext());
                synchronized (AlbumImagePresenter.this) {
                    imageList = queriedImages;
                    // buildImageFolderList reads imageList.get(0), so it runs only for a non-empty
                    // list.
                    if (!RecordUtils.isCollectionEmpty(imageList)) {
                        buildImageFolderList();
                    }
                }
                emitter.onNext("");
            }
        }, new SimpleObserver<String>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onNext(String value) {
                if (PatchProxy.proxy(new Object[]{value}, this, quickRedirect, false, 2134, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The view may detach while the query runs. This check stops showImages from
                // reaching a view that is no longer attached.
                if (!isViewAttached()) {
                    LogUtils.error("AlbumImagePresenter loadAllPic mView==null");
                    return;
                }

                // Uses the same monitor as the writer, so a reload finishing in the background
                // cannot swap imageList while it is being shown.
                synchronized (AlbumImagePresenter.this) {
                    if (RecordUtils.isCollectionNotEmpty(imageList)) {
                        mView.showImages(imageList, selectedImagePaths);
                    } else {
                        mView.showEmpty();;
                    }

                    // Albums are shown only when a grouping exists. Otherwise the view's album
                    // list is left unchanged.
                    if (RecordUtils.isCollectionNotEmpty(imageFolderList)) {
                        mView.showAlbums(imageFolderList);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any query failure ends in the empty state rather than a partial list.
                LogUtils.error("AlbumImagePresenter loadAllPic error: " + e);
                if (isViewAttached()) {
                    mView.showEmpty();
                }
            }
        });
    }

    /**
     * Empty input shows a toast and returns before the loading indicator appears. Otherwise the
     * indicator stays up until onVideoFileDone or onError hides it.
     */
    public void createSlideVideo(final List<ImageItem> imageItems) {
        if (PatchProxy.proxy(new Object[]{imageItems}, this, changeQuickRedirect, false, 2119, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        if (RecordUtils.isCollectionEmpty(imageItems)) {
            ToastUtils.show(R.string.record_album_create_slides_image_empty);
            return;
        }
        mView.showLoading(AppContext.getInstance().getString(R.string.record_record_create_slides), false);
        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                if (PatchProxy.proxy(new Object[]{emitter}, this, quickRedirect, false, 2135, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The slides directory is prepared before a new file is taken from RecordFiles, so
                // the renderer has a place to write. onVideoFileDone reads slidesVideoFile later.
                FileUtils.prepareDirectory(RecordFiles.getSlidesDir());
                slidesVideoFile = RecordFiles.getSlideFile();

                Log.i("AlbumImagePresenter", "subscribe");
                Log.i("AlbumImagePresenter", "mMusicPath：" + musicPath);
                Log.i("AlbumImagePresenter", "mSlidesVideoFile：" + slidesVideoFile.getAbsolutePath());

                emitter.onNext(0);
            }
        }, new SimpleObserver<Integer>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onNext(Integer value) {
                if (PatchProxy.proxy(new Object[]{value}, this, quickRedirect, false, 2136, new Class[]{Integer.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Skips rendering when the view is already gone by the time the background step
                // finishes.
                if (mView == null) {
                    return;
                }
                // Slides are built on the main thread from the imageItems captured at the call,
                // one per image, and copied into an array of the same length.
                VideoSdkShortVideo.SlideItem[] slideItemArray = buildSlideItems(imageItems).toArray(new VideoSdkShortVideo.SlideItem[imageItems.size()]);
                // Rendering is handed to the SDK with this presenter as the callback. The result
                // arrives in onVideoFileDone, not here, so the loading indicator is left showing.
                VideoSdkShortVideo.buildSlideVideoFile(slideItemArray, 720, 1280, musicPath, slidesVideoFile.getAbsolutePath(), AlbumImagePresenter.this, AppContext.getInstance());
            }


            @Override
            public void onError(Throwable e) {
                if (PatchProxy.proxy(new Object[]{e}, this, quickRedirect, false, 2137, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Hides the loading indicator so the screen is not stuck when directory or file
                // setup fails.
                if (isViewAttached()) {
                    mView.hideLoading();
                }
                ToastUtils.show(R.string.record_album_create_slides_error);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2120, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        RecordCache.getInstance().setPreviewCache(null);
        super.onDestroy();
    }


    /**
     * Runs on the main thread through EventBus; useEventBus returns true for this presenter.
     * Actions without data are ignored. Otherwise the data is cast to OnSelectImageChangeBean and
     * its image list goes to the view's preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(OnSelectImageChangeAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 2121, new Class[]{OnSelectImageChangeAction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (action == null || action.getData() == null) {
            return;
        }
        OnSelectImageChangeBean onSelectImageChangeBean = (OnSelectImageChangeBean) action.getData();
        List<ImageItem> imageItems = onSelectImageChangeBean.getImageItemList();
        mView.showPreview(imageItems);
    }

    @Override
    public PreviewImageBean apply(Integer i) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{i}, this, changeQuickRedirect, false, 2122, new Class[]{Integer.class}, PreviewImageBean.class);
        if (result.isSupported) {
            return (PreviewImageBean) result.result;
        }
        return mView.getPreviewImage();
    }

    /**
     * Called only under the presenter's monitor with a non-empty imageList. The added all-images
     * album holds the same list object, takes its first item as cover, and is inserted at index 0
     * so it heads the album list.
     */
    private void buildImageFolderList() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2123, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        imageFolderList = MediaLoader.groupItemsByFolder(imageList);
        AlbumFolder<ImageItem> imageItemAlbumFolder = new AlbumFolder<>();
        imageItemAlbumFolder.name = AppContext.getInstance().getString(R.string.record_album_all_pic);
        imageItemAlbumFolder.fileList = imageList;
        imageItemAlbumFolder.firstFileItem = imageList.get(0);
        imageItemAlbumFolder.isAllAlbum = true;

        imageFolderList.add(0, imageItemAlbumFolder);
        Log.i("AlbumImagePresenter", "mImageFolderList:" + imageFolderList);
    }

    @Override
    public void onStop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2124, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onStop();
        Log.i("AlbumImagePresenter", "onStop:");
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2125, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.i("AlbumImagePresenter", "onPause:");
    }

    /**
     * Reloads on every resume, so media added while the screen was away shows up. Each call starts
     * a new query.
     */
    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2126, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.i("AlbumImagePresenter", "onResume:");
        loadAllImages();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Replaces the selection rather than merging into it: the list is cleared first, so an empty
     * argument deselects everything. Only the paths are kept, and the next loadAllImages passes
     * them to showImages.
     */
    public void updateSelectedImagePaths(List<ImageItem> selectedImageItems) {
        if (PatchProxy.proxy(new Object[]{selectedImageItems}, this, changeQuickRedirect, false, 2127, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        selectedImagePaths.clear();
        if (RecordUtils.isCollectionNotEmpty(selectedImageItems)) {
            for (ImageItem imageItem : selectedImageItems) {
                selectedImagePaths.add(imageItem.path);
            }
        }
    }

    private void initTransEffects() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2128, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        transEffects = new ArrayList<>();
        for (VideoSdkShortVideo.TransEffect effect : VideoSdkShortVideo.TransEffect.values()) {
            transEffects.add(effect);
        }
    }

    /**
     * For example, 5 images give effectNum 2, so two different effects are picked once and each of
     * the 5 slides takes one of them. 3 images give a single effect that every slide shares.
     */
    private List<VideoSdkShortVideo.SlideItem> buildSlideItems(List<ImageItem> imageItems) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imageItems}, this, changeQuickRedirect, false, 2129, new Class[]{List.class}, List.class);
        if (result.isSupported) {
            return (List<VideoSdkShortVideo.SlideItem>) result.result;
        }
        List<VideoSdkShortVideo.SlideItem> slideItems = new ArrayList<>();
        // more than three images alternate between two transition effects
        int effectNum = 1;
        if (imageItems.size() > 3) {
            effectNum = 2;
        }
        // Effects are picked once per video, so every slide draws from the same one or two.
        List<VideoSdkShortVideo.TransEffect> effectList = pickTransEffects(effectNum);
        for (ImageItem imageItem : imageItems) {
            VideoSdkShortVideo.SlideItem slideItem = buildSlideItem(imageItems.size(), effectNum, imageItem, effectList);
            slideItems.add(slideItem);
        }
        return slideItems;
    }

    private List<VideoSdkShortVideo.TransEffect> pickTransEffects(int effectNum) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(effectNum)}, this, changeQuickRedirect, false, 2130, new Class[]{Integer.TYPE}, List.class);
        if (result.isSupported) {
            return (List<VideoSdkShortVideo.TransEffect>) result.result;
        }
        List<VideoSdkShortVideo.TransEffect> effectList = new ArrayList<>();
        // The index from randomInt is used directly against transEffects, so it has to fall within
        // that list's size.
        int i = RecordUtils.randomInt(transEffects.size());
        effectList.add(transEffects.get(i));
        if (effectNum == 2) {
            // the second effect must differ from the first
            int k = RecordUtils.randomInt(transEffects.size());
            while (k == i) {
                k = RecordUtils.randomInt(transEffects.size());
            }
            effectList.add(transEffects.get(k));
        }
        return effectList;
    }

    /**
     * Timing depends only on the total image count. One image shows for 14000 ms with a 1000 ms
     * transition, two images get 2000 ms and 500 ms each, and three or more get 1000 ms and 500 ms
     * each. For example, four images give four slides, each shown for 1000 ms with a 500 ms
     * transition.
     */
    private VideoSdkShortVideo.SlideItem buildSlideItem(int sumSize, int effectSize, ImageItem imageItem, List<VideoSdkShortVideo.TransEffect> effectList) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(sumSize), new Integer(effectSize), imageItem, effectList}, this, changeQuickRedirect, false, 2131, new Class[]{Integer.TYPE, Integer.TYPE, ImageItem.class, List.class}, VideoSdkShortVideo.SlideItem.class);
        if (result.isSupported) {
            return (VideoSdkShortVideo.SlideItem) result.result;
        }
        VideoSdkShortVideo.SlideItem slideItem = new VideoSdkShortVideo.SlideItem();
        slideItem.imgPath = imageItem.path;
        if (sumSize == 1) {
            slideItem.showTimeMs = 14000;
            slideItem.transTimeMs = 1000;
            LogUtils.debug("AlbumImagePresenter", new Object[]{"size 1"});
        } else if (sumSize == 2) {
            slideItem.showTimeMs = 2000;
            slideItem.transTimeMs = 500;
            LogUtils.debug("AlbumImagePresenter", new Object[]{"size 2"});
        } else {
            slideItem.showTimeMs = 1000;
            slideItem.transTimeMs = 500;
            LogUtils.debug("AlbumImagePresenter", new Object[]{"size other"});
        }
        // With one effect, every slide uses it. With two, randomInt(2) indexes the two-element
        // list separately for each slide, so neighbouring slides can share the same effect.
        if (effectSize == 1) {
            slideItem.transEffect = effectList.get(0);
        } else if (effectSize == 2) {
            slideItem.transEffect = effectList.get(RecordUtils.randomInt(2));
        }
        return slideItem;
    }

    @Override
    public void onVideoFileDone(final String filePath) {
        if (PatchProxy.proxy(new Object[]{filePath}, this, changeQuickRedirect, false, 2132, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        AppContext.getInstance().getMainHandler().post(new Runnable() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 2138, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mView == null) {
                    return;
                }
                mView.hideLoading();
                // When RecordFiles reports the output empty, the render counts as failed: an error
                // toast is shown and no navigation happens.
                if (RecordFiles.isEmptyFile(slidesVideoFile)) {
                    LogUtils.print(AppContext.getInstance().getString(R.string.record_slide_buildSlideVideoFile_fail));
                    ToastUtils.showText(mView.getContext().getString(R.string.record_album_create_slides_error));
                    return;
                }
                // Routes to the content editor with the rendered file's path, the music and tag
                // values read from the intent, and the view's save path and title under the topic
                // keys. The from-type value is passed unchanged.
                Navigator.getInstance().build("/record/contentEdit")
                        .withString("KEY_VIDEO_MIX_MUSIC_BG_PATH", slidesVideoFile.getAbsolutePath())
                        .withInt("KEY_FROM_TYPE", 1003)
                        .withString("KEY_MUSIC_PATH", musicPath)
                        .withString("KEY_MUSIC_COVER_URL", musicCoverUrl)
                        .withString("KEY_VIDEO_TAG_ID", videoTagId)
                        .withString("topicId", mView.getSavePath())
                        .withString("topicName", mView.getTitle())
                        .withString("KEY_MUSIC_ID", musicId)
                        .withString("KEY_MUSIC_NAME", musicName)
                        .navigation();
            }
        });
    }
}
