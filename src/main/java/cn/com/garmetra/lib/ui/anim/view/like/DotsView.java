/*
 * Draws a burst of coloured dots whose position, size, colour and opacity all follow one progress
 * value from 0 to 1. Setting progress, directly or through the dotsProgress property, recomputes
 * the orbits, radii, paint colours and alpha, then asks for a redraw; onDraw only reads those
 * cached fields. The size limits come from onSizeChanged, so progress set before the first size
 * change is computed against zero limits. Two rings of seven dots are drawn: an outer ring of big
 * dots and an inner ring of small dots turned slightly back, both sharing four paints.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Property;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.widgets.base.view.SNView;

public class DotsView extends SNView {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Seven dots spaced 51 degrees apart cover 357 degrees, so each ring closes almost evenly.
     */
    private static final int DOTS_COUNT = 7;
    private static final int OUTER_DOTS_POSITION_ANGLE = 51;

    /**
     * Exposes progress as a Float property so a property animation can read it with
     * getmCurrentProgress and write it with setmCurrentProgress, which also triggers the redraw.
     */
    public static final Property<DotsView, Float> dotsProgress = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public Float get(DotsView object) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{object}, this, patchRedirect, false, 890, new Class[]{DotsView.class}, Float.class);
            if (proxyResult.isSupported) {
                return (Float) proxyResult.result;
            }
            return object.getmCurrentProgress();
        }

        @Override
        public void set(DotsView object, Float value) {
            if (PatchProxy.proxy(new Object[]{object, value}, this, patchRedirect, false, 891, new Class[]{DotsView.class, Float.class}, Void.TYPE).isSupported) {
                return;
            }
            object.setmCurrentProgress(value);
        }
    };

    private int centerX;
    private int centerY;
    private float maxBigOrbit;
    private float maxSmallOrbit;
    private float baseDotRadius;

    /**
     * The paints blend around the cycle one, two, three, four, back to one; setColors replaces
     * these colours.
     */
    private int colorOne = 0xFFFFC107;
    private int colorTwo = 0xFFFF9800;
    private int colorThree = 0xFFFF5722;
    private int colorFour = 0xFFF44336;

    /**
     * A value of 0 means no override; onMeasure applies the forced size only when both values are
     * nonzero.
     */
    private int forcedWidth = 0;
    private int forcedHeight = 0;

    /**
     * Dots choose a paint by index modulo four, so with seven dots per ring some paints are used
     * twice in each ring.
     */
    private final Paint[] dotPaints = new Paint[4];

    /**
     * These fields hold the drawing state derived from progress; every progress change rewrites
     * them and onDraw reads them.
     */
    private float mCurrentProgress = 0;
    private float bigOrbit = 0;
    private float bigDotRadius = 0;
    private float smallDotRadius = 0;
    private float smallOrbit = 0;

    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public DotsView(Context context) {
        super(context);
        initPaints();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 877, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        for (int i = 0; i < dotPaints.length; i++) {
            dotPaints[i] = new Paint();
            dotPaints[i].setStyle(Paint.Style.FILL);
            dotPaints[i].setAntiAlias(true);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (PatchProxy.proxy(new Object[]{w, h, oldw, oldh}, this, patchRedirect, false, 878, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        baseDotRadius = 5f;
        // The orbits are sized from the width alone, leaving a margin of twice the base radius at
        // the edge. For w = 100, centerX is 50, maxBigOrbit is 50 - 10 = 40, and maxSmallOrbit is
        // 32.
        maxBigOrbit = centerX - 2 * baseDotRadius;
        maxSmallOrbit = 0.8f * maxBigOrbit;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 879, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // The big dots are drawn first, so the small ring paints over them where the two overlap.
        drawBigDots(canvas);
        drawSmallDots(canvas);
    }

    private void drawBigDots(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 880, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        for (int i = 0; i < DOTS_COUNT; i++) {
            int cX =
                    (int) (centerX + bigOrbit * Math.cos(i * OUTER_DOTS_POSITION_ANGLE * Math.PI / 180));
            int cY =
                    (int) (centerY + bigOrbit * Math.sin(i * OUTER_DOTS_POSITION_ANGLE * Math.PI / 180));
            // Dot i uses paint i % 4, so for i from 0 to 6 the paints are 0, 1, 2, 3, 0, 1, 2.
            canvas.drawCircle(cX, cY, bigDotRadius, dotPaints[i % dotPaints.length]);
        }
    }

    private void drawSmallDots(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 881, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // small dots are rotated back by 10 degrees and use the next paint in the cycle
        for (int i = 0; i < DOTS_COUNT; i++) {
            // Small dot i sits at 51·i − 10 degrees; for example, dot 1 sits at 41 degrees instead
            // of 51.
            int cX = (int) (centerX
                    + smallOrbit * Math.cos((i * OUTER_DOTS_POSITION_ANGLE - 10) * Math.PI / 180));
            int cY = (int) (centerY
                    + smallOrbit * Math.sin((i * OUTER_DOTS_POSITION_ANGLE - 10) * Math.PI / 180));
            canvas.drawCircle(cX, cY, smallDotRadius, dotPaints[(i + 1) % dotPaints.length]);
        }
    }

    public void setmCurrentProgress(float mCurrentProgress) {
        if (PatchProxy.proxy(new Object[]{new Float(mCurrentProgress)}, this, patchRedirect, false, 882, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.mCurrentProgress = mCurrentProgress;

        // The order matters at the end: Paint.setColor also replaces the paint's alpha, so
        // updateAlpha must run after updateColors or the fade would be lost. postInvalidate lets
        // this method be called off the UI thread.
        updateSmallDots();
        updateBigDots();
        updateColors();
        updateAlpha();

        postInvalidate();
    }

    public float getmCurrentProgress() {
        return mCurrentProgress;
    }

    private void updateSmallDots() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 883, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The small orbit grows from 0 to 0.3 and then holds at maxSmallOrbit.
        if (mCurrentProgress < 0.3f) {
            smallOrbit = (float) LikeAnimUtils.mapRange(mCurrentProgress, 0, 0.3f, 0, maxSmallOrbit);
        } else {
            smallOrbit = maxSmallOrbit;
        }

        // The radius has four phases: hidden at exactly 0, full base size below 0.2, shrinking
        // toward 30% of the base until 0.5, then heading to 0 at 1. With a base of 5 and progress
        // 0.35, the third branch maps between 5 and 1.5.
        if (mCurrentProgress == 0) {
            smallDotRadius = 0;
        } else if (mCurrentProgress < 0.2) {
            smallDotRadius = baseDotRadius;
        } else if (mCurrentProgress < 0.5) {
            smallDotRadius =
                    (float) LikeAnimUtils.mapRange(mCurrentProgress, 0.2f, 0.5f, baseDotRadius, 0.3 * baseDotRadius);
        } else {
            smallDotRadius =
                    (float) LikeAnimUtils.mapRange(mCurrentProgress, 0.5f, 1f, baseDotRadius * 0.3f, 0);
        }
    }

    private void updateBigDots() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 884, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The big ring reaches 80% of maxBigOrbit by 0.3, then grows more slowly to the full orbit
        // at 1.
        if (mCurrentProgress < 0.3f) {
            bigOrbit =
                    (float) LikeAnimUtils.mapRange(mCurrentProgress, 0, 0.3f, 0, maxBigOrbit * 0.8f);
        } else {
            bigOrbit = (float) LikeAnimUtils.mapRange(mCurrentProgress, 0.3f, 1f, 0.8f * maxBigOrbit, maxBigOrbit);
        }

        // Big dots keep their full size until 0.7, well after the small dots have started
        // shrinking at 0.2, and only then shrink toward 0.
        if (mCurrentProgress == 0) {
            bigDotRadius = 0;
        } else if (mCurrentProgress < 0.7) {
            bigDotRadius = baseDotRadius;
        } else {
            bigDotRadius = (float) LikeAnimUtils.mapRange(mCurrentProgress, 0.7f, 1f, baseDotRadius, 0f);
        }
    }

    private void updateColors() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 885, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Each paint moves two steps around the colour cycle. In the first half, paint 0 blends
        // from one to two; in the second half, from two to three; the other paints follow, each
        // shifted by one colour. The second half starts each paint at the colour the first half
        // was heading for.
        if (mCurrentProgress < 0.5f) {
            float colorProgress = (float) LikeAnimUtils.mapRange(mCurrentProgress, 0, 0.5f, 0, 1);
            dotPaints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorOne, colorTwo));
            dotPaints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, colorTwo, colorThree));
            dotPaints[2].setColor(
                    (Integer) argbEvaluator.evaluate(colorProgress, colorThree, colorFour));
            dotPaints[3].setColor(
                    (Integer) argbEvaluator.evaluate(colorProgress, colorFour, colorOne));
        } else {
            float colorProgress = (float) LikeAnimUtils.mapRange(mCurrentProgress, 0.5f, 1f, 0, 1);
            dotPaints[0].setColor(
                    (Integer) argbEvaluator.evaluate(colorProgress, colorTwo, colorThree));
            dotPaints[1].setColor(
                    (Integer) argbEvaluator.evaluate(colorProgress, colorThree, colorFour));
            dotPaints[2].setColor(
                    (Integer) argbEvaluator.evaluate(colorProgress, colorFour, colorOne));
            dotPaints[3].setColor(
                    (Integer) argbEvaluator.evaluate(colorProgress, colorOne, colorTwo));
        }
    }

    public void setColors(@ColorInt int colorOne, @ColorInt int colorTwo) {
        if (PatchProxy.proxy(new Object[]{new Integer(colorOne), new Integer(colorTwo)}, this, patchRedirect, false, 886, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Colours three and four copy one and two, so the cycle alternates between the two given
        // colours. The paints pick up these colours only on the next progress update; invalidate
        // alone redraws with the current paints.
        this.colorOne = colorOne;
        this.colorTwo = colorTwo;
        this.colorThree = colorOne;
        this.colorFour = colorTwo;
        invalidate();
    }

    private void updateAlpha() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 887, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Progress below 0.6 is clamped to 0.6, so the dots stay at the start of the 255-to-0
        // alpha range until then and fade out between 0.6 and 1.
        float alphaProgress =
                (float) LikeAnimUtils.clamp(mCurrentProgress, 0.6f, 1f);
        int alpha = (int) LikeAnimUtils.mapRange(alphaProgress, 0.6f, 1f, 255, 0);

        dotPaints[0].setAlpha(alpha);
        dotPaints[1].setAlpha(alpha);
        dotPaints[2].setAlpha(alpha);
        dotPaints[3].setAlpha(alpha);
    }

    public void setForcedSize(int forcedWidth, int forcedHeight) {
        if (PatchProxy.proxy(new Object[]{new Integer(forcedWidth), new Integer(forcedHeight)}, this, patchRedirect, false, 888, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.forcedWidth = forcedWidth;
        this.forcedHeight = forcedHeight;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, patchRedirect, false, 889, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // super.onMeasure runs first so a measured size is always set; the forced size replaces it
        // only when both forced dimensions are nonzero.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (forcedWidth != 0 && forcedHeight != 0) {
            setMeasuredDimension(forcedWidth, forcedHeight);
        }
    }
}
