package com.sn.lib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sn.lib.widgets.base.widget.TrackedDialog;

/**
 * 布局弹窗的基类: 构造时加载 getLayoutId() 的布局作为 contentView, 然后依次调用 initView() 和 initData()。
 * 返回键/点击外部能否关闭由构造时传入的 {@link DialogListener} 决定, 传 null 时都可以关闭。
 *
 * @param <T> 子类弹窗展示的数据类型
 */
public abstract class BaseDialog<T> extends TrackedDialog {

    /** getLayoutId() 加载出的根布局, 子类在 initView() 里从它查找控件 */
    protected View contentView;

    public BaseDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialog);
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
        if (listener != null) {
            setCancelable(listener.isCancelable());
            setCanceledOnTouchOutside(listener.isCanceledOnTouchOutside());
        }
        initView();
        initData();
    }

    /**
     * 弹窗布局
     */
    public abstract int getLayoutId();

    /**
     * 查找控件、设置监听, 在 contentView 加载后调用
     */
    public abstract void initView();

    /**
     * 填充数据, 在 initView() 之后调用
     */
    public abstract void initData();

    /**
     * 弹窗的关闭行为, 例如 {@link com.sn.lib.config.DialogConfig}
     */
    public interface DialogListener {
        /**
         * 返回键能否关闭弹窗
         */
        boolean isCancelable();

        /**
         * 点击弹窗外部能否关闭弹窗
         */
        boolean isCanceledOnTouchOutside();
    }
}
