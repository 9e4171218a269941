/*
 * Shows a first-record prompt inflated from dialog_first_record_prompt with two tappable views.
 * The record button stores IS_FIRST_RECORD as true through RecordSpHelper and then dismisses. The
 * close icon sets closeClicked, dismisses, and then calls the optional OnCloseListener. initView
 * reads both views from contentView, so the layout must already be inflated when it runs.
 */
package cn.com.garmetra.module.record.ui.dialog;

import android.content.Context;
import android.view.View;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.util.RecordSpHelper;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.dialog.BaseDialog;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

public class FirstRecordPromptDialog extends BaseDialog<String> implements View.OnClickListener {
    /**
     * Hot-patch hook read by PatchProxy. When an installed patch handles a guarded method,
     * isSupported is true and the method returns before running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private SNTextView recordButton;
    private SNImageView closeView;
    private OnCloseListener closeListener;
    /**
     * Set only by the close icon and never cleared here, so after dismissal it tells a close apart
     * from a tap on the record button.
     */
    public boolean closeClicked;

    public FirstRecordPromptDialog(Context context, BaseDialog.DialogListener listener) {
        super(context, listener);
        setEventTag(context.getString(R.string.record_dialog_event_name));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_first_record_prompt;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2704, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        recordButton = (SNTextView) contentView.findViewById(R.id.tv_record_to_record);
        closeView = (SNImageView) contentView.findViewById(R.id.iv_record_close);
        recordButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2705, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_record_to_record) {
            // Saves the flag before dismissing. This path does not call closeListener.
            RecordSpHelper.getInstance().putBoolean("IS_FIRST_RECORD", true);
            dismiss();
        } else if (id == R.id.iv_record_close) {
            closeClicked = true;
            dismiss();
            // The listener is optional and runs after dismiss. With no listener set, only the flag
            // and the dismissal take effect.
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
