/*
 * Static helpers for like icons: linear range mapping and clamping, a default heart icon
 * configuration, turning bitmap or vector drawables into bitmaps and scaled drawables, and
 * dp-to-pixel conversion. scaleDrawable goes through toBitmap, which renders vectors at the
 * requested size through vectorToBitmap and returns a bitmap drawable's own bitmap unchanged.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.TypedValue;

import cn.com.garmetra.lib.ui.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

public class LikeAnimUtils {
    /**
     * Passed to PatchProxy at the start of every method except mapRange; a supported result
     * replaces the method's own computation.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        // Linear interpolation with no clamping: 5 in [0, 10] mapped to [0, 100] gives 50, and 15
        // gives 150; equal inMin and inMax divide by zero and give an infinite or NaN result
        // rather than an exception.
        return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
    }

    public static double clamp(double value, double min, double max) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{value, min,max}, null, LikeAnimUtils.changeQuickRedirect, true, 932, new Class[]{double.class, double.class, double.class}, Double.TYPE);
        if (proxyResult.isSupported) {
            return (Double) proxyResult.result;
        }
        // If min exceeds max the result is max, since the outer min call runs last.
        return Math.min(Math.max(value, min), max);
    }

    public static List<LikeIconConfig> createDefaultConfigs() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, LikeAnimUtils.changeQuickRedirect, true, 933, new Class[0], List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        // Each call returns a new mutable list holding one heart on/off pair.
        List<LikeIconConfig> configs = new ArrayList<>();
        configs.add(new LikeIconConfig(R.drawable.icon_ui_heart_on,
                R.drawable.icon_ui_heart_off, IconType.Heart));
        return configs;
    }

    public static Drawable scaleDrawable(Context context, Drawable drawable, int w, int h) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context,drawable, w, h}, null, LikeAnimUtils.changeQuickRedirect, true, 934, new Class[]{Context.class, Drawable.class, int.class, int.class}, Drawable.class);
        if (proxyResult.isSupported) {
            return (Drawable) proxyResult.result;
        }
        // A vector is already rendered at w × h, so rescaling leaves its size unchanged; a bitmap
        // drawable keeps its own size until createScaledBitmap resizes it.
        Bitmap b = toBitmap(drawable, w, h);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, w, h, true);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    public static Bitmap toBitmap(Drawable drawable, int width, int height) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{drawable, width, height}, null, LikeAnimUtils.changeQuickRedirect, true, 935, new Class[]{Drawable.class, int.class, int.class}, Bitmap.class);
        if (proxyResult.isSupported) {
            return (Bitmap) proxyResult.result;
        }
        // Width and height matter only for vectors; a BitmapDrawable's existing bitmap comes back
        // as is, and any other drawable type throws IllegalArgumentException.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return vectorToBitmap((VectorDrawable) drawable, width, height);
        } else {
            throw new IllegalArgumentException("Unsupported drawable type");
        }
    }

    /**
     * VectorDrawable is available only from Lollipop on, hence the target API.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorToBitmap(VectorDrawable drawable, int width, int height) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{drawable, width, height}, null, LikeAnimUtils.changeQuickRedirect, true, 936, new Class[]{VectorDrawable.class, int.class, int.class}, Bitmap.class);
        if (proxyResult.isSupported) {
            return (Bitmap) proxyResult.result;
        }
        // Width and height must be positive or createBitmap throws; setting the bounds to the
        // canvas size stretches the vector over the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static float dpToPx(Context context, float dp) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context,dp}, null, LikeAnimUtils.changeQuickRedirect, true, 937, new Class[]{Context.class, float.class }, float.class);
        if (proxyResult.isSupported) {
            return (Float) proxyResult.result;
        }
        // Multiplies by the display density; for example, 10 dp becomes 30 px at density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
