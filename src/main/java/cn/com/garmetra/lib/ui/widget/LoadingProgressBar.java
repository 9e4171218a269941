/*
 * Draws a pill-shaped progress bar: a grey rounded background, a pink rounded fill whose length
 * follows the fraction set by setCurrProgress, and slanted translucent white stripes across the
 * fill. When the size is not exact, onMeasure uses a quarter of the screen width and a 10dp
 * height. computeSize then rounds the width to whole half-height segments and stores the sizes
 * that drawBackground, drawProgress and drawDividers read during onDraw. Progress is a fraction:
 * values at or below 0 draw only the background, and values that run past the end are clamped to
 * the inner edge.
 */
package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.garmetra.lib.ui.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.view.SNView;

public class LoadingProgressBar extends SNView {
  public static ChangeQuickRedirect patchRedirect;
  private static final int DEFAULT_HEIGHT = DisplayUtils.dp2px(10.0F);
  /**
   * Computed once when the class loads, from the screen width at that moment.
   */
  private static final int DEFAULT_WIDTH = ScreenUtils.getScreenWidth() / 4;
  private static final int PADDING = DisplayUtils.dp2px(1.0F);
  /**
   * Filled by computeSize during measuring; the draw methods rely on these values, so drawing is
   * only meaningful after a measure pass.
   */
  private int measuredWidth, measuredHeight, innerWidth;
  private int barHeight, segmentWidth;

  private Paint fillPaint;
  private Paint dividerPaint;

  private Path dividerPath;

  private float progress;

  public LoadingProgressBar(Context context) {
    super(context);
    initPaints();
  }

  public LoadingProgressBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  private void initPaints() {
    if (PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1169, new Class[]{},
        void.class).isSupported) {
      return;
    }
    dividerPaint = new Paint();
    dividerPaint.setAntiAlias(true);
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setColor(getResources().getColor(R.color.transparent_white_40));

    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    if (PatchProxy.proxy(new Object[]{
        new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, patchRedirect,
        false, 1170,
        new Class[]{int.class, int.class}, void.class).isSupported) {
      return;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int w = View.MeasureSpec.getSize(widthMeasureSpec);
    final int h = View.MeasureSpec.getSize(heightMeasureSpec);
    // AT_MOST and UNSPECIFIED both fall back to the default size, so wrap_content yields a quarter
    // of the screen width even when the parent offers more room.
    computeSize(
        MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
            || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
            DEFAULT_WIDTH : w,
        MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
            || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ?
            DEFAULT_HEIGHT : h);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  private void computeSize(int w, int h) {
    measuredHeight = h;
    //减去两边的padding
    barHeight = measuredHeight - 2 * PADDING;
    //宽度有多个 d = h / 2 组成 为了防止右边的圆头折断,多加一个 圆头
    measuredWidth =
        ((w - PADDING * 2) / (barHeight / 2) + 1) * barHeight / 2 + 2 * PADDING;
    innerWidth = measuredWidth - 2 * PADDING;
    segmentWidth = barHeight / 2;
  }

  @Override
  public void onDraw(final Canvas canvas) {
    if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 1171,
        new Class[]{Canvas.class}, void.class).isSupported) {
      return;
    }
    super.onDraw(canvas);
    drawBackground(canvas);
    drawProgress(canvas);
  }

  private void drawProgress(Canvas canvas) {
    if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 1172,
        new Class[]{Canvas.class}, void.class).isSupported) {
      return;
    }
    // Nothing is filled at zero or negative progress, and the stripes are skipped too.
    if (progress <= 0) {
      return;
    }
    int leftPadding = PADDING;
    // Example: width 282, PADDING 3, progress 0.5 give endPosition 3 + 138 = 141. Progress 1.2
    // would give 334, which is clamped to 279.
    int endPosition = leftPadding + (int) ((measuredWidth - 2 * PADDING) * progress);
    if (endPosition > measuredWidth - PADDING) {
      endPosition = measuredWidth - PADDING;
    }
    // The right edge is one PADDING left of endPosition, so at full progress the fill ends PADDING
    // inside the background.
    RectF fillRect = new RectF(PADDING, PADDING, endPosition - PADDING,
        measuredHeight - PADDING);
    fillPaint.setColor(getResources().getColor(R.color.color_pink_1));
    canvas.drawRoundRect(fillRect, barHeight / 2, barHeight / 2, fillPaint);
    // Stripes are drawn after the fill so they sit on top of the pink.
    drawDividers(canvas, endPosition);
  }

  private void drawDividers(final Canvas canvas, int endPosition) {
    if (PatchProxy.proxy(new Object[]{canvas, new Integer(endPosition)}, this, patchRedirect,
        false, 1173,
        new Class[]{Canvas.class, int.class}, void.class).isSupported) {
      return;
    }
    int fillWidth = endPosition - PADDING;
    // Example: endPosition 141 gives a fill width of 138, so 138/12 = 11 segments. With fewer than
    // 3 segments no stripe is drawn.
    int count = fillWidth / segmentWidth;
    if (count < 3) {
      return;
    }
    float dx = 0.5f * segmentWidth;
    for (int i = 0; i < count; i++) {
      //分段线 除去两头
      if (i != 0 && i != count - 1) {
        int dxPosition = i * segmentWidth;
        dividerPath = new Path();
        dividerPath.moveTo(dxPosition, measuredHeight - PADDING);
        dividerPath.lineTo(dxPosition + dx, measuredHeight - PADDING);
        dividerPath.lineTo(dxPosition + 2 * dx, PADDING);
        dividerPath.lineTo(dxPosition + dx, PADDING);
        dividerPath.close();
        canvas.drawPath(dividerPath, dividerPaint);
      }
    }
  }

  private void drawBackground(final Canvas canvas) {
    if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 1174,
        new Class[]{Canvas.class}, void.class).isSupported) {
      return;
    }
    //背景
    RectF bgRect = new RectF(0, 0, measuredWidth, measuredHeight);
    fillPaint.setColor(getResources().getColor(R.color.color_grey_3));
    // A corner radius of half the height makes both ends fully round.
    canvas.drawRoundRect(bgRect, measuredHeight / 2, measuredHeight / 2, fillPaint);
  }

  public void setCurrProgress(float progress) {
    if (PatchProxy.proxy(new Object[]{new Float(progress)}, this, patchRedirect, false, 1175,
        new Class[]{float.class}, void.class).isSupported) {
      return;
    }
    // Stores the fraction and redraws; the measured sizes are not recomputed.
    this.progress = progress;
    invalidate();
  }
}
