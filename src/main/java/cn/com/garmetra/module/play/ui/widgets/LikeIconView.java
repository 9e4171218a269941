/*
 * Shows a like button and a count, inflated from a layout into this vertical, centered linear
 * layout. The count is kept both in a field and in its text view. Like state, listener and taps go
 * straight to the LikeAnimButton.
 */
package cn.com.garmetra.module.play.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import cn.com.garmetra.lib.ui.anim.view.like.LikeAnimButton;
import cn.com.garmetra.lib.ui.anim.view.like.LikeAnimButtonCallback;
import cn.com.garmetra.module.play.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNTextView;

public class LikeIconView extends SNLinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    private SNTextView countView;
    private LikeAnimButton likeButton;
    private Context context;
    /**
     * Mirrors the displayed number and is updated only by setCount; getCount returns it instead of
     * parsing the text.
     */
    private int count;

    public LikeIconView(Context context) {
        super(context);
        initView(context);
    }

    public LikeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LikeIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1998,
                new Class[]{Context.class}, void.class).isSupported) {
            return;
        }
        this.context = context;
        // Inflates the children into this view itself, so the ids below are found on this
        // instance.
        inflate(this.context, R.layout.ui_view_like_icon_layout, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        likeButton = findViewById(R.id.like_btn);
        countView = findViewById(R.id.tv_count);
    }

    /**
     * Updates the field and the text together, so the two stay in step as long as the text view
     * isn't changed elsewhere.
     */
    public void setCount(int count) {
        if (PatchProxy.proxy(new Object[]{new Integer(count)}, this, changeQuickRedirect, false, 1999,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        this.count = count;
        countView.setText(String.valueOf(count));
    }

    public void setLikeListener(LikeAnimButtonCallback onLikeListener) {
        if (PatchProxy.proxy(new Object[]{onLikeListener}, this, changeQuickRedirect, false, 2000,
                new Class[]{LikeAnimButtonCallback.class}, void.class).isSupported) {
            return;
        }
        likeButton.setOnLikeListener(onLikeListener);
    }

    public void triggerLike() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2001, new Class[0],
                void.class).isSupported) {
            return;
        }
        // Runs the button's own click handling with the button as the source, as if it had been
        // tapped.
        likeButton.onClick(likeButton);
    }

    public void setLikeState(boolean liked) {
        if (PatchProxy.proxy(new Object[]{new Byte(liked ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect,
                false, 2002, new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        // Sets the state directly, without going through onClick.
        likeButton.setLiked(liked);
    }

    public boolean getLikeState() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2003,
                new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return likeButton.isLiked();
    }

    public int getCount() {
        return count;
    }
}
