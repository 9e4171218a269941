/*
 * Shows a shaking icon and a count in a vertical, centered layout. Tapping anywhere on the view
 * hands the shake listener to the icon, at most once per second. The shake type comes from the
 * PlayIconView_shakeType XML attribute and is bound to the icon when the views are inflated. The
 * count lives only in the text view, so getCount parses it back.
 */
package cn.com.garmetra.module.play.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.com.garmetra.lib.ui.anim.ShakeAnimation;
import cn.com.garmetra.lib.ui.anim.view.ShakeAnimImageView;
import cn.com.garmetra.module.play.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNTextView;

/**
 * 带抖动动画的图标和计数
 */
public class PlayIconView extends SNLinearLayout implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;
    private ShakeAnimImageView iconView;
    private SNTextView countView;
    /**
     * Set by setOnShakeListener and passed to the icon only on the next accepted click; it stays
     * null until set.
     */
    private ShakeAnimation.ShakeListener shakeListener;
    /**
     * Starting at 0 lets the first click through, because the current time is far past it.
     */
    private long lastClickTime = 0L;

    public PlayIconView(Context context) {
        super(context);
        initView(context, null);
    }

    public PlayIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PlayIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 2004,
                new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
            return;
        }
        this.context = context;
        // Default used when no attributes are given, as with the one-argument constructor, or when
        // the attribute is missing.
        int shakeType = 1;

        if (attrs != null && context.getTheme() != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayIconView,
                    0, 0);
            shakeType = a.getInt(R.styleable.PlayIconView_shakeType, 1);
            // The TypedArray is recycled as soon as the value has been read.
            a.recycle();
        }

        inflate(this.context, R.layout.ui_view_play_icon_layout, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = findViewById(R.id.iv_icon);
        // Binding happens after inflation, because the icon view exists only once the layout is
        // inflated.
        iconView.bindAnim(shakeType);
        countView = findViewById(R.id.tv_count);
        // The whole view takes clicks, not just the icon.
        setOnClickListener(this);
    }

    public void setIcon(int resId) {
        if (PatchProxy.proxy(new Object[]{new Integer(resId)}, this, changeQuickRedirect, false, 2005,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        iconView.setImageResource(resId);
    }

    public void setCount(int count) {
        if (PatchProxy.proxy(new Object[]{new Integer(count)}, this, changeQuickRedirect, false, 2006,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        countView.setText(String.valueOf(count));
    }

    public int getCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2007,
                new Class[0], int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        try {
            // Non-numeric text such as "abc" throws; the exception is logged and 0 is returned.
            return Integer.parseInt(countView.getText().toString());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    public void setCountVisible(boolean visibility) {
        if (PatchProxy.proxy(new Object[]{new Byte(visibility ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 2008, new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        // INVISIBLE rather than GONE keeps the count's space, so the icon doesn't shift.
        countView.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The analytics hook runs before the redirect check and the debounce, so every click is
        // reported, including dropped ones.
        VdsAgent.onClick(this, view);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2009,
                new Class[]{View.class}, void.class).isSupported) {
            return;
        }
        // Debounce: a click at 5000 ms followed by one at 5600 ms is dropped (600 < 1000); a click
        // at 6100 ms passes and resets the timer.
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Hands over whatever listener is set at click time, so a listener set later reaches the
        // icon only on a later click.
        iconView.setCallback(shakeListener);
    }

    public void setOnShakeListener(ShakeAnimation.ShakeListener listener) {
        this.shakeListener = listener;
    }
}
