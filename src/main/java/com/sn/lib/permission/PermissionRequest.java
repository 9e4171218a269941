/*
 * Collects its settings through chained setters. request() then works out which permissions are
 * still missing and either reports completion at once or shows the explanation dialog. The dialog
 * appears on the caller's Activity when one is usable, otherwise inside PermissionActivity.
 * Confirming hands over to PermissionActivity, which makes the system request and calls
 * dispatchResult. Because the Intent can carry only an id, requests waiting for that Activity are
 * kept in a static table keyed by an increasing id and guarded by the class lock.
 */
package com.sn.lib.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>运行时权限申请:先弹窗列出要申请的权限及用途,用户确认后发起系统申请,
 * 逐项回调 onGuarantee/onDeny,最后回调 onFinish;用户关闭弹窗时回调 onClose。
 * 权限全部已获得时不弹窗,直接回调 onFinish。
 * 系统申请由 PermissionActivity 发起并接收结果,传入的 Context 不是 Activity 时弹窗也由它显示。
 * </p>
 */

public class PermissionRequest
{
    private static final String TAG = "PermissionRequest";

    /**
     * Items per dialog row. For example, 5 items give one row of 3 and one row of 2; since every
     * item has weight 1, the 2 items in the last row split it in half.
     */
    private static final int ITEMS_PER_ROW = 3;

    /**
     * 等待 PermissionActivity 处理的申请,以 id 为键
     */
    private static final SparseArray<PermissionRequest> PENDING = new SparseArray<>();
    /**
     * Next id for startPermissionActivity; it is only read and incremented under the class lock.
     */
    private static int sNextId = 1;

    /**
     * Used both for permission checks and to start PermissionActivity; when it is not an Activity,
     * that start needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    private String title;
    private String message;
    private List<PermissionItem> permissionItems;
    /**
     * When non-empty, this list decides what is requested instead of permissionItems.
     */
    private List<String> requiredPermissions;
    /**
     * 0 keeps the default window animation; for style, 0 means the dialog context is not
     * re-themed.
     */
    private int animStyle;
    private int style;
    /**
     * Stored by request() and read later by the dialog and by PermissionActivity; when it is null,
     * no callbacks are made.
     */
    private PermissionCallback callback;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest create(Context context) {
        return new PermissionRequest(context);
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    /**
     * 判断单项权限是否已获得
     */
    public static boolean hasPermission(Context context, String permission) {
        return PermissionUtils.hasPermissions(context, permission);
    }

    // ---------------------------------------------------------------- 配置

    public PermissionRequest title(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequest setTitle(String title) {
        return title(title);
    }

    public PermissionRequest msg(String message) {
        this.message = message;
        return this;
    }

    public PermissionRequest message(String message) {
        return msg(message);
    }

    public PermissionRequest setMessage(String message) {
        return msg(message);
    }

    /**
     * 弹窗中展示的权限说明项;未设置 requiredPermissions 时也是要申请的权限
     */
    public PermissionRequest permissions(List<PermissionItem> permissionItems) {
        this.permissionItems = permissionItems;
        return this;
    }

    public PermissionRequest setPermissions(List<PermissionItem> permissionItems) {
        return permissions(permissionItems);
    }

    /**
     * 实际向系统申请的权限;设置后说明项只做展示
     */
    public PermissionRequest requiredPermissions(List<String> requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
        return this;
    }

    /**
     * 弹窗的窗口动画
     */
    public PermissionRequest animStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public PermissionRequest setAnimStyle(int animStyle) {
        return animStyle(animStyle);
    }

    /**
     * 弹窗内容使用的主题样式
     */
    public PermissionRequest style(int style) {
        this.style = style;
        return this;
    }

    public PermissionRequest setStyle(int style) {
        return style(style);
    }

    // ---------------------------------------------------------------- 申请

    public void request(PermissionCallback callback) {
        // Stored first, because both the dialog path and PermissionActivity read it later.
        this.callback = callback;
        if (getDeniedPermissions(context).isEmpty()) {
            // 已全部获得(或 6.0 以下无需动态申请)
            if (callback != null) callback.onFinish();
            return;
        }
        // A finishing Activity is not used as the host. Both that case and a non-Activity context
        // go through PermissionActivity with the dialog flag set.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showDialog((Activity) context);
        } else {
            startPermissionActivity(true);
        }
    }

    public void checkPermissions(PermissionCallback callback) {
        request(callback);
    }

    public void checkMultiPermission(PermissionCallback callback) {
        request(callback);
    }

    /**
     * 要申请的权限:优先 requiredPermissions,否则取说明项中的权限,去重
     */
    List<String> getRequestPermissions() {
        List<String> result = new ArrayList<>();
        // Example: requiredPermissions [A, null, A, B] yields [A, B], and permissionItems are
        // ignored; an empty requiredPermissions list falls back to the items. Order of first
        // appearance is kept, and it gives the positions reported to onGuarantee and onDeny.
        if (requiredPermissions != null && !requiredPermissions.isEmpty()) {
            for (String permission : requiredPermissions) {
                if (permission != null && !result.contains(permission)) result.add(permission);
            }
        } else if (permissionItems != null) {
            for (PermissionItem item : permissionItems) {
                if (item != null && item.permission != null && !result.contains(item.permission)) {
                    result.add(item.permission);
                }
            }
        }
        return result;
    }

    /**
     * The not-yet-granted subset of getRequestPermissions, in the same order; an empty result
     * means there is nothing to ask.
     */
    List<String> getDeniedPermissions(Context context) {
        List<String> denied = new ArrayList<>();
        for (String permission : getRequestPermissions()) {
            if (!hasPermission(context, permission)) denied.add(permission);
        }
        return denied;
    }

    /**
     * 系统申请结束后逐项回调,再回调 onFinish
     */
    void dispatchResult(Context context) {
        // Without a callback nothing is reported, not even onFinish.
        if (callback == null) return;
        List<String> permissions = getRequestPermissions();
        // Grant state is read afresh instead of from the system's result arrays, so a permission
        // held before the request is also reported as granted. Position i is the index in
        // getRequestPermissions, not in the subset that was actually asked.
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (hasPermission(context, permission)) {
                callback.onGuarantee(permission, i);
            } else {
                callback.onDeny(permission, i);
            }
        }
        callback.onFinish();
    }

