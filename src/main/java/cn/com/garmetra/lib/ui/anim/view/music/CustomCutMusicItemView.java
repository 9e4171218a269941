/*
 * Draws one screen-wide page of a fixed bar waveform in up to three layers: a base layer in the
 * unloaded color, a crop highlight in the crop color, and a playback highlight in the loaded
 * color. onMeasure builds three screen-wide bitmaps of the same bars, one per color. onDraw stacks
 * slices of them at the same x, so colored bars sit exactly over the base bars. The owner controls
 * what is shown through setDrawType, setCropStart, setCropRengeWidth and setSrcW, and each of
 * these requests a redraw. The crop and playback slices both begin at cropStart.
 */
package cn.com.garmetra.lib.ui.anim.view.music;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.view.SNView;

public class CustomCutMusicItemView extends SNView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;

    /**
     * Fraction of each bar slot that the bar fills; the rest of the slot is the gap. With 0.6 and
     * a 20 px slot, the bar is 12 px wide and the gap 8 px.
     */
    private float lineWidthPer = defaultLineWidthPer;//分割线占比
    private float lineX;
    private Paint linePaint;
    private float lineStrokeWidth;
    private float gapWidth;
    private Paint bitmapPaint;
    /**
     * Bars in unloadColor, drawn whole in both draw modes.
     */
    private Bitmap baseBitmap;
    /**
     * Bars in loadedColor; slices of it form the playback highlight.
     */
    private Bitmap srcBitmap;
    /**
     * Rebuilt from srcBitmap on every draw that shows playback.
     */
    private Bitmap animRangeBitmap;
    /**
     * Bars in cropColor; drawCropRange slices it on each draw.
     */
    private Bitmap cropRangeSource;
    private Bitmap cropRangeBitmap;


    private int loadedColor;
    private int unloadColor;
    private int cropColor;
    public static float defaultLineWidthPer = 0.6f;


    /**
     * Read only from the layout attribute and false by default; while false, drawCropRange draws
     * nothing even when a crop width is set.
     */
    private boolean showCropRange;
    /**
     * Each entry is one bar's height as a fraction of 95% of the view height, and the array length
     * sets how many bars share the width.
     */
    public static double[] waveRatios = new double[] { 0.4, 0.66, 1.00, 0.80, 0.64, 0.40, 0.80,
            0.64, 0.50, 0.40, 0.64, 0.40, 0.50, 0.64, 0.74, 1.00, 0.80, 0.64, 0.40, 0.80, 0.64,
            0.50, 0.40, 0.64, 0.40, 0.50, 0.64, 1.00, 0.80, 0.64, 0.40, 0.64, 0.40, 0.30, 0.40, 0.80,
            0.64, 0.50, 0.40, 0.50, 1.00, 0.64, 0.80, 0.40, 0.70, 0.64, 0.80, 0.64, 0.50, 0.40,
            0.50, };


    /**
     * The bitmaps are built at this screen width, not at the measured width.
     */
    private int viewWidth = ScreenUtils.getScreenWidth();
    /**
     * Width in pixels of the playback highlight, counted from cropStart; at 0, onDraw skips the
     * highlight.
     */
    int srcW = 0;
    // 控件的高度
    private int viewHeight;
    // 裁剪区域的宽度
    private int cropRangeWidth = 0;
    // 裁剪区域的起始横坐标
    private int cropStart = 0;
    // 0 绘制波形、裁剪区域（根据cropRangeWidth决定）和播放进度
    // 1 只绘制原始波形
    private int drawType = 1;


    public CustomCutMusicItemView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomCutMusicItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 938, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;

        // Resource colors are the defaults; the styled attributes below override them when
        // present.
        unloadColor = getResources().getColor(R.color.ui_music_play_unload);
        loadedColor = getResources().getColor(R.color.ui_music_play_load);
        cropColor = getResources().getColor(R.color.ui_music_play_crop);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCutMusicItemView, 0, 0);
            loadedColor = a.getColor(R.styleable.CustomCutMusicItemView_music_crop_loaded_color, loadedColor);
            unloadColor = a.getColor(R.styleable.CustomCutMusicItemView_music_crop_unload_color, unloadColor);
            cropColor = a.getColor(R.styleable.CustomCutMusicItemView_music_crop_range_color, cropColor);
            showCropRange = a.getBoolean(R.styleable.CustomCutMusicItemView_music_crop_isShowCropRange, false);
            lineWidthPer = a.getFloat(R.styleable.CustomCutMusicItemView_music_crop_line_width_per, defaultLineWidthPer);
            a.recycle();
        }

        bitmapPaint = new Paint();
        linePaint = new Paint();
        linePaint.setColor(unloadColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // linePaint starts in unloadColor, which the first createLineBitmap call in onMeasure
        // relies on. Round caps extend half a stroke past each end, so bar tops are rounded and
        // the bottom cap is cut off at the bitmap edge.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 939, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Wrap-content or unconstrained height falls back to 100 dp.
            viewHeight = DisplayUtils.dp2px(100f);
        } else {
            viewHeight = height;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = ScreenUtils.getScreenWidth();
        }
        setMeasuredDimension(width, viewHeight);

        // Each bar gets an equal slot of the screen width. For example, 51 ratios over 1020 px
        // give a 20 px step, a 12 px stroke and an 8 px gap at the default 0.6.
        int num = waveRatios.length;
        float step = viewWidth / (float)num;
        lineStrokeWidth = lineWidthPer * step;
        gapWidth = step * (1 - lineWidthPer);
        linePaint.setStrokeWidth(lineStrokeWidth);
        // Bitmaps are built only while one is missing, so later measure passes with another height
        // keep the first ones. The paint color changes between calls, and the order matters: base
        // uses the unloadColor from init, and the paint is left in cropColor afterward.
        if (viewWidth > 0 && (baseBitmap == null || srcBitmap == null)) {
            baseBitmap = createLineBitmap(viewWidth, viewHeight);

            linePaint.setColor(loadedColor);
            srcBitmap = createLineBitmap(viewWidth, viewHeight);

            linePaint.setColor(cropColor);
            cropRangeSource = createLineBitmap(viewWidth, viewHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 940, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // Layers are drawn base, then crop, then playback, so the playback slice covers the crop
        // slice where they overlap. A drawType other than 0 or 1 draws nothing here.
        super.onDraw(canvas);


        // 画底部的音频波形
        if (drawType == 0) {
            // 未裁剪的原始波形
            canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
            // 裁剪时可能存在的裁剪高亮框
            if (cropRangeWidth > 0) {
                drawCropRange(canvas);
            }
            // 播放进度的高亮
            if (srcW != 0) {
                drawAnimRange(canvas);
            }
        } else if (drawType == 1) {
            // 裁剪时未选中部分
            canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * 波形动画展示
     */
    private void drawAnimRange(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 941, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        if (srcBitmap == null) {
            return;
        }

        // 宽度不能小于等于0
        if (srcW <= 1) {
            // The clamped value is written back into srcW.
            srcW = 1;
        }
        // Caps the slice at the bitmap's right edge: with width 1080, cropStart 1000 and srcW 200,
        // srcW becomes 80. cropStart must stay below the bitmap width, or the slice width is zero
        // or negative and Bitmap.createBitmap throws.
        if (srcW >= srcBitmap.getWidth() - cropStart) {
            srcW = srcBitmap.getWidth() - cropStart;
        }

        LogUtils.d("CustomCutMusicItemView", "drawAnimRangeBitmap mCropStart:" + cropStart + " srcW:" + srcW);
        // Drawing the slice at x = cropStart lines its bars up with the same bars of baseBitmap.
        animRangeBitmap = Bitmap.createBitmap(srcBitmap, cropStart, 0, srcW, srcBitmap.getHeight());
        canvas.drawBitmap(animRangeBitmap, cropStart, 0, bitmapPaint);
    }

    /**
     * 绘制裁剪区域
     */
    private void drawCropRange(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 942, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!showCropRange) {
            return;
        }

        if (cropRangeSource == null) {
            return;
        }
        // 裁剪宽度不能小于等于0
        if (cropRangeWidth <= 1) {
            cropRangeWidth = 1;
        }
        // Same clamping as the playback slice, and the clamped width is also kept in the field.
        if (cropRangeWidth >= cropRangeSource.getWidth() - cropStart) {
            cropRangeWidth = cropRangeSource.getWidth() - cropStart;
        }
        LogUtils.d("CustomCutMusicItemView", "drawCropRangeBitmap mCropStart:" + cropStart + " mCropRengeWidth:" + cropRangeWidth);
        cropRangeBitmap = Bitmap.createBitmap(cropRangeSource, cropStart, 0, cropRangeWidth, cropRangeSource.getHeight());
        if (cropRangeBitmap != null) {
            canvas.drawBitmap(cropRangeBitmap, cropStart, 0, bitmapPaint);
        }
    }

    /**
     * 生成波形Bitmap
     */
    private Bitmap createLineBitmap(int _width, int _height) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(_width), new Integer(_height)}, this, changeQuickRedirect, false, 943, new Class[]{Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // Paints every bar with whatever color linePaint currently has, so the caller sets the
        // color first. ARGB_4444 keeps an alpha channel, so the gaps of a new bitmap stay
        // transparent when layers are stacked.
        Bitmap bmp = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_4444);
        Canvas cas = new Canvas(bmp);

        int num = waveRatios.length;
        for (int i = 0; i < num; i++) {

            // Bar i is centred at stroke/2 + i × (stroke + gap). With stroke 12 and gap 8, bar 0
            // sits at x 6 and bar 1 at x 26, so bars repeat every 20 px.
            lineX = i * gapWidth + (i+1) * lineStrokeWidth;
            // Heights are measured up from the bottom edge: in a 300 px view, ratio 0.4 gives a
            // 114 px bar from y 186 to 300.
            float tempHeight = (float)(_height * (0.95) * (waveRatios[i % waveRatios.length]));
            float startY = _height - tempHeight;// 从底部开始作为y坐标起点即下坐标
            float endY = _height;
            // 绘制区域1，线条起点坐标
            float startX = lineX - lineStrokeWidth / 2;
            float stopX = lineX - lineStrokeWidth / 2;
            cas.drawLine(startX, startY, stopX, endY, linePaint);
        }

        return bmp;
    }



    /**
     * 设置音频波形起始区域
     */
    public void setCropRengeWidth(int rangeWidth) {
        if (PatchProxy.proxy(new Object[]{new Integer(rangeWidth)}, this, changeQuickRedirect, false, 944, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Width in px from cropStart; it is drawn only when drawType is 0, the width is above 0
        // and showCropRange is set.
        cropRangeWidth = rangeWidth;
        invalidate();
    }

    /**
     * 设置绘制模式
     *
     * @param drawMode 0 绘制波形、裁剪区域和播放进度
     *                 1 只绘制原始波形
     */
    public void setDrawType(int drawMode) {
        if (PatchProxy.proxy(new Object[]{new Integer(drawMode)}, this, changeQuickRedirect, false, 945, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        drawType = drawMode;
        invalidate();
    }

    /**
     * 设置裁剪开始的横坐标
     */
    public void setCropStart(int cropStart) {
        if (PatchProxy.proxy(new Object[]{new Integer(cropStart)}, this, changeQuickRedirect, false, 946, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Start x shared by the crop and playback slices, in this view's own pixels.
        this.cropStart = cropStart;
        invalidate();
    }

    /**
     * 设置动画播放区宽度
     */
    public void setSrcW(int srcW) {
        if (PatchProxy.proxy(new Object[]{new Integer(srcW)}, this, changeQuickRedirect, false, 947, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.srcW = srcW;
        invalidate();
    }
    /**
     * Stores the width without a redraw; it shows on the next redraw, such as the one setDrawType
     * requests.
     */
    public void setSrcW_NOInvalidate(int srcW) {
        this.srcW = srcW;
    }

}
