/*
 * Paints a vertical three-color gradient over the view's full bounds, used as the shadow behind
 * the tabs. The colors are read from resources once, at construction. Each draw rebuilds the
 * shader from the current height.
 */
package cn.com.garmetra.module.homepage.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import cn.com.garmetra.module.homepage.R;

import com.sn.lib.widgets.base.view.SNView;

/**
 * 用于添加tab阴影效果
 */
public class BottomBgView extends SNView {
    private Paint paint;

    private int startColor;

    private int centerColor;

    private int endColor;

    public BottomBgView(Context context) {
        super(context);
        init();
    }

    public BottomBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Every constructor calls this, so the paint and colors are set before the first onDraw.
     */
    private void init() {
        paint = new Paint();
        startColor = getResources().getColor(R.color.transparent_bg_start_60);
        centerColor = getResources().getColor(R.color.transparent_bg_center_40);
        endColor = getResources().getColor(R.color.transparent_bg_end_60);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 创建渐变
        Shader shader = new LinearGradient(0, 0, 0, height, new int[]{startColor, centerColor, endColor},
                null, Shader.TileMode.MIRROR);
        // The gradient set here spaces its three colors evenly, since no positions are given.
        // Start is at the top, center at half the height and end at the bottom. MIRROR only
        // affects points outside 0..height, which the drawn rect never reaches.
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);
    }

}
