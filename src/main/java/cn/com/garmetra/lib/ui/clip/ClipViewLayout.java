/*
 * The picked image is decoded in two passes with power-of-two downsampling and EXIF rotation, then
 * placed by a single Matrix that drag, pinch zoom and cropping all share. Placement needs both a
 * bitmap and a measured frame, so whichever of setImageSrc and onSizeChanged comes last performs
 * it. Every drag or zoom step is followed by keepFrameCovered, which keeps the image over the
 * whole frame. Cropping inverts the matrix to find the frame in bitmap pixels and returns the
 * whole square, including its corners outside the drawn round window.
 */
package cn.com.garmetra.lib.ui.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.group.SNFrameLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪控件: shows the picked image under a square clip frame with a round window. The image
 * can be dragged with one finger and zoomed with two, but always covers the whole frame. clip()
 * cuts the part of the image under the frame.
 */
public class ClipViewLayout extends SNFrameLayout {
    private static final String TAG = "ClipViewLayout";
    /**
     * The clip frame keeps this distance to the left and right edges of the layout.
     */
    private static final int FRAME_MARGIN = DisplayUtils.dp2px(30.0F);
    /**
     * Relative to minScale: with minScale 0.75 the zoom may reach at most 3.0.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private ImageView imageView;
    private ClipFrameView frameView;

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; the only record of pan and zoom, read again by clip.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Square in view coordinates, set by updateFrameRect and read by the mask, the clamping and
     * clip.
     */
    private final RectF frameRect = new RectF();
    /**
     * Scale at which the image just covers the frame; it is the lower bound for zooming.
     */
    private float minScale = 1f;
    /**
     * False until initMatrix has run for the current bitmap, so touches and clip are ignored
     * before placement.
     */
    private boolean matrixReady;

    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * INVALID_POINTER_ID while no finger is dragging, such as during a two-finger zoom.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public ClipViewLayout(Context context) {
        super(context);
        init(context);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        // MATRIX scale type makes the ImageView draw with the matrix passed to setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        frameView = new ClipFrameView(context);
        // Added after the image, so the mask draws on top of it.
        addView(frameView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the focus point keeps the spot between the fingers still.
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Loads the image behind the uri, scaled down to about the layout's size, and places it so it
     * fills the clip frame. Each call starts over with the default placement.
     */
    public void setImageSrc(Uri uri) {
        // A null uri or a failed decode returns early and leaves the previous image and matrix as
        // they were.
        if (uri == null) {
            Log.i(TAG, "setImageSrc uri == null");
            return;
        }
        Bitmap decoded = decodeUri(uri);
        if (decoded == null) {
            Log.i(TAG, "setImageSrc decode failed: " + uri);
            return;
        }
        bitmap = decoded;
        imageView.setImageBitmap(bitmap);
        // Cleared so touches and clip are ignored until the new image is placed.
        matrixReady = false;
        // Before the first layout the size is zero; onSizeChanged places the image later.
        if (getWidth() > 0 && getHeight() > 0) {
            initMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame must be set first because initMatrix reads it.
        updateFrameRect(w, h);
        if (bitmap != null) {
            // A resize re-places the image, dropping any pan or zoom the user made.
            initMatrix();
        }
    }

    private void updateFrameRect(int w, int h) {
        // Example: w=1080, h=1920, margin 90px gives size min(900, 1740) = 900, so the frame is
        // 90..990 across and 510..1410 down.
        float size = Math.min(w - 2 * FRAME_MARGIN, h - 2 * FRAME_MARGIN);
        if (size <= 0) {
            // Fallback when the layout is narrower or shorter than the two margins.
            size = Math.min(w, h);
        }
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        frameRect.set(left, top, left + size, top + size);
        frameView.invalidate();
    }

    /**
     * Scales the image so its shorter side just covers the frame and centres it on the frame.
     */
    private void initMatrix() {
        if (bitmap == null || frameRect.isEmpty()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Example: a 900px frame over an 1800x1200 bitmap gives max(0.5, 0.75) = 0.75, so the
        // image becomes 1350x900 and the shorter side fills the frame.
        minScale = Math.max(frameRect.width() / bw, frameRect.height() / bh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // Continuing the example with frame centre (540, 960): translate by 540 - 675 = -135 and
        // 960 - 450 = 510.
        matrix.postTranslate(frameRect.centerX() - bw * minScale / 2f, frameRect.centerY() - bh * minScale / 2f);
        imageView.setImageMatrix(matrix);
        matrixReady = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a placed image, events go to the default handling.
        if (bitmap == null || !matrixReady) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event so it can follow all pointers, not just the dragging one.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Dragging is paused while two fingers zoom.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down takes over the drag from where it is.
                int upIndex = event.getActionIndex();
                // Only pointers 0 and 1 are considered: lifting index 0 hands the drag to index 1,
                // lifting any other hands it to index 0.
                int keepIndex = upIndex == 0 ? 1 : 0;
                if (keepIndex < event.getPointerCount()) {
                    activePointerId = event.getPointerId(keepIndex);
                    lastX = event.getX(keepIndex);
                    lastY = event.getY(keepIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are skipped while a pinch is running, so drag and zoom never move the
                // image at once.
                if (activePointerId != MotionEvent.INVALID_POINTER_ID && !scaleDetector.isInProgress()) {
                    // findPointerIndex returns -1 when that pointer is no longer in the event.
                    int index = event.findPointerIndex(activePointerId);
                    if (index >= 0) {
                        float x = event.getX(index);
                        float y = event.getY(index);
                        // postTranslate works in view coordinates, so the finger's movement maps
                        // one to one onto the image.
                        matrix.postTranslate(x - lastX, y - lastY);
                        keepFrameCovered();
                        imageView.setImageMatrix(matrix);
                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        // Scaling is always uniform and never rotated, so MSCALE_X equals the current zoom.
        float current = getCurrentScale();
        float target = current * factor;
        // Never smaller than the frame, never more than MAX_SCALE_TIMES the starting zoom.
        if (target < minScale) {
            // Example: minScale 0.75, current 2.8, factor 1.2 gives target 3.36 above 3.0, so
            // factor becomes 3.0 / 2.8, about 1.071.
            factor = minScale / current;
        } else if (target > minScale * MAX_SCALE_TIMES) {
            factor = minScale * MAX_SCALE_TIMES / current;
        }
        matrix.postScale(factor, factor, focusX, focusY);
        // Zooming out around an off-centre focus can open a gap inside the frame; this shifts the
        // image back.
        keepFrameCovered();
        imageView.setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so no edge of it lies inside the clip frame.
     */
    private void keepFrameCovered() {
        // Bitmap bounds mapped into view coordinates for comparison with the frame.
        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
        float dx = 0;
        float dy = 0;
        // The image is never smaller than the frame, so at most one edge per axis can be inside
        // it. Example: image left 120 and frame left 90 give dx = -30.
        if (imageRect.left > frameRect.left) {
            dx = frameRect.left - imageRect.left;
        } else if (imageRect.right < frameRect.right) {
            dx = frameRect.right - imageRect.right;
        }
        if (imageRect.top > frameRect.top) {
            dy = frameRect.top - imageRect.top;
        } else if (imageRect.bottom < frameRect.bottom) {
            dy = frameRect.bottom - imageRect.bottom;
        }
        if (dx != 0 || dy != 0) {
            matrix.postTranslate(dx, dy);
        }
    }

    /**
     * 裁剪: the image under the clip frame at the frame's on-screen size in pixels. Null while no
     * image is loaded or the layout has no size yet.
     */
    public Bitmap clip() {
        // The frame size is truncated to whole pixels.
        return clip((int) frameRect.width(), (int) frameRect.height());
    }

    /**
     * 裁剪: the image under the clip frame, scaled to width x height pixels.
     */
    public Bitmap clip(int width, int height) {
        // Non-positive output sizes also give null.
        if (bitmap == null || !matrixReady || frameRect.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Matrix inverse = new Matrix();
        // invert returns false when the matrix cannot be inverted; no crop is possible then.
        if (!matrix.invert(inverse)) {
            return null;
        }
        // The frame mapped back into bitmap pixels, then drawn onto the output bitmap.
        RectF source = new RectF(frameRect);
        // Continuing the placement example, the frame (90, 510, 990, 1410) maps back to bitmap
        // rectangle (300, 0, 1500, 1200), a 1200px square.
        inverse.mapRect(source);
        Matrix drawMatrix = new Matrix();
        // FILL stretches the source onto the output; for the square frame and a square output
        // there is no distortion.
        drawMatrix.setRectToRect(source, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // White shows wherever the bitmap has transparent pixels.
            canvas.drawColor(Color.WHITE);
            // FILTER_BITMAP_FLAG smooths the image while it is scaled to the output size.
            canvas.drawBitmap(bitmap, drawMatrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            return result;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "clip out of memory", e);
            return null;
        }
    }

    private Bitmap decodeUri(Uri uri) {
        // The longer screen side is the target size for the decoded image.
        int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            // Zero or negative bounds mean the stream could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Halves only while the result stays at least maxSize. Example: 4000x3000 with maxSize
            // 1920: 4000/2 = 2000 still fits, 4000/4 = 1000 does not, so sampleSize is 2 and about
            // 2000x1500 is decoded.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContext().getContentResolver().openInputStream(uri);
            // A fresh stream is needed because the bounds pass consumed the first one.
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            in = null;
            if (decoded == null) {
                return null;
            }
            // Rotation is read through a third stream.
            int degree = readRotation(uri);
            if (degree != 0) {
                Matrix rotate = new Matrix();
                rotate.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
                // createBitmap can hand back the same bitmap, which must not be recycled then.
                if (rotated != decoded) {
                    decoded.recycle();
                }
                decoded = rotated;
            }
            return decoded;
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e(TAG, "decodeUri failed: " + uri, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Camera photos are often stored sideways with the turn noted in EXIF; that turn is applied so
     * the user crops what they see in the gallery.
     */
    private int readRotation(Uri uri) {
        // The ExifInterface constructor that takes an InputStream needs API 24, so older devices
        // get no rotation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations are treated as no rotation.
                default:
                    return 0;
            }
        } catch (IOException | SecurityException e) {
            return 0;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Null is ignored and a close failure is only printed, so callers in finally blocks never
     * throw from here.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dims everything outside the round window of the clip frame and outlines the window.
     */
    private class ClipFrameView extends View {
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path windowPath = new Path();

        ClipFrameView(Context context) {
            super(context);
            // The clear xfermode needs an offscreen layer to punch the window out of the mask.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Partly transparent black dims the image outside the window.
            maskPaint.setColor(0xAA000000);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(DisplayUtils.dp2px(1.0F));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn until the layout has been measured.
            if (frameRect.isEmpty()) {
                return;
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            // The frame is square, so half its width is the radius of the inscribed circle.
            float radius = frameRect.width() / 2f;
            // CLEAR erases the mask inside the circle on the software layer, so the image shows
            // through undimmed.
            canvas.drawCircle(frameRect.centerX(), frameRect.centerY(), radius, clearPaint);
            windowPath.reset();
            windowPath.addCircle(frameRect.centerX(), frameRect.centerY(), radius, Path.Direction.CW);
            canvas.drawPath(windowPath, borderPaint);
        }
    }
}
