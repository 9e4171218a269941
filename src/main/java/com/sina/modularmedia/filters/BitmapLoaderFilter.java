/*
 * Produces one bitmap frame for each image request it pulls from a RequestSource. produce asks the
 * source for the next request, decodes the file downscaled so its longer side fits the texture
 * limit, and wraps the bitmap in a VideoData with its EXIF rotation and the request's times.
 * addStateListener must supply the source first, since only it moves the filter from Init to
 * Ready. onPrepare must run before produce, because it sets the maxTextureSize that
 * computeSampleSize reads. A null request makes produce return null.
 */
package com.sina.modularmedia.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.editor.transition.QueuedFilter;
import com.sina.modularmedia.gles.TextureEngine;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;

public class BitmapLoaderFilter extends QueuedFilter {
    private RequestSource requestSource;
    private int maxTextureSize;

    public BitmapLoaderFilter() {
        super(MediaFormat.ANDROID_BITMAP);
    }

    private Bitmap decodeSampled(String imagePath) {
        File file = new File(imagePath);
        Assert.assertTrue(file.exists());

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, so
        // computeSampleSize can work from the full-size dimensions.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    private int computeSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int size = Math.max(width, height);
        int sampleSize = 1;
        // Halves until the longer side fits the limit, e.g. 6000 px against 2560: 6000 gives 2,
        // 3000 gives 4, then 1500 fits, so inSampleSize is 4.
        while (maxTextureSize < size) {
            sampleSize *= 2; // must be power of 2
            size /= 2;
        }
        Log.d("ImageLoader", "inSampleSize = " + sampleSize);
        return sampleSize;
    }

    public void addStateListener(RequestSource source) {
        // Only the first call made while in Init takes effect; later calls leave the source
        // unchanged.
        if (getState() == State.Init) {
            requestSource = source;
            setState(State.Ready);
        }
    }

    @Override
    protected void onPrepare() {
        maxTextureSize = TextureEngine.getMaxTextureSize();
        // The limit is capped at 2560 even when the GPU reports a larger maximum.
        maxTextureSize = Math.min(2560, maxTextureSize);
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected MediaData produce() {
        Assert.assertTrue(requestSource != null);
        ImageRequest request = requestSource.getRequest();
        if (request == null) {
            return null;
        }

        Bitmap bitmap = decodeSampled(request.path);
        VideoData videoData = new VideoData();
        videoData.setFormat(MediaFormat.ANDROID_BITMAP);
        videoData.setBitmap(bitmap);
        videoData.setRotation(readRotation(request.path));
        videoData.setTimestampUs(request.startTimeUs);
        videoData.setDurationUs(request.endTimeUs);
        return videoData;
    }

    private int readRotation(String imagePath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing orientation tag defaults to normal and yields 0; flip and transpose
            // orientations also fall through to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.i("ImageLoader", "readImageRotation: orientation = " + orientation);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        }
        catch (IOException e) {
            // A file whose EXIF can't be read gets rotation 0 instead of failing the frame.
            e.printStackTrace();
        }
        return rotation;
    }

    public interface RequestSource {
        public ImageRequest getRequest();
    }

    public static class ImageRequest {
        public String path;
        public long startTimeUs;
        public long endTimeUs;
    }
}
