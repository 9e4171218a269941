/*
 * Shows a list of strings in a dialog for single or multiple choice, backed by the nested
 * ItemAdapter, which renders each row and keeps the selected strings. Items, preselections, title
 * and button texts may be set before show; they live in fields, and onCreate copies them into the
 * views and into a new adapter. In single mode without confirm text a row tap returns its index at
 * once; with confirm text, or in multi mode, taps only toggle checks and the confirm button
 * reports the result. Closing plays a hide animation whose end handler calls the base cancel or
 * dismiss.
 */
package com.sn.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.widgets.base.widget.TrackedDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择列表内容，单选的加载列表，或者多选的加载列表
 */
public class ListDialog extends TrackedDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private ListView listView;
    private ItemAdapter adapter;
    private String title;
    private String confirmText;
    private String cancelText;
    private ResultListener cancelCallback;
    private ResultListener confirmCallback;
    private AnimationSet showAnim;
    private AnimationSet hideAnim;
    private Animation fadeAnim;
    private float originalAlpha;
    private boolean confirmVisible; // confirm button visibility
    private boolean showCancel;
    private boolean pendingCancel; // dialog cancel or dismiss opt after animationEnd
    /**
     * Either ItemAdapter.MODE_SINGLE_OPT or MODE_MULTI_OPT; any other value follows the
     * multi-choice paths in onClick and onItemClick but shows no checks unless a confirm text is
     * set.
     */
    private int mode;
    /**
     * Selection is matched by string, so if the same string appears twice both rows share one
     * check state and indexOf in onClick returns the first position.
     */
    private List<String> items = new ArrayList<>();
    private List<String> checkedItems = new ArrayList<>();

    public ListDialog(Context context, int mode) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.mode = mode;
        showAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_modal_in);
        hideAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_modal_out);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
                // Dialog will dismiss later when the animation end handler post to the event queue
                rootView.post(new Runnable() {
                    // The base cancel or dismiss is used because cancel is overridden to animate;
                    // the base cancel then fires the OnCancelListener registered below.
                    @Override
                    public void run() {
                        // Dismiss or cancel
                        if (pendingCancel)
                            ListDialog.super.cancel();
                        else
                            ListDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 设置背景淡化动画
        fadeAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The window alpha is 1 minus the interpolated time, so 0.25 gives 0.75 and the
                // end gives 0; onStart writes originalAlpha back so a reopened dialog is not left
                // transparent.
                WindowManager.LayoutParams windowAtt = getWindow().getAttributes();
                windowAtt.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(windowAtt);
            }
        };
        fadeAnim.setDuration(120);
        
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached only when the base cancel runs after the hide animation; -1 matches the
                // value the cancel button reports.
                if (cancelCallback!=null){
                    cancelCallback.onResult(ListDialog.this,-1);
                }
            }
        });
    }

    /**
     * Returns the dialog's own list, not the adapter's copy, so edits to it reach the rows only
     * through the next setItems or onCreate.
     */
    public List<String> getItems(){
        return items;
    }

    /** 设置显示的item的list */
    public ListDialog setItems(String[] items) {
        // The adapter copies the list into its own, so notifyDataSetChanged is needed to redraw;
        // before onCreate the strings are only stored.
        this.items.clear();
        for (String item:items){
            this.items.add(item);
        }
        if (adapter != null) {
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    /** 标记需要选择的item */
    public ListDialog setSelectedItems(String[] checkedItems) {
        this.checkedItems.clear();
        for (String item:checkedItems){
            this.checkedItems.add(item);
        }
        // The adapter's selection is replaced by the requested items.
        if (adapter != null) {
            adapter.clearSelection();
            for (String selected : this.checkedItems) {
                // The contains check keeps a string listed twice from being toggled back off.
                if (!adapter.getSelected().contains(selected))
                    adapter.toggleSelection(selected);
            }
            // update
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    /** 当前选中的item，多选时确认回调里用它取结果 */
    public List<String> getSelectedItems() {
        // Returns the adapter's live list, so onCreate must have run (the adapter is null before)
        // and the result changes with later taps.
        return adapter.getSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_list);
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        listView = (ListView) findViewById(R.id.listview_dialog_list);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // if the mode is multiOpt, use the default cancelTxt and confirmTxt when no content explicitly set
        if (mode == ItemAdapter.MODE_MULTI_OPT && TextUtils.isEmpty(cancelText)
                && TextUtils.isEmpty(confirmText)) {
            // The defaults apply only when both texts are empty; setting just one leaves the other
            // null, so that button stays hidden.
            cancelText = cancelButton.getResources().getString(R.string.dialog_cancel);
            confirmText = cancelButton.getResources().getString(R.string.dialog_ok);
        }
        setDialogTitle(title);
        // These calls also settle button visibility: a null text hides its button, and
        // confirmVisible is decided here, before the adapter setup reads it.
        setCancelText(cancelText);
        setConfirmText(confirmText);
        // Init the adapter
        adapter = new ItemAdapter(listView.getContext(), mode == ItemAdapter.MODE_MULTI_OPT);
        // A new adapter is built on every onCreate and its selection is rebuilt by toggling each
        // preselected string; in single mode check marks are turned on only when a confirm button
        // exists, so the pending choice can be seen.
        listView.setAdapter(adapter);
        adapter.setItems(items);
        for (String selected : checkedItems) {
            adapter.toggleSelection(selected);
        }
        if (isConfirmVisible())
            adapter.setCheckVisible(true);

        // Captured after the layout is set; onStart restores it because fadeAnim drives the window
        // alpha to 0 while closing.
        originalAlpha = getWindow().getAttributes().alpha;
    }

    public ListDialog setDialogTitle(String title){
        this.title = title;
        if (titleView!=null){
            titleView.setText(this.title);
            titleView.setVisibility(TextUtils.isEmpty(this.title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public boolean isConfirmVisible(){
        return confirmVisible;
    }

    public ListDialog setCancelVisible(boolean showCancel){
        this.showCancel = showCancel;
        if (cancelButton!=null){
            cancelButton.setVisibility(this.showCancel?View.VISIBLE:View.GONE);
        }
        return this;
    }

    /**
     * Unlike the alert dialog, null hides the cancel button here. Before onCreate only showCancel
     * is stored, and onCreate calls this again with the stored text.
     */
    public ListDialog setCancelText(String cancelText){
        this.cancelText = cancelText;
        if (cancelButton!=null && this.cancelText!=null){
            setCancelVisible(true);
            cancelButton.setText(this.cancelText);
        }else{
            setCancelVisible(false);
        }
        return this;
    }

    /**
     * confirmVisible changes only once the button exists, so it stays false until onCreate; it
     * then decides whether a row tap closes the dialog at once.
     */
    public ListDialog setConfirmText(String confirmText){
        this.confirmText = confirmText;
        if (confirmButton!=null && this.confirmText!=null){
            confirmVisible = true;
            confirmButton.setText(this.confirmText);
            confirmButton.setVisibility(View.VISIBLE);
        }else if(confirmButton!=null){
            confirmVisible = false;
            confirmButton.setVisibility(View.GONE);
        }
        return this;
    }

    public ListDialog setCancelOnTouchOutside(boolean cancel){
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ListDialog setCancelCallback(ResultListener callback){
        this.cancelCallback = callback;
        return this;
    }

    public ListDialog setConfirmCallback(ResultListener callback){
        this.confirmCallback = callback;
        return this;
    }

    @Override
    protected void onStart() {
        // The content frame is made visible again because the hide handler set it GONE.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = originalAlpha;
        getWindow().setAttributes(layoutParams);
        //Begin animation
        rootView.setVisibility(View.VISIBLE);
        rootView.startAnimation(showAnim);
    }

    @Override
    public void cancel() {
        animateDismiss(true);
    }

    /**
     * 带动画关闭dialog
     */
    public void dismissWithAnimation() {
        animateDismiss(false);
    }

    // Animate dismiss routine
    private void animateDismiss(boolean isCancel) {
        // Requires onCreate to have run, since confirmButton and rootView are used here without
        // null checks. Starting fadeAnim on the confirm button fades the whole window while the
        // hide animation runs.
        pendingCancel = isCancel;
        // play button animation
        confirmButton.startAnimation(fadeAnim);
        // close dialog animation
        rootView.startAnimation(hideAnim);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_dialog_cancel) {
            if (cancelCallback!=null){
                cancelCallback.onResult(this,-1);  // -1 mean cancel
            }
            dismissWithAnimation();
        } else if (v.getId() == R.id.btn_dialog_confirm) {
            // Single choice with a confirm button: the tag set by onItemClick names the picked
            // string, and if no row was tapped the first selected string, such as a preselection,
            // is used. indexOf turns it into a position, so items [A, B, C] with B tapped give 1,
            // and nothing selected gives -1, the same value as cancel.
            if (mode == ItemAdapter.MODE_SINGLE_OPT && isConfirmVisible()) {
                String selectedStr = (String) v.getTag();
                if (TextUtils.isEmpty(selectedStr)){
                    List<String> selected = adapter.getSelected();
                    if (!selected.isEmpty())
                        selectedStr = selected.get(0);
                }
                if (confirmCallback!=null){
                    confirmCallback.onResult(this, items.indexOf(selectedStr));
                }
            } else {
                if (confirmCallback!=null){
                    // Here the result is always 0 and carries no index; the checked items
                    // are read with getSelectedItems.
                    confirmCallback.onResult(this, 0);
                }
            }
            dismissWithAnimation();
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        // only change check state for determinate item
        if (mode == ItemAdapter.MODE_SINGLE_OPT) {
            // The row's tag, set in getView, is the item string, so selection is tracked by text
            // rather than by position.
            if (isConfirmVisible()) {
                // Clearing before toggling keeps at most one string selected; the tag stored on
                // the confirm button is what onClick reads.
                adapter.clearSelection();
                String selected = (String) view.getTag();
                confirmButton.setTag(selected);
                adapter.toggleSelection(selected);
                adapter.notifyDataSetChanged();
            } else {
                // Without a confirm button the tapped position i is returned directly and the
                // dialog closes.
                if (confirmCallback!=null){
                    confirmCallback.onResult(this, i); // index as result
                }
                dismissWithAnimation();
            }
        } else {
            // Each tap flips that string in or out of the selection, which the confirm callback
            // can read through getSelectedItems.
            String selected = (String) view.getTag();
            adapter.toggleSelection(selected);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders the strings with a check icon and keeps the selection as a list of strings; both
     * lists belong to the adapter, and setItems copies its argument into it.
     */
    public static class ItemAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        private List<String> selected = new ArrayList<>();
        private Context context;
        /**
         * Set by the dialog for single choice with a confirm button; either this or showChecks
         * makes the check icon visible.
         */
        private boolean checkVisible;
        private boolean showChecks; // mark operation mode: single or multi
        public static final int MODE_SINGLE_OPT = 0;
        public static final int MODE_MULTI_OPT = 1;

        public ItemAdapter(Context context, boolean showChecks) {
            this.context = context;
            this.showChecks = showChecks;
        }

        public void setCheckVisible(boolean visible) {
            this.checkVisible = visible;
        }

        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        /**
         * Adds the string if it is absent and otherwise removes the first equal entry, so two
         * calls with the same string cancel out.
         */
        public void toggleSelection(String check) {
            if (selected.contains(check)) {
                selected.remove(check);
            } else {
                selected.add(check);
            }
        }

        public void clearSelection(){
            this.selected.clear();
        }

        public List<String> getSelected() {
            return selected;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public String getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Get a View that displays the data at the specified position in the data set. You can either
         * create a View manually or inflate it from an XML layout file. When the View is inflated, the
         * parent View (GridView, ListView...) will apply layout parameters defined in the layout file.
         *
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Recycled rows reuse convertView, and their tag, text and icon are overwritten on
                // every call, so no state from a previous position remains.
                view = LayoutInflater.from(context).inflate(R.layout.item_dialog_list, null);
            }
            String item = getItemAt(position);
            view.setTag(item);
            TextView txtView = (TextView) view.findViewById(R.id.tv_dialog_item);
            txtView.setText(getItemAt(position));
            ImageView checkIcon = (ImageView) view.findViewById(R.id.iv_dialog_item_check);
            // The check icon is hidden only when the adapter is in neither multi mode nor single
            // choice with a confirm button; a visible but unselected row gets resource 0, which
            // clears the image.
            if (!showChecks && !checkVisible) {
                checkIcon.setVisibility(View.GONE);
            } else {
                checkIcon.setVisibility(View.VISIBLE);
                if (selected.contains(item)) {
                    checkIcon.setImageResource(R.drawable.icon_dialog_check_hook);
                } else {
                    checkIcon.setImageResource(0); // clear image
                }
            }
            return view;
        }
    }
    public interface ResultListener {
        /**
         * result is an item index from a single-choice tap or confirm, -1 for cancel or an empty
         * single choice, and 0 from the multi-choice confirm.
         */
        void onResult(ListDialog dialog, int result);
    }
}
