/*
 * Draws a row of dots, one per page of an attached ViewPager, plus a highlighted dot that slides
 * between them as the pager scrolls. setViewPager registers the internal listener, whose
 * onPageScrolled stores the page index and scroll fraction and invalidates the view. onDraw then
 * places the highlight from those two values. All three callbacks are also forwarded to the
 * optional listener given to setListener. onMeasure sizes the view from the dot count so the dots
 * fit exactly. Each proxied method first asks Robust's PatchProxy whether it handles the call and,
 * if so, skips its own body.
 */
package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.com.garmetra.lib.ui.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class EmojiIndicator extends View {
  public static ChangeQuickRedirect patchRedirect;
  /**
   * Starts at 5 px, but init always overwrites it with 4dp converted to pixels; dotSpacing gets
   * 5dp the same way.
   */
  private int dotRadius = 5;

  private int dotSpacing = 5;

  private Paint paint;

  private ViewPager viewPager;

  private int normalColor;

  private int selectedColor;

  private ViewPager.OnPageChangeListener pageChangeListener;

  /**
   * Index of the page at the left of the current scroll, as reported by onPageScrolled.
   */
  private int currentPosition;

  /**
   * Fraction, from 0 up to 1, scrolled from currentPosition toward the next page; it moves the
   * highlight between two dots.
   */
  private float positionOffset;

  private ViewPager.OnPageChangeListener internalPageListener = new ViewPager
      .OnPageChangeListener() {
    public static ChangeQuickRedirect patchRedirect;

    @Override
    public void onPageScrolled(int position, float positionOffset, int
        positionOffsetPixels) {
      // When PatchProxy reports isSupported, the method returns at once; the same guard opens
      // every proxied method in this class.
      if (PatchProxy.proxy(new Object[]{new
              Integer(position), new Float(positionOffset), new Integer(positionOffsetPixels)}, this,
          patchRedirect, false, 1156, new Class[]{int.class,
              float.class, int.class}, void.class).isSupported) {
        return;
      }
      currentPosition = position;
      EmojiIndicator.this.positionOffset = positionOffset;
      // Redraw so the highlight follows the finger during a drag, not only when a page settles.
      invalidate();
      // The external listener is optional, so each callback checks it for null before forwarding
      // the same arguments.
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, patchRedirect, false, 1157,
          new Class[]{int.class}, void.class).isSupported) {
        return;
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, patchRedirect, false, 1158,
          new Class[]{int.class}, void.class).isSupported) {
        return;
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }
  };

  public EmojiIndicator(Context context) {
    this(context, null);
  }

  public EmojiIndicator(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    if (PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1149, new Class[]{},
        void.class).isSupported) {
      return;
    }
    // Example: at a density of 2, 4dp becomes an 8 px radius and 5dp becomes 10 px spacing; the
    // cast to int truncates fractional pixels.
    dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
        .getDisplayMetrics());
    dotSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
        .getDisplayMetrics());
    paint = new Paint();
    paint.setAntiAlias(true);
    loadColors();
  }

  @SuppressWarnings("deprecation")
  private int resolveColor(int clrRes) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{
        new Integer(clrRes)}, this, patchRedirect, false, 1150, new Class[]{
        int.class}, int.class);
    if (proxyResult.isSupported) {
      return (int) proxyResult.result;
    }
    return getResources().getColor(clrRes);
  }

  private void loadColors() {
    if (PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1151, new Class[]{},
        void.class).isSupported) {
      return;
    }
    normalColor = resolveColor(R.color.line_2_day_normal);
    selectedColor = resolveColor(R.color.line_3_day_normal);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (PatchProxy.proxy(new Object[]{new
        Integer(widthMeasureSpec),
        new Integer(heightMeasureSpec)}, this, patchRedirect, false, 1152, new Class[]
        {int.class, int.class}, void.class).isSupported) {
      return;
    }
    int count = getCount();
    // The measure specs are ignored. Example: 3 dots with radius 8 and spacing 10 give 3*16 + 2*10
    // = 68 px wide and 16 px tall.
    int w = (dotRadius * 2 * count) + (dotSpacing * (count - 1));
    int h = dotRadius * 2;
    setMeasuredDimension(w, h);
  }

  public ViewPager.OnPageChangeListener getListener() {
    return pageChangeListener;
  }

  public void setListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  public void setViewPager(ViewPager pager) {
    if (PatchProxy.proxy(new Object[]{pager}, this, patchRedirect, false, 1153,
        new Class[]{ViewPager.class}, void.class).isSupported) {
      return;
    }
    this.viewPager = pager;
    this.viewPager.addOnPageChangeListener(internalPageListener);
  }

  private int getCount() {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false,
        1154, new Class[]{}, int.class);
    if (proxyResult.isSupported) {
      return (int) proxyResult.result;
    }
    // Reads the adapter on every call, so the count tracks adapter changes. Without a pager or
    // adapter it falls back to 3 dots.
    return viewPager != null && viewPager.getAdapter() != null ?
        viewPager.getAdapter().getCount() :
        3;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 1155,
        new Class[]{Canvas.class}, void.class).isSupported) {
      return;
    }
    // Distance between the centres of neighbouring dots.
    final int unit = dotSpacing + dotRadius * 2;
    for (int i = 0; i < getCount(); i++) {
      float cx = dotRadius + (unit * i);
      float cy = dotRadius;
      paint.setColor(normalColor);
      canvas.drawCircle(cx, cy, dotRadius, paint);
    }
    // Drawn after the plain dots so the highlight covers the dot beneath it.
    paint.setColor(selectedColor);
    // Example: unit 26, radius 8, position 1, offset 0.5 give cx = 8 + 13 + 26 = 47, halfway
    // between the second dot (34) and the third (60).
    float cx = dotRadius + (unit * positionOffset) + (unit * currentPosition);
    float cy = dotRadius;
    canvas.drawCircle(cx, cy, dotRadius, paint);
  }
}
