/*
 * Builds a customizable title bar from an inflated layout with left, left-behind, middle, right
 * and right-behind regions, and routes clicks on caller-supplied views to a BarClickListener. Each
 * view setter registers the bar as the view's click listener and marks its region's tag true; all
 * but setLeft also clear a container and add the view to it. onClick reads the clicked view's own
 * Integer tag as a region number, drops repeats on the same region inside clickInterval, checks
 * that region's Boolean tag and calls the listener. A constructor must run first, since every
 * setter uses the views it looks up, and the listener must be set before a tagged view is clicked.
 */
package cn.com.garmetra.lib.ui.hb;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.ui.R;

import com.sn.lib.widgets.base.group.SNFrameLayout;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNTextView;

/**
 *  可定制化  标题栏
 */
public class TitleBar extends SNFrameLayout implements View.OnClickListener {
    private SNRelativeLayout titleLayout;
    private ImageView leftIcon;
    private SNFrameLayout leftBehindContainer;
    private SNFrameLayout rightContainer;
    private SNFrameLayout rightBehindContainer;
    private SNFrameLayout middleFrame;
    private SNLinearLayout middleContainer;
    private SNTextView middleTitleView;
    /**
     * Receives accepted clicks; onClick calls it without a null check, so it must be set before
     * any tagged view can be clicked.
     */
    private BarClickListener barClickListener;
    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds, which keeps
     * counting through sleep and ignores wall-clock changes.
     */
    private long lastClickTime = 0;
    /**
     * Region number of the last accepted click; -1 matches no region, so the first click is never
     * throttled.
     */
    private int lastClickId = -1;
    /**
     * Throttle window in milliseconds for repeated clicks on one region; 0 turns throttling off,
     * because the elapsed difference is never negative.
     */
    private long clickInterval = 1000;

