/*
 * An image view used as the record button. It keeps the context it was created with, and its own
 * onClick does nothing.
 */
package cn.com.garmetra.module.homepage.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sn.lib.widgets.base.view.SNImageView;

public class RecordView extends SNImageView implements View.OnClickListener {
    private Context context;
    public RecordView(Context context) {
        super(context);
        bindContext(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindContext(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindContext(context);
    }
    /**
     * Each constructor calls this after super, so context is set once per instance.
     */
    private void bindContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
    }
}
