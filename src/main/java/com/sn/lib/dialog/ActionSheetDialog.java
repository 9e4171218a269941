/*
 * Builds a bottom-anchored list dialog in code. A vertical root holds a white item column and,
 * below an 8dp gap, a separate cancel row, all inside a TrackedDialog whose window is stretched to
 * full width at the bottom. builder() must run first, because the other setters and show()
 * dereference the dialog, item layout or cancel view it creates. Items are appended in call order,
 * with a 1px divider before every item except the first. Each item click dismisses the dialog,
 * fires the dismiss listener once, then reports the item index; several anchor and tag setters are
 * plain aliases.
 */
package com.sn.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.base.widget.TrackedDialog;

/**
 * 从屏幕底部弹出的选项列表, 最下面是"取消"。
 * 用法: new ActionSheetDialog(context).builder().addSheetItem(...).show(); 点击选项先关闭弹窗再回调。
 */
public class ActionSheetDialog {

    private final Context context;
    private TrackedDialog dialog;
    private LinearLayout itemLayout;
    private SNTextView cancelView;
    /**
     * Next item index; also tells addSheetItem whether a divider is needed.
     */
    private int itemCount;
    /**
     * Set by setOnDismissListener. An item click clears it after calling it, so the dialog's own
     * later dismiss callback finds null and does not fire it a second time.
     */
    private OnDismissListener dismissListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * 创建弹窗和布局, 其他方法都要在它之后调用
     */
    public ActionSheetDialog builder() {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xFFF2F2F2);
        // Minimum width equals the screen width in pixels, so the sheet spans the display even
        // with short item text.
        rootLayout.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(itemLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView = createItemView(context.getString(R.string.dialog_cancel));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Forwards the click to the analytics agent before handling it.
                VdsAgent.onClick(this, v);
                // Cancel only dismisses; the dismiss listener still runs through the dialog's
                // OnDismissListener set below.
                dialog.dismiss();
            }
        });
        // The cancel row is 50dp tall like the items, and its 8dp top margin shows the grey root
        // background as a gap.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = dp(8);
        rootLayout.addView(cancelView, cancelParams);

        dialog = new TrackedDialog(context, R.style.CustomDialog);
        dialog.setContentView(rootLayout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This null check matters because an item click sets dismissListener to null
                // before this callback arrives.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        // getWindow can return null, and then the dialog keeps its default window placement.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity with x = y = 0 and MATCH_PARENT width pins the sheet flush to the
            // bottom edge across the full width.
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    /**
     * 触发弹窗的控件, 作为事件统计的 owner
     */
    public ActionSheetDialog setAnchorView(View anchor) {
        // Requires builder() to have run; before that, dialog is null and this throws
        // NullPointerException.
        dialog.setOwner(anchor);
        return this;
    }

    /** 同 {@link #setAnchorView(View)} */
    public ActionSheetDialog setAnchor(View anchor) {
        return setAnchorView(anchor);
    }

    /** 同 {@link #setAnchorView(View)} */
    public ActionSheetDialog bindView(View anchor) {
        return setAnchorView(anchor);
    }

    /** 同 {@link #setAnchorView(View)} */
    public ActionSheetDialog setClickView(View anchor) {
        return setAnchorView(anchor);
    }

    /**
     * 事件统计中弹窗的名称, 例如 "sn_dialog"
     */
    public ActionSheetDialog setEventTag(String tag) {
        dialog.setEventTag(tag);
        return this;
    }

    /** 同 {@link #setEventTag(String)} */
    public ActionSheetDialog setTag(String tag) {
        return setEventTag(tag);
    }

    /** 同 {@link #setEventTag(String)} */
    public ActionSheetDialog setTrackTag(String tag) {
        return setEventTag(tag);
    }

    /** 同 {@link #setEventTag(String)} */
    public ActionSheetDialog setDialogTag(String tag) {
        return setEventTag(tag);
    }

    /**
     * 返回键能否关闭弹窗
     */
    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 是否显示底部的"取消", 默认显示
     */
    public ActionSheetDialog setShowCancel(boolean showCancel) {
        // GONE also removes the cancel row's 8dp margin from the layout, since a gone view takes
        // no space.
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 弹窗以任何方式关闭时回调
     */
    public ActionSheetDialog setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public ActionSheetDialog addSheetItem(int textResId, final OnItemClickListener listener) {
        // Adapts the position-based listener to OnSheetItemClickListener; a null listener stays
        // null, so clicks only dismiss.
        return addSheetItem(context.getString(textResId), listener == null ? null : new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                listener.onItemClick(which);
            }
        }, null, null);
    }

    public ActionSheetDialog addSheetItem(int textResId, OnSheetItemClickListener listener) {
        return addSheetItem(context.getString(textResId), listener, null, null);
    }

    public ActionSheetDialog addSheetItem(int textResId, OnSheetItemClickListener listener, String eventName, String eventId) {
        return addSheetItem(context.getString(textResId), listener, eventName, eventId);
    }

    /**
     * 按添加顺序排列, 回调的 which 是选项的序号(从 0 开始)
     *
     * @param eventName 选项点击在事件统计中的名称, null 不设置
     * @param eventId   选项点击在事件统计中的 id, null 不设置
     */
    public ActionSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener, String eventName, String eventId) {
        // Post-increment: the first item gets 0, the second 1, and so on, and the value is
        // captured for the click handler.
        final int which = itemCount++;

        // Dividers go only between items: with three items, two 1px dividers are added, before
        // items 1 and 2.
        if (which > 0) {
            View divider = new View(context);
            divider.setBackgroundColor(0xFFE5E5E5);
            itemLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        SNTextView itemView = createItemView(text);
        if (eventName != null) {
            EventProxyHelper.setEventName(itemView, eventName);
        }
        if (eventId != null) {
            EventProxyHelper.setEventId(itemView, eventId);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
                // Dialog 的关闭回调是异步投递的, 这里先回调并置空, 保证它在选项回调之前
                OnDismissListener dismissed = dismissListener;
                dismissListener = null;
                if (dismissed != null) {
                    dismissed.onDismiss();
                }
                // A null listener is allowed; the click then only closes the dialog.
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        itemLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // Unlike show(), this is null-safe and returns false before builder() has run.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private SNTextView createItemView(String text) {
        SNTextView textView = new SNTextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        // The size is in sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xFF333333);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    private int dp(float value) {
        // Converts dp to pixels with the current display density and truncates; for example, 50dp
        // at density 3.0 gives 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