    public TitleBar(Context context) {
        super(context);
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors; inflating with this as the root attaches the layout's
     * views directly under the bar, and every later setter depends on these lookups.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vw_ui_hb_title_bar, this);
        titleLayout = findViewById(R.id.rl_ui_title);
        leftIcon = findViewById(R.id.iv_ui_title_left);
        leftBehindContainer = findViewById(R.id.fl_ui_title_left_behind);
        rightContainer = findViewById(R.id.fl_ui_title_right);
        rightBehindContainer = findViewById(R.id.fl_ui_title_right_behind);
        middleFrame = findViewById(R.id.fl_ui_title_middle);
        middleContainer = findViewById(R.id.ll_ui_title_middle);
        middleTitleView = findViewById(R.id.tv_ui_title_middle);
    }

    /**
     * 标题栏背景色
     *
     * @param colorId 颜色值
     */
    public void setContainerColor(int colorId) {
        // colorId is a color resource id, resolved through Resources.getColor before it is
        // painted.
        titleLayout.setBackgroundColor(getResources().getColor(colorId));
    }

    public SNFrameLayout getmRight() {
        return rightContainer;
    }

    /**
     * Replaces only the field: the inflated layout keeps its own container, while setRight and the
     * region 3 check in onClick then use the view passed here.
     */
    public void setmRight(SNFrameLayout mRight) {
        this.rightContainer = mRight;
    }

    /**
     * 左按钮曾控件
     *
     * @return 左按钮曾控件
     */
    public ImageView getmLeft() {
        return leftIcon;
    }

    /**
     * 右按钮后置控件
     *
     * @return 右边后置控件
     */
    public SNFrameLayout getmRightBehind() {
        return rightBehindContainer;
    }

    public SNLinearLayout getmMiddle() {
        return middleContainer;
    }

    /**
     * Replaces only the field, as setmRight does; setMiddle, setMiddleGravity and the region 2
     * check then use this view.
     */
    public void setmMiddle(SNLinearLayout mMiddle) {
        this.middleContainer = mMiddle;
    }

    public void setClickInterval(long clickInterval) {
        this.clickInterval = clickInterval;
    }

    /**
     * 左图标
     *
     * @param view 自定义图标
     */
    public void setLeft(View view) {
        // A null view is ignored and the earlier state stays.
        if (view != null) {
            // MATCH_PARENT fills the parent frame; the centered gravity matters only if the view
            // measures smaller than it.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(frameLayoutParams);

            view.setOnClickListener(this);
            // Marks the left region clickable for the region 1 check in onClick.
            leftIcon.setTag(true);
        }
    }

    /**
     * 左后置控件
     *
     * @param view 控件
     */
    public void setLeftBehind(View view) {
        if (view != null) {
            // Clearing first keeps at most one custom view here, so a second call replaces the
            // first.
            leftBehindContainer.removeAllViews();
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(frameLayoutParams);
            leftBehindContainer.addView(view);

            view.setOnClickListener(this);
            // Marks the left-behind region clickable for the region 4 check in onClick.
            leftBehindContainer.setTag(true);
        }
    }

    /**
     * 右图标
     *
     * @param view 自定义控件
     */
    public void setRight(View view) {
        if (view != null) {
            rightContainer.removeAllViews();
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(frameLayoutParams);

            view.setOnClickListener(this);
            rightContainer.addView(view);
            // Marks the right region clickable for the region 3 check in onClick.
            rightContainer.setTag(true);
        }
    }

    /**
     * 右按钮后置控件
     *
     * @param view 控件
     */
    public void setRightBehind(View view) {
        if (view != null) {
            rightBehindContainer.removeAllViews();
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(frameLayoutParams);

            view.setOnClickListener(this);
            rightBehindContainer.addView(view);
            // Marks the right-behind region clickable for the region 5 check in onClick.
            rightBehindContainer.setTag(true);
        }
    }

    /**
     * 文本标题
     *
     * @param title 标题
     */
    public void setTitleMiddle(String title) {
        // Forces the text view visible before setting the text, so this call alone shows a text
        // title, whatever its earlier visibility.
        middleTitleView.setVisibility(View.VISIBLE);
        middleTitleView.setText(title);
    }

    /**
     * 文本标题 gravity
     *
     * @param gravity 位置
     */
    public void setTitleMiddleGravity(int gravity) {
        middleTitleView.setGravity(gravity);
    }

    /**
     * 文本标题color
     *
     * @param colorId 颜色
     */
    public void setMiddleTextColor(int colorId) {
        middleTitleView.setTextColor(getResources().getColor(colorId));
    }

    public void setTitleColorMiddle(int rid) {
        middleTitleView.setTextColor(getResources().getColor(rid));
    }

    public void setTitleSizeMiddle(int pxSize) {
        // pxSize is taken as raw pixels with no density or font scaling; convert dp or sp before
        // calling.
        middleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
    }

    /**
     * 自定义中间布局
     *
     * @param view 控件
     */
    public void setMiddle(View view) {
        if (view != null) {
            // Unlike the other setters, no layout params are set here, so the view keeps its own
            // or gets the container's defaults when it is added.
            middleContainer.removeAllViews();
            view.setOnClickListener(this);
            middleContainer.addView(view);
            // Marks the middle region clickable for the region 2 check in onClick.
            middleContainer.setTag(true);
        }
    }

    /**
     * 自定义中间布局 对齐方式
     *
     * @param gravity 显示配置
     */
    public void setMiddleGravity(int gravity) {
        middleContainer.setGravity(gravity);
    }

    /**
     * 标题点击事件
     */
    public void setBarClickListener(BarClickListener barClickListener) {
        this.barClickListener = barClickListener;
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag the caller has set to an Integer region number are handled: 1 left,
        // 2 middle, 3 right, 4 left-behind, 5 right-behind.
        if (v.getTag() == null) {
            return;
        }
        int tag = (Integer) v.getTag();
        // With the default 1000: an accepted click on region 3 at 5000 ms makes a second one at
        // 5600 ms return here. A region 1 click at 5600 ms passes because the id differs. A
        // rejected click does not reset the window, so region 3 passes again at 6000 ms.
        if (SystemClock.elapsedRealtime() - lastClickTime < clickInterval
                && lastClickId == tag) {
            return;
        }
        // Recorded before the region check, so a click that a false region tag rejects still
        // starts a new window for that region.
        lastClickTime = SystemClock.elapsedRealtime();
        lastClickId = tag;
        // Any other number matches no case and does nothing, though it has already updated the
        // throttle state.
        switch (tag) {
            case 1:
                //左按钮
                boolean isCanClick = (boolean) leftIcon.getTag();
                if (!isCanClick) {
                    //不可点击则直接返回
                    return;
                }
                barClickListener.onLeftClick();
                break;
            case 2:
                //中间按钮
                boolean isCanMiddleClick = (boolean) middleContainer.getTag();
                if (!isCanMiddleClick) {
                    //不可点击则直接返回
                    return;
                }
                barClickListener.onMiddleClick();
                break;
            case 3:
                //右按钮
                boolean isCanRightClick = (boolean) rightContainer.getTag();
                if (!isCanRightClick) {
                    //不可点击则直接返回
                    return;
                }
                barClickListener.onRightClick();
                break;
            case 4:
                //后置左按钮
                boolean leftBehindCanClick = (boolean) leftBehindContainer.getTag();
                if (!leftBehindCanClick) {
                    //不可点击则直接返回
                    return;
                }
                // Left-behind shares onLeftClick, so the listener cannot tell it apart from the
                // left icon.
                barClickListener.onLeftClick();
                break;
            case 5:
                //右按钮后置
                boolean rightBehindCanClick = (boolean) rightBehindContainer.getTag();
                if (!rightBehindCanClick) {
                    //不可点击则直接返回
                    return;
                }
                // Right-behind shares onRightClick with the right region.
                barClickListener.onRightClick();
                break;
        }
    }

    /**
     * left is in pixels and only the left margin changes. The cast needs middleFrame's parent in
     * the layout to be a RelativeLayout, and setLayoutParams applies the edited params so the
     * frame is laid out again.
     */
    public void setMiddleFrameLayoutMarginLeft(int left) {
        if (middleFrame != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) middleFrame.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(left, layoutParams.topMargin, layoutParams.rightMargin,
                        layoutParams.bottomMargin);
                middleFrame.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 标题栏点击回调
     */
    public interface BarClickListener {
        //左按钮点击事件
        void onLeftClick();

        /**
         * Called for accepted region 2 clicks on the custom middle view.
         */
        void onMiddleClick();

        //右按钮点击事件
        void onRightClick();
    }
}
