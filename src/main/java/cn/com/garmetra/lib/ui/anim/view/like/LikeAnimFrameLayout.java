/*
 * Turns touches on a container into single-click, double-click and long-press callbacks, and shows
 * a tilted heart image that pops and floats away at each double-tap point. onTouchEvent timestamps
 * every press and uses the shared lastClickTime and singleClickPending fields to tell single
 * clicks from double-taps. Two posted Runnables deliver the delayed single-click and long-press
 * results. showLikeAt adds a temporary ImageView sized from the icon chosen by setLikeConfig,
 * chains a short pop animation into a fly-away animation, and removes the view at the end. A
 * vertical gradient is also painted behind the children.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.garmetra.lib.ui.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.widgets.base.group.SNFrameLayout;

import java.util.Random;

public class LikeAnimFrameLayout extends SNFrameLayout {
    /**
     * Each method below first passes its arguments to PatchProxy with this field; when the result
     * reports isSupported, the method returns that result, or nothing, and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 927, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onDraw(canvas);

        // A ViewGroup's onDraw runs before its children are drawn, so this gradient sits under
        // them; it fills the whole view, but the gradient's length is the display height rather
        // than the view height.
        paint.setShader(overlayGradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    private Paint paint = new Paint();
    private LinearGradient overlayGradient;

    private float touchDownX;
    private float touchDownY;

    /**
     * Time of the last ACTION_DOWN in ms; starting at 0 puts the first press far outside the 350
     * ms double-tap window.
     */
    private long lastClickTime = 0;
    /**
     * True while the current press may still end as a single click; cleared by a double-tap press
     * or by the long-press runnable, and read when the delayed single-click runnable fires.
     */
    private boolean singleClickPending = true;
    /**
     * When false, double-taps show no heart and fire no callback, and long presses are not
     * reported; single clicks are still delivered.
     */
    private boolean likeEnabled = true;
    private OnLikeAnimListener listener;

    private int iconResId;

    /**
     * Icon size in pixels taken from the decoded bitmap and used as the heart view's layout size;
     * stays 0 if no icon ever decodes.
     */
    private int iconHeight;
    private int iconWidth;

    public LikeAnimFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public LikeAnimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LikeAnimFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 920, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Lets each heart draw outside its own bounds as it grows to twice its size and rises 150
        // px.
        setClipChildren(false);

        // Sets iconWidth and iconHeight before any tap, so showLikeAt never builds its layout
        // params before a size is known.
        setLikeConfig(R.drawable.icon_ui_heart_on_big);
        // Without this a FrameLayout skips onDraw, and the overlay would never be painted.
        setWillNotDraw(false);

        // Colour stops: a dark tint at the top fades out by 20% of the screen height, stays clear
        // until 50%, then darkens towards the bottom; CLAMP keeps the end colours beyond that
        // range.
        overlayGradient = new LinearGradient(
                0, 0, 0, context.getResources().getDisplayMetrics().heightPixels,
                new int[]{context.getResources().getColor(R.color.color_black_08_30a),
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        context.getResources().getColor(R.color.color_black_40a),
                },
                new float[]{0f, 0.2f, 0.5f, 1f},
                Shader.TileMode.CLAMP
        );


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 921, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            Log.i("LikeAnimFrameLayout", "MotionEvent.ACTION_DOWN:");

            // Example: down at 0 ms and up at 80 ms posts a single click for 430 ms; a second down
            // at 200 ms is within 350 ms, so singleClickPending turns false and the queued single
            // click does nothing when it runs.
            final boolean isDoClick = System.currentTimeMillis() - lastClickTime < 350;
            if (isDoClick) {
                singleClickPending = false;
                // With likes disabled a double-tap is swallowed: no heart, no double click, and no
                // single click either, because the flag above is already cleared.
                if (likeEnabled) {
                    showLikeAt(event.getX(), event.getY());
                    Log.i("LikeAnimFrameLayout", "doubleClick:");
                    if (listener != null) {
                        listener.onDoubleClick();
                    }
                }
            } else {
                singleClickPending = true;
            }
            Log.i("LikeAnimFrameLayout", "isDoClick:" + singleClickPending);
            // Updated on every press, so a third quick tap also counts as a double-tap and shows
            // another heart.
            lastClickTime = System.currentTimeMillis();

            // Every press, including the second press of a double-tap, schedules a long press 500
            // ms out; it fires only if no up, cancel or large move comes first.
            Log.i("LikeAnimFrameLayout", "ACTION_DOWN:postDelayed mLongClickRunable");
            //长按事件的检测
            this.postDelayed(longClickRunnable, 500);
            // Returning true claims the gesture so this view receives the following move and up
            // events.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i("LikeAnimFrameLayout", "ACTION_UP:removeCallbacks mLongClickRunable");
            // Releasing before 500 ms cancels the pending long press.
            removeCallbacks(longClickRunnable);
            // The single click waits 350 ms after release, leaving time for a second press to
            // clear singleClickPending and turn the gesture into a double-tap.
            if (singleClickPending) {
                postDelayed(singleClickRunnable, 350);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //移动范围监测，长按会不触发
            final float disX = event.getX() - touchDownX;
            final float disY = event.getY() - touchDownY;

            // Moving more than 50 px along either axis from the press point cancels the long
            // press, but the press can still end as a single click.
            if (Math.abs(disX) > 50) {
                Log.i("LikeAnimFrameLayout", "ACTION_MOVE Math.abs(disX) > MIN_DIS_MOVE removeCallbacks mLongClickRunable:disX:" + disX);
                removeCallbacks(longClickRunnable);
            }

            if (Math.abs(disY) > 50) {
                Log.i("LikeAnimFrameLayout", "ACTION_MOVE Math.abs(disY) > MIN_DIS_MOVE removeCallbacks mLongClickRunable:disY:" + disY);
                removeCallbacks(longClickRunnable);
            }
        }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.i("LikeAnimFrameLayout", "ACTION_CANCLE removeCallbacks mLongClickRunable:");
            removeCallbacks(longClickRunnable);
        }
        // Up, move and cancel events also reach the superclass; the down event above does not.
        return super.onTouchEvent(event);
    }

    private void showLikeAt(float x, float y) {
        if (PatchProxy.proxy(new Object[]{new Float(x), new Float(y)}, this, changeQuickRedirect, false, 922, new Class[]{float.class, float.class}, Void.TYPE).isSupported) {
            return;
        }
        // Puts the icon's bottom centre on the touch point; for example, a 100 × 90 icon tapped at
        // (300, 400) gets a left margin of 250 and a top margin of 310.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        params.leftMargin = (int) (x - iconWidth / 2);
        params.topMargin = (int) (y - iconHeight);
        final ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.MATRIX);
        final Matrix imageViewMatrix = new Matrix();
        // The matrix rotates the image about its top-left corner by -10 to 9 degrees; the MATRIX
        // scale type is what makes the ImageView apply it.
        imageViewMatrix.postRotate(getRandomRotate());
        view.setImageMatrix(imageViewMatrix);
        view.setImageResource(iconResId);
        view.setLayoutParams(params);
        addView(view);
        // The pop animation runs for 100 ms, then its end starts the 500 ms fly animation, and the
        // fly animation's end removes the view, so each heart lasts about 600 ms.
        final AnimatorSet popAnimator = createPopAnimator(view);
        final AnimatorSet flyAnimator = createFlyAnimator(view);
        popAnimator.start();
        popAnimator.addListener(new AnimatorListenerAdapter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 930, new Class[]{Animator.class}, Void.TYPE).isSupported) {
                    return;
                }
                flyAnimator.start();
            }
        });
        flyAnimator.addListener(new AnimatorListenerAdapter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 931, new Class[]{Animator.class}, Void.TYPE).isSupported) {
                    return;
                }
                removeView(view);
            }
        });
    }

    private AnimatorSet createPopAnimator(ImageView view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 923, new Class[]{ImageView.class}, AnimatorSet.class);
        if (proxyResult.isSupported) {
            return (AnimatorSet) proxyResult.result;
        }
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(100L);
        return animatorSet;
    }


    private AnimatorSet createFlyAnimator(ImageView view) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 924, new Class[]{ImageView.class}, AnimatorSet.class);
        if (proxyResult.isSupported) {
            return (AnimatorSet) proxyResult.result;
        }
        // Fading to 10% opacity, doubling in size and rising 150 px all run together over the same
        // 500 ms.
        final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.1f);
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 2.0f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 2.0f);
        final ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", 0f, -150f);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaOut, scaleX, scaleY, translateY);
        animatorSet.setDuration(500L);
        return animatorSet;
    }

    private int getRandomRotate() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 925, new Class[]{}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        Random random = new Random();

        // nextInt(20) yields 0 to 19, so the tilt ranges from -10 to 9 degrees.
        return random.nextInt(20) - 10;
    }

    public void setLikeConfig(int iconResId) {
        if (PatchProxy.proxy(new Object[]{iconResId}, this, changeQuickRedirect, false, 926, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        this.iconResId = iconResId;
        // Decodes the full bitmap only to read its size; if decoding returns null, the previous
        // width and height stay, and those are 0 before any decode succeeds.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResId);
        if (bitmap != null) {
            iconWidth = bitmap.getWidth();
            iconHeight = bitmap.getHeight();
        }
    }

    public void setSupportLike(boolean likeEnabled) {
        // Read when a double-tap is detected and again when the long-press runnable fires.
        this.likeEnabled = likeEnabled;
    }

    public void setOnLikeAnimLayoutListener(OnLikeAnimListener listener) {
        // A null listener silences the callbacks, but double-tap hearts still animate.
        this.listener = listener;
    }

    public interface OnLikeAnimListener {
        void onSingleClick();
        void onDoubleClick();
        void onLongClick();
    }
    //长按线程
    private Runnable longClickRunnable = new Runnable() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 928, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }
            // Clearing the flag here stops the coming release from posting a single click.
            singleClickPending = false;
            Log.i("LikeAnimFrameLayout", "onLongClick:");
            if (LikeAnimFrameLayout.this.listener != null && likeEnabled) {
                listener.onLongClick();
            }
        }
    };

    private Runnable singleClickRunnable = new Runnable() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 929, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }
            // Runs 350 ms after release and does nothing if a double-tap press arrived in the
            // meantime.
            if (singleClickPending) {
                Log.i("LikeAnimFrameLayout", "singleClick:");
                if (LikeAnimFrameLayout.this.listener != null) {
                    listener.onSingleClick();
                }
            }
        }
    };
}