    static synchronized PermissionRequest getPending(int id) {
        return PENDING.get(id);
    }

    static synchronized void removePending(int id) {
        PENDING.remove(id);
    }

    private void startPermissionActivity(boolean showDialog) {
        int id;
        // Id allocation and registration happen together under the same lock that getPending and
        // removePending use.
        synchronized (PermissionRequest.class) {
            id = sNextId++;
            PENDING.put(id, this);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_REQUEST_ID, id);
        intent.putExtra(PermissionActivity.EXTRA_SHOW_DIALOG, showDialog);
        // Starting an Activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "start PermissionActivity failed", e);
            removePending(id);
            dispatchResult(context);
        }
    }

    // ---------------------------------------------------------------- 弹窗

    /**
     * 在 host 上显示权限说明弹窗。确认后发起系统申请,关闭则回调 onClose;
     * host 为 PermissionActivity 时由它发起申请或结束自身
     */
    Dialog showDialog(final Activity host) {
        final Dialog dialog = new Dialog(host);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context themed = style != 0 ? new ContextThemeWrapper(dialog.getContext(), style) : dialog.getContext();

        // One-element array so both anonymous listeners can share a mutable flag. Once it is set
        // on confirm, the cancel listener returns early and never reports onClose.
        final boolean[] confirmed = new boolean[1];
        View content = buildContentView(themed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
                dialog.dismiss();
                // Inside PermissionActivity, the request is made there directly. From a caller's
                // Activity, PermissionActivity is started without the dialog flag, so it asks
                // immediately.
                if (host instanceof PermissionActivity) {
                    ((PermissionActivity) host).requestNow();
                } else {
                    startPermissionActivity(false);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so the cancel listener runs and reports
                // onClose; since the dialog is cancelable, the back key takes the same path.
                dialog.cancel();
            }
        });
        dialog.setContentView(content);
        dialog.setCancelable(true);
        // Touching outside does nothing; only the close button or the back key closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (confirmed[0]) return;
                if (callback != null) {
                    // Reports the permissions still missing when the dialog closes, joined by
                    // commas, for example A,B.
                    callback.onClose(TextUtils.join(",", getDeniedPermissions(host)));
                }
                // PermissionActivity has nothing left to do once the dialog closes. Finishing it
                // lets its onDestroy drop the pending entry.
                if (host instanceof PermissionActivity) {
                    host.finish();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded white panel visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            if (animStyle != 0) window.setWindowAnimations(animStyle);
        }
        dialog.show();
        return dialog;
    }

    private View buildContentView(Context context, View.OnClickListener onConfirm, View.OnClickListener onClose) {
        // The root FrameLayout lets the close button overlay the panel's top-right corner.
        FrameLayout root = new FrameLayout(context);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(context, 20);
        panel.setPadding(padding, padding, padding, dp(context, 12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        panel.setBackground(bg);
        // The panel is a fixed 290dp wide; title, message, item rows and the confirm button stack
        // vertically inside it.
        root.addView(panel, new FrameLayout.LayoutParams(dp(context, 290), ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            panel.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 10);
            panel.addView(messageView, lp);
        }

        // 说明项,每行 ITEMS_PER_ROW 个
        List<PermissionItem> items = getDialogItems();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts at indices 0, 3, 6 and so on. row is never null when used, because
            // index 0 always creates the first one.
            if (i % ITEMS_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(context, 16);
                panel.addView(row, lp);
            }
            // Width 0 with weight 1 shares each row equally among the items it holds.
            row.addView(buildItemView(context, items.get(i)),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        TextView confirm = new TextView(context);
        confirm.setText(android.R.string.ok);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirm.setTextColor(Color.WHITE);
        confirm.setGravity(Gravity.CENTER);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(0xFF2196F3);
        buttonBg.setCornerRadius(dp(context, 4));
        confirm.setBackground(buttonBg);
        confirm.setOnClickListener(onConfirm);
        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 40));
        confirmLp.topMargin = dp(context, 20);
        panel.addView(confirm, confirmLp);

        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        close.setGravity(Gravity.CENTER);
        close.setContentDescription("close");
        close.setOnClickListener(onClose);
        root.addView(close, new FrameLayout.LayoutParams(dp(context, 40), dp(context, 40), Gravity.END | Gravity.TOP));
        return root;
    }

    private View buildItemView(Context context, PermissionItem item) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (item.permissionIconRes != 0) {
            ImageView icon = new ImageView(context);
            // An invalid icon id is only logged; the ImageView is still added and keeps its 40dp
            // slot.
            try {
                icon.setImageResource(item.permissionIconRes);
            } catch (Exception e) {
                LogUtils.e(TAG, "icon not found: " + item.permissionIconRes);
            }
            itemView.addView(icon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        }
        TextView name = new TextView(context);
        name.setText(item.permissionName);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        itemView.addView(name, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return itemView;
    }

    /**
     * 弹窗展示的说明项;没有说明项时按权限名展示要申请的权限
     */
    private List<PermissionItem> getDialogItems() {
        if (permissionItems != null && !permissionItems.isEmpty()) return permissionItems;
        List<PermissionItem> items = new ArrayList<>();
        for (String permission : getRequestPermissions()) {
            // The fallback display name is the text after the last dot, so
            // android.permission.CAMERA shows as CAMERA; a name without a dot is shown whole,
            // since lastIndexOf returns -1.
            items.add(new PermissionItem(permission, permission.substring(permission.lastIndexOf('.') + 1), 0));
        }
        return items;
    }

    private static int dp(Context context, float dp) {
        // Converts dp to pixels, rounded to nearest: 290dp at density 2.75 is 797.5, plus 0.5
        // gives 798.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
