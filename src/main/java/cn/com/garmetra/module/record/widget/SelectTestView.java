/*
 * Text view that gives pressed feedback by fading itself while a touch is held down.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sn.lib.widgets.base.view.SNTextView;

public class SelectTestView extends SNTextView {


    public SelectTestView(Context context) {
        super(context);
    }

    public SelectTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SelectTestView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Dims to 60% opacity on press and restores full opacity on release or cancel, while moves and
     * other actions leave alpha as it is. The event always goes on to the parent handler. Click
     * and long-press handling therefore still run, and the parent's return value decides whether
     * the gesture is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.6f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
