/*
 * Static helpers for the recording flow: null-safe collection and map checks, pairwise matching
 * between two collections, numbering of image items, video thumbnails and watermarking through
 * VideoSdkShortVideo, bitmap decoding with downsampling and EXIF rotation, media scanning, and a
 * bitrate check against a configured minimum. Every method except mapRequestCodeToType, including
 * those in the anonymous listeners apart from the observer's onNext and onResult, first passes its
 * arguments and its own fixed id to PatchProxy.proxy with the shared quickRedirect; when the
 * result is supported, that result is returned and the method body is skipped. addWatermark does
 * its work on an IO thread through subscribeIoObserveMain and ends with scanMediaFile.
 * decodeSampledBitmap uses getExifRotation and then rotateBitmap, and isBitrateTooHigh builds on
 * getBitrate.
 */
package cn.com.garmetra.service.record.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;
import cn.com.garmetra.lib.base.configcenter.manager.CloudTransConfigManager;
import com.common.lib.rx.observer.SimpleObserver;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.sinavideo.VideoSdkShortVideo;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.bean.ImageItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RecordUtils {
    /**
     * Shared by all static methods here as the redirect argument to PatchProxy.proxy; each
     * anonymous listener declares its own field of the same name, which shadows this one inside
     * it.
     */
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Public and not final, so any code can change the log tag used by every log call in this
     * class.
     */
    public static String TAG = "RecordUtils";

    public static <T> boolean isCollectionEmpty(Collection<T> list) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{list}, null, quickRedirect, true,
                3818, new Class[]{Collection.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A null collection counts as empty, so callers can test a list without checking for null
        // first.
        return (list == null) || list.isEmpty();
    }

    public static <T> boolean isCollectionNotEmpty(Collection<T> list) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{list}, null, quickRedirect, true,
                3819, new Class[]{Collection.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Delegates to isCollectionEmpty, so null also reads as "not non-empty" here.
        return !isCollectionEmpty(list);
    }

    public static <T> boolean isMapNotEmpty(Map map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, null, quickRedirect, true,
                3820, new Class[]{Map.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // The type parameter T is not used; emptiness comes from isMapEmpty, where null counts as
        // empty.
        return !isMapEmpty(map);
    }

    public static <T> boolean isMapEmpty(Map map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, null, quickRedirect, true,
                3821, new Class[]{Map.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return (map == null) || map.isEmpty();
    }

    /**
     * The returned subscription is not kept, so the caller cannot dispose it; the observer is the
     * only way to receive the result.
     */
    public static <T> void subscribeIoObserveMain(ObservableOnSubscribe<T> s, Observer<T> observer) {
        if (PatchProxy.proxy(new Object[]{s, observer}, null, quickRedirect, true,
                3824, new Class[]{ObservableOnSubscribe.class, Observer.class}, Void.TYPE).isSupported) {
            return;
        }

        // The source's subscribe body runs on the RxJava IO scheduler, and every onNext or onError
        // reaches the observer on the Android main thread.
        Observable.create(s)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Removes from target every element that matches at least one element of source; source is
     * left unchanged. For example, with source [2, 3], target [1, 2, 3, 4] and an equality
     * matcher, target becomes [1, 4].
     */
    public static <U, T> void removeMatching(Collection<U> source, Collection<T> target, PairMatcher<U, T> matcher) {
        if (PatchProxy.proxy(new Object[]{source, target, matcher}, null, quickRedirect, true,
                3825, new Class[]{Collection.class, Collection.class, PairMatcher.class}, Void.TYPE).isSupported) {
            return;
        }

        // An empty or null source or target means there is nothing to remove, so the method
        // returns before touching the matcher.
        if (isCollectionEmpty(source)) {
            return;
        }
        if (isCollectionEmpty(target)) {
            return;
        }


        // The explicit iterator is needed because removing from target inside a for-each loop
        // would throw ConcurrentModificationException; target's iterator must support remove.
        for (Iterator<T> iterator = target.iterator(); iterator.hasNext(); ) {
            T next = iterator.next();
            for (U u : source) {
                if (matcher.matches(u, next)) {
                    // The break stops after the first match, so the target element is removed once
                    // even if several source elements match it.
                    iterator.remove();
                    break;
                }
            }
        }


    }

    /**
     * Decides whether a source element (first argument) pairs with a target element (second
     * argument).
     */
    public interface PairMatcher<U, T> {
        boolean matches(U u, T t);
    }

    /**
     * Adds the action run on each matched pair; its boolean result is ignored by
     * forEachPairAction.
     */
    public interface PairAction<U, T> extends PairMatcher<U, T> {
        boolean accept(U u, T t);
    }

    public static <U, T> void forEachPairAction(Collection<U> source, Collection<T> target, PairAction<U, T> matcher) {
        if (PatchProxy.proxy(new Object[]{source, target, matcher}, null, quickRedirect, true,
                3826, new Class[]{Collection.class, Collection.class, PairAction.class}, Void.TYPE).isSupported) {
            return;
        }

        if (isCollectionEmpty(source)) {
            return;
        }
        if (isCollectionEmpty(target)) {
            return;
        }


        // The outer loop goes over target and the inner over source, so accept sees pairs in
        // target order and, unlike removeMatching, runs for every match, not only the first.
        for (T t : target) {
            for (U next : source) {
                if (matcher.matches(next, t)) {
                    matcher.accept(next, t);
                }
            }
        }
    }


    /**
     * Numbers the non-null items from 1 in list order and writes the number to each item's index;
     * a list [a, null, b] gives a.index = 1 and b.index = 2.
     */
    public static void assignImageIndexes(List<ImageItem> list) {
        if (PatchProxy.proxy(new Object[]{list}, null, quickRedirect, true,
                3827, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        if (isCollectionEmpty(list)) {
            return;
        }

        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            ImageItem imageItem = list.get(i);
            if (imageItem == null) {
                continue;
            }
            // The pre-increment starts numbering at 1, and null entries are skipped without
            // consuming a number.
            imageItem.index = ++index;
        }
    }

    /**
     * Receives the thumbnail events that createVideoThumbs forwards from the video SDK; s and i
     * are passed on unchanged.
     */
    public interface ThumbsCallback {
        void onThumbCreated(String s, int i);

        void onCanceled();
    }


    /**
     * Generates thumbnails for the video at path into a new directory derived from finalFile, at
     * outputRate, either over startTime to finishTime or over the whole video. Both branches
     * forward SDK events to callback, which may be null.
     */
    public static void createVideoThumbs(boolean hasRange, boolean deleteOldFile, String path, File finalFile, double outputRate, ThumbsCallback callback, int startTime, int finishTime) {
        if (PatchProxy.proxy(new Object[]{new Byte(hasRange ? (byte) 1 : (byte) 0), new Byte(deleteOldFile ? (byte) 1 : (byte) 0), path, finalFile, new Double(outputRate), callback, new Integer(startTime), new Integer(finishTime)}, null, quickRedirect, true,
                3831, new Class[]{boolean.class, boolean.class, String.class, File.class, double.class, ThumbsCallback.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }

        // With deleteOldFile set, the file at finalFile is removed before the thumbnail directory
        // is created from it.
        if (deleteOldFile) {
            FileUtils.deleteFile(finalFile.getAbsolutePath());
        }
        File thumbsDir = RecordFiles.createTimestampDir(finalFile);

        LogUtils.d(TAG, "createVideoThumbs start");
        // Only when hasRange is true are startTime and finishTime passed to the SDK; otherwise
        // they are ignored.
        if (hasRange) {
            LogUtils.d(TAG, "startTime:" + startTime + " stopTime:" + finishTime);

            // The SDK reports each thumbnail through onThumbCreated and a cancel through
            // onCanceled; both are logged and forwarded to callback only when it is not null.
            VideoSdkShortVideo.createVideoThumbsFast(path, thumbsDir.getAbsolutePath(), outputRate, startTime, finishTime, new VideoSdkShortVideo.ThumbsListener() {
                public static ChangeQuickRedirect quickRedirect;

                @Override
                public void onThumbCreated(String s, int i) {
                    if (PatchProxy.proxy(new Object[]{s, new Integer(i)}, this, quickRedirect, false,
                            3842, new Class[]{String.class, int.class}, Void.TYPE).isSupported) {
                        return;
                    }

                    LogUtils.d(TAG, "s:" + s + " i:" + i);
                    if (callback != null) {
                        callback.onThumbCreated(s, i);
                    }
                }

                @Override
                public void onCanceled() {
                    if (PatchProxy.proxy(new Object[0], this, quickRedirect, false,
                            3843, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }

                    LogUtils.d(TAG, "onCanceled");
                    if (callback != null) {
                        callback.onCanceled();
                    }
                }
            });
        } else {
            // Same forwarding as the ranged branch, but without start and finish times.
            VideoSdkShortVideo.createVideoThumbsFast(path, thumbsDir.getAbsolutePath(), outputRate, new VideoSdkShortVideo.ThumbsListener() {
                public static ChangeQuickRedirect quickRedirect;

                @Override
                public void onThumbCreated(String s, int i) {
                    if (PatchProxy.proxy(new Object[]{s, new Integer(i)}, this, quickRedirect, false,
                            3844, new Class[]{String.class, int.class}, Void.TYPE).isSupported) {
                        return;
                    }

                    LogUtils.d(TAG, "s:" + s + " i:" + i);
                    if (callback != null) {
                        callback.onThumbCreated(s, i);
                    }
                }

                @Override
                public void onCanceled() {
                    if (PatchProxy.proxy(new Object[0], this, quickRedirect, false,
                            3845, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }

                    LogUtils.d(TAG, "onCanceled");
                    if (callback != null) {
                        callback.onCanceled();
                    }
                }
            });
        }
        // Logged as soon as createVideoThumbsFast returns.
        LogUtils.d(TAG, "createVideoThumbs end");
    }

    /**
     * Decodes the image at path, downsampled by a power of two when either side exceeds maxSize,
     * and then rotated to match its EXIF orientation. Returns null if decoding fails or an
     * exception is thrown.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSize) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path, new Integer(maxSize)}, null, quickRedirect, true,
                3832, new Class[]{String.class, int.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }

        int picNum = 1;
        Bitmap fitBitmap = null;
        try {

            File file = new File(path);
            if (file == null) return null;

            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the width and height without allocating pixels, so the
            // sample size can be chosen before the real decode.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            Log.i("decodeFile", "o.outHeight:" + o.outHeight + "  o.outWidth:" + o.outWidth);
            // 只有当图片宽或高超过 maxSize 时才按 2 的幂缩小采样
            if (o.outHeight > maxSize || o.outWidth > maxSize) {
                // The exponent is log base 0.5 of maxSize over the longer side, rounded. With
                // maxSize 1024 and a 4000 by 3000 image: 1024/4000 = 0.256, log ratio ≈ 1.97,
                // rounded to 2, so picNum = 4. A 1400-pixel side gives ≈ 0.45, rounded to 0, so
                // picNum stays 1.
                picNum = (int) Math.pow(2.0D,
                        (int) Math.round(Math.log(maxSize / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5D)));
            }
            Log.i("decodeFile", "scale:" + picNum);
            // 按采样率解码图片
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A fresh Options object is used so that inJustDecodeBounds is false and the second
            // pass decodes real pixels at 1/picNum of each dimension.
            opts.inSampleSize = picNum;
            fis = new FileInputStream(file);


            fitBitmap = BitmapFactory.decodeStream(fis, null, opts);

            fis.close();

            // Rotation is read separately from the file's EXIF data, because the decoded bitmap
            // does not apply it.
            int degree = getExifRotation(path);
            if ((fitBitmap != null) && (degree != 0)) {
                Bitmap rotateBitmap = rotateBitmap(fitBitmap, degree);
                if (rotateBitmap != null) {
                    // The unrotated bitmap is recycled only after a rotated copy exists; if
                    // rotation fails, the unrotated bitmap is returned instead.
                    fitBitmap.recycle();
                    return rotateBitmap;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            ex.printStackTrace();
        }
        return fitBitmap;
    }


    /**
     * Returns a new bitmap rotated by degree around its origin, or null when src is null or
     * creation throws; src itself is not changed or recycled.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{src, new Integer(degree)}, null, quickRedirect, true,
                3833, new Class[]{Bitmap.class, int.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }

        Bitmap dest = null;

        if (src != null) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // createBitmap sizes the result to the rotated bounds, so a 90 or 270 degree turn
                // swaps width and height; true enables filtering while transforming.
                dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            } catch (Exception e) {
                LogUtils.logException(e);
                e.printStackTrace();
            }
        }

        return dest;
    }

    /**
     * Maps the EXIF orientation of the file to a clockwise angle in degrees.
     */
    public static int getExifRotation(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, quickRedirect, true,
                3834, new Class[]{String.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }

        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL, which yields 0.
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; any other value, including mirrored
            // orientations, leaves rotation at 0, as does any exception.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotation = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotation = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotation = 270;
                    break;
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            e.printStackTrace();
        }
        return rotation;
    }


    /**
     * Writes a copy of the video at absolutePath with a logo image and the text msg and nickName
     * burned in, then registers the new file with the media scanner. Returns at once; the work
     * runs on an IO thread.
     */
    public static void addWatermark(String absolutePath, String msg, String nickName) {
        if (PatchProxy.proxy(new Object[]{absolutePath, msg, nickName}, null, quickRedirect, true,
                3835, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        // The output path is fixed before the background work starts, and the anonymous classes
        // capture it.
        final File finalFile = new File(RecordFiles.getFinalPublishFile(), FileUtils.createFileName(".mp4"));

        subscribeIoObserveMain(new ObservableOnSubscribe<String>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                if (PatchProxy.proxy(new Object[]{emitter}, this, quickRedirect, false,
                        3846, new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                    return;
                }

                // The font and logo are copied from assets into the font directory only when the
                // file there is missing or empty, so later calls reuse the copies.
                File font = new File(RecordFiles.getFontDir(), "longFontName.ttf");
                if (RecordFiles.isEmptyFile(font)) {
                    RecordFiles.copyAssetToFile(font, "watermark/Semibold.ttf");
                }

                File image = new File(RecordFiles.getFontDir(), "logoWaterMarkNew.png");
                if (RecordFiles.isEmptyFile(image)) {
                    RecordFiles.copyAssetToFile(image, "watermark/icon_watermark.png");
                }

                try {
                    VideoSdkShortVideo.rebuildVideoWithWatermarkOfText(absolutePath, image.getAbsolutePath(), font.getAbsolutePath()
                            , msg, nickName, finalFile.getAbsolutePath());

                    // An empty string is emitted only to report that the rebuild returned without
                    // throwing.
                    emitter.onNext("");
                } catch (Throwable e) {
                    e.printStackTrace();
                    // After onError the method does not return, so the empty-file check and the
                    // scan below still run.
                    emitter.onError(e);
                }


                // The scan runs only if the output file has content, whether or not the rebuild
                // reported an error.
                if (RecordFiles.isEmptyFile(finalFile)) {
                    Log.i(TAG, "finalFile empty");
                    return;
                }
                RecordUtils.scanMediaFile(finalFile.getAbsolutePath());
            }
        }, new SimpleObserver<String>() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onNext(String s) {
                // onResult has an empty body, so a successful rebuild has no visible effect beyond
                // the scan.
                onResult(s);
            }

            // Errors are only logged; nothing is passed back to the caller of addWatermark.
            @Override
            public void onError(Throwable e) {
                if (PatchProxy.proxy(new Object[]{e}, this, quickRedirect, false,
                        3847, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                    return;
                }

                Log.i(TAG, "rebuildVideoWithWatermarkOfText:error ");
            }

            public void onResult(String s) {

            }
        });

    }

    /**
     * Public and static, so any code can read the connection of the most recent scan.
     */
    public static MediaScannerConnection mediaScanner;

    private static void scanMediaFile(String path) {
        if (PatchProxy.proxy(new Object[]{path}, null, quickRedirect, true,
                3836, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }

        // Each scan keeps its own connection for its client callbacks, and the static field points
        // at the latest one. scanFile is issued only after onMediaScannerConnected. The connection
        // is disconnected once the scan completes, and the field is cleared if it still points at it.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        // The one-element array lets the anonymous client refer to the connection, which exists
        // only once this constructor returns.
        connection[0] = new MediaScannerConnection(AppContext.getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onMediaScannerConnected() {
                if (PatchProxy.proxy(new Object[0], this, quickRedirect, false,
                        3848, new Class[0], Void.TYPE).isSupported) {
                    return;
                }

                Log.i(TAG, "onMediaScannerConnected");
                // The file is scanned as a video, matching the .mp4 output of addWatermark.
                connection[0].scanFile(path, "video/*");
            }


            @Override
            public void onScanCompleted(String s, Uri uri) {
                if (PatchProxy.proxy(new Object[]{s, uri}, this, quickRedirect, false,
                        3849, new Class[]{String.class, Uri.class}, Void.TYPE).isSupported) {
                    return;
                }

                Log.i(TAG, "onScanCompleted");
                connection[0].disconnect();
                if (mediaScanner == connection[0]) {
                    mediaScanner = null;
                }
            }
        });
        // The field is set before connect so that a completion arriving after it can compare and
        // clear it.
        mediaScanner = connection[0];
        connection[0].connect();

    }

    /**
     * Returns a value from 0 up to bound minus 1; bound must be positive, or nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int bound) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(bound)}, null, quickRedirect, true,
                3837, new Class[]{int.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }

        // A new Random is created for each call.
        return new Random().nextInt(bound);
    }

    /**
     * Joins the tag ids of tags in list order, separated by commas without spaces; ids a, b, c
     * give "a,b,c". tags and its elements must not be null.
     */
    public static String joinTagIds(List<VideoTagBean> tags) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tags}, null, quickRedirect, true,
                3838, new Class[]{List.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        // An empty list gives an empty string.
        if (tags.size() <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            builder.append(tags.get(i).getTagId());
            // The comma is skipped after the last element, so there is no trailing separator.
            if (i != tags.size() - 1) {
                builder.append(',');
            }
        }
        return builder.toString();
    }

    /**
     * Reads the event parameters from the provider's proxy; a null provider yields a new, empty,
     * mutable map.
     */
    public static Map<String, Object> getEventParams(ProxyProvider provider) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{provider}, null, quickRedirect, true,
                3839, new Class[]{ProxyProvider.class}, Map.class);
        if (result.isSupported) {
            return (Map) result.result;
        }

        // For a non-null provider the map is returned as getParams returns it.
        return provider == null ? new HashMap<>() : provider.getProxy().getParams();
    }

    // 请求码映射为类型值，未知请求码为 0
    public static int mapRequestCodeToType(int requestCode) {
        // For example 1003 gives 1 and 1004 gives 3. This method has no PatchProxy check.
        switch (requestCode) {
            case 1003:
                return 1;
            case 1002:
                return 2;
            case 1004:
                return 3;
        }

        return 0;
    }

    /**
     * Estimates the video's average bitrate from its file size and duration, and returns 0 when
     * the path is empty, the duration is 0, or anything throws.
     */
    public static long getBitrate(String videoPath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{videoPath}, null, quickRedirect, true,
                3840, new Class[]{String.class}, Long.TYPE);
        if (result.isSupported) {
            return (Long) result.result;
        }

        if (RecordFiles.isEmptyPath(videoPath)) {
            return 0;
        }

        try {
            long duration = VideoSdkShortVideo.getVideoDuration(videoPath);
            // A zero duration is caught here so the division below cannot be by zero.
            if (duration == 0) {
                LogUtils.logError("VideoSdkShortVideo.getVideoDuration == 0");
                return 0;
            }
            File file = new File(videoPath);
            long fileSize = file.length();
            // Bytes times 8 gives bits, and times 1000 over the duration gives bits per second
            // when the duration is in milliseconds. For example, 5,000,000 bytes over 10,000 ms
            // gives 4,000,000. The integer division truncates.
            return fileSize * 8 * 1000 / duration;
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    /**
     * Compares the video's bitrate with the minimum bitrate from CloudTransConfigManager.
     */
    public static boolean isBitrateTooHigh(String videoPath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{videoPath}, null, quickRedirect, true,
                3841, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        long minBitrate = CloudTransConfigManager.getInstance().getMinVideoBitrate();
        long currBitrate = RecordUtils.getBitrate(videoPath);
        LogUtils.d(TAG, "minBitrate:" + minBitrate + " currBitrate:" + currBitrate);
        // Only a bitrate strictly above the minimum counts as too high. A failed estimate of 0
        // therefore returns false unless the configured minimum is negative.
        if (currBitrate <= minBitrate) {
            return false;
        }
        return true;
    }


}
