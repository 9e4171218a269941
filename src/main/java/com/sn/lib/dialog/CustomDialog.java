/*
 * Shows a dialog whose content view, size and cancel behaviour are fixed by a Builder before
 * construction. The builder inflates the layout, converts sizes from dp to pixels and can wire
 * click listeners onto child views; the dialog copies these values and applies them to its window
 * in onCreate, centring it on screen.
 */
package com.sn.lib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.widget.TrackedDialog;

public class CustomDialog extends TrackedDialog {
    private Context context;
    private int height;
    private int width;
    private View contentView;
    private boolean cancelOnTouchOutside;
    private boolean cancelable;

    /**
     * Private, so instances come only from Builder.build, which picks the theme.
     */
    private CustomDialog(Builder builder, int theme) {
        super(builder.context, theme);
        context = builder.context;
        height = builder.height;
        width = builder.width;
        cancelOnTouchOutside = builder.cancelOnTouchOutside;
        contentView = builder.contentView;
        cancelable = builder.cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setCancelable(cancelable);

        //set dialog attribute
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Both values are already in pixels. A side never set on the builder wraps its content.
        attributes.height = height != 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = width != 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }


    /**
     * @see CustomDialog
     * CustomDialog的builder类
     */
    public static final class Builder {
        private Context context;
        /** dialog样式，-1表示使用默认样式 */
        private int themeResId = -1;
        private int height;  // height of the dialog
        private int width;  // width of the dialog
        private boolean cancelOnTouchOutside;  // cancel when touches the outside area of the dialog
        private boolean cancelable = true;  // cancel by the back key
        private View contentView;  // set content view for this dialog

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflated with no parent, so the root's layout_width and layout_height are not used; the
         * window size comes from setWidth and setHeight instead.
         */
        public Builder setContentLayout(int layoutId){
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(layoutId, null);
            return this;
        }

        public Builder setHeight(int height){
            // The argument is in dp and is stored in pixels; a result of 0 falls back to
            // wrap-content in onCreate.
            this.height = DisplayUtils.dpToPx(context,height);
            return this;
        }

        public Builder setWidth(int width){
            this.width = DisplayUtils.dpToPx(context,width);
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancel){
            this.cancelOnTouchOutside = cancel;
            return this;
        }

        /**
         * Must come after setContentLayout, since contentView is null until then, and the id must
         * exist in that layout.
         */
        public Builder setClickListener(int id, View.OnClickListener listener) {
            contentView.findViewById(id).setOnClickListener(listener);
            return this;
        }

        public CustomDialog build(){
            CustomDialog dialog;
            // With themeResId still at its initial value of -1, the CustomDialog style is used.
            if (themeResId!=-1){
                dialog = new CustomDialog(this,themeResId);
            }else{
                dialog = new CustomDialog(this,R.style.CustomDialog);
            }
            return dialog;
        }
    }
}
