/*
 * Holds the back-key and outside-touch dismissal flags that BaseDialog reads through
 * DialogListener. The private constructor means instances come only from Builder, which edits its
 * own working copy. The setters return the Builder, so calls can be chained before build.
 */
package com.sn.lib.config;

import com.sn.lib.dialog.BaseDialog;

/**
 * 弹窗的通用配置,由 Builder 创建后传给 BaseDialog 的构造方法
 */
public class DialogConfig implements BaseDialog.DialogListener {

    /**
     * 返回键能否关闭弹窗,默认可以
     */
    private boolean cancelable = true;
    /**
     * 点击弹窗外部能否关闭弹窗,默认可以
     */
    private boolean canceledOnTouchOutside = true;

    private DialogConfig() {
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public static class Builder {

        /**
         * Working copy edited by the setters; it is never handed out, because build copies its
         * flags into a new object.
         */
        private final DialogConfig config = new DialogConfig();

        public Builder setCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 每次返回新的配置对象,之后再改 Builder 不影响已创建的配置
         */
        public DialogConfig build() {
            DialogConfig result = new DialogConfig();
            result.cancelable = config.cancelable;
            result.canceledOnTouchOutside = config.canceledOnTouchOutside;
            return result;
        }
    }
}
