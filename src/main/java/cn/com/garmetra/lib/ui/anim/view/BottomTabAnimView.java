/*
 * Bottom navigation tab that inflates a layout holding a name label, an indicator line and a home
 * image, and restyles them on select and deselect. Construction runs initView, which first paints
 * text and indicator white and then reads the two styled attributes. It applies the text size in
 * sp and, when the indicator flag is on, replaces the indicator background with a shape drawable.
 * select and deselect then switch the label between white and color_white_60a. While showIndicator
 * is true, they also flip the indicator between VISIBLE and INVISIBLE.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.com.garmetra.lib.ui.R;
import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;

import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

/**
 * Description：
 * 主导航的底部标签
 */

public class BottomTabAnimView extends SNLinearLayout implements AnimationContracts.DualViewControl {
    private Context    context;
    private SNTextView tabNameView;
    private View       indicatorView;
    private SNImageView homeImageView;
    /**
     * Text size in sp. The 18 here covers a null attrs and the fallback in initView covers a
     * missing attribute, so the two must stay in step.
     */
    private int tabNameTextSize = 18;

    AnimationContracts.DualViewControl indicatorAnim;

    public BottomTabAnimView(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomTabAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomTabAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Defaults to false. It is consulted during initView and again on every select and deselect.
     */
    private boolean showIndicator;

    /**
     * Shared by every constructor. The text size and the indicator flag are read only when
     * attrs is non-null; otherwise the fields keep 18 sp and false.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(this.context, R.layout.view_ui_main_bottom, this);
        tabNameView = findViewById(R.id.tv_ui_main_bottom_tab_name);
        homeImageView = findViewById(R.id.iv_main_bottom_image);
        indicatorView = findViewById(R.id.line_ui_main_bottom_indicator);
        indicatorAnim = AnimationFactory.createDual(tabNameView, indicatorView);

        // Takes a color resource id. It runs before the attribute block so that a true indicator
        // flag can overwrite the indicator's plain color with the shape drawable.
        setColor(R.color.white);
        if (attrs != null) {
            TypedArray ta = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.BottomTabAnimView, 0, 0);
            showIndicator = ta
                    .getBoolean(R.styleable.BottomTabAnimView_bottom_tab_is_show_indicator, showIndicator);
            // Read as a plain integer rather than a dimension and applied as sp below. For
            // example, 16 gives a 16 sp label.
            tabNameTextSize = ta.getInt(R.styleable.BottomTabAnimView_bottom_tab_name_text_size, 18);
            // Recycling returns the TypedArray to the pool, so it must not be read after this
            // line.
            ta.recycle();
        }

        tabNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabNameTextSize);
        if (showIndicator) {
            indicatorView.setBackgroundResource(R.drawable.shape_bottom_tab);
        }
    }

    @Override
    public void select() {
        tabNameView.setTextColor(getResources().getColor(R.color.white));
        if (showIndicator) {
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deselect() {
        tabNameView.setTextColor(getContext().getResources().getColor(R.color.color_white_60a));
        if (showIndicator) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTabName(String tabName) {
        tabNameView.setText(tabName);
    }

    /**
     * color is a resource id, not an ARGB value. Both the label text and the indicator background
     * take it, and setting the background color replaces any shape drawable set in initView.
     */
    public void setColor(int color) {
        tabNameView.setTextColor(getResources().getColor(color));
        indicatorView.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Sets the drawable and forces the image visible; nothing in this class hides it again.
     */
    public void setBottomHomeImageVisiable(Drawable res) {
        homeImageView.setImageDrawable(res);
        homeImageView.setVisibility(VISIBLE);
    }

    /**
     * Only stores the flag. The shape background is applied solely in initView, so enabling the
     * flag later changes visibility in select and deselect but leaves the indicator's current
     * background as it is.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }
}
