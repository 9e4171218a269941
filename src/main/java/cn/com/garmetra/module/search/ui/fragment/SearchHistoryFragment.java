/*
 * Shows the saved search terms as removable chips in a flow layout and lets the user run one
 * again, delete one or clear them all. initView binds the views, wires the clear button to a
 * confirmation dialog and calls showHistory. showHistory rebuilds every chip from the presenter's
 * list each time it runs. Each change goes through the presenter first and then calls showHistory
 * again, so the screen follows the stored list. fromType and fromPage are set from outside and
 * passed along with any search started from a chip, and most methods first let a loaded Robust
 * patch replace their body.
 */
package cn.com.garmetra.module.search.ui.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.contract.SearchHistoryView;
import cn.com.garmetra.module.search.presenter.SearchHistoryPresenter;
import cn.com.garmetra.module.search.ui.activity.SearchActivity;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.base.view.SNView;
import com.sn.lib.widgets.flowlayout.FlowLayout;

import java.util.List;

public class SearchHistoryFragment extends BaseBiuBiuFragment implements SearchHistoryView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private FlowLayout historyLayout;
    private SNTextView recentView;
    private SNTextView clearButton;
    private SNTextView emptyView;
    private SNView dividerView;
    /**
     * Kept in a field so onDestroy can dismiss the dialog if it is still showing when the fragment
     * is destroyed.
     */
    private AlertDialog clearDialog;
    /**
     * Passed unchanged to the presenter's search when a chip is tapped; if the setter was never
     * called, the int default 0 and a null fromPage are sent instead.
     */
    private int fromType;
    private String fromPage;

    @Override
    public AbsPresenter getPresenter() {
        // Delegates to createPresenter, so a patch for that method also changes which presenter is
        // returned here.
        return createPresenter();
    }

    public static SearchHistoryFragment newInstance() {

        // When a Robust patch is loaded and supports this static factory, its returned instance is
        // used instead of a new fragment.
        PatchProxyResult proxyResult = PatchProxy.proxy(
                new Object[0], null, changeQuickRedirect, true, 2968, new Class[0],
                SearchHistoryFragment.class
        );
        if (proxyResult.isSupported) {
            return (SearchHistoryFragment) proxyResult.result;
        }
        return new SearchHistoryFragment();
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public SearchHistoryPresenter createPresenter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this,
                changeQuickRedirect, false, 2969, new Class[0], SearchHistoryPresenter.class);
        if (proxyResult.isSupported) {
            return (SearchHistoryPresenter) proxyResult.result;
        }
        return new SearchHistoryPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_history;
    }

    @Override
    public void initData(Intent intent) {
    }

    @Override
    public void initView(View view) {
        // A supporting patch takes over view setup entirely, and on that path none of the view
        // fields below are bound.
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                2970, new Class[]{View.class}, void.class).isSupported) {
            return;
        }
        // All five lookups must run before the showHistory call at the end, because setListVisible
        // and the chip loop use every one of these views.
        clearButton = (SNTextView) view.findViewById(R.id.tv_search_history_clear);
        historyLayout = (FlowLayout) view.findViewById(R.id.fl_search_history_list);
        emptyView = (SNTextView) view.findViewById(R.id.tv_no_search_history);
        dividerView = (SNView) view.findViewById(R.id.view_divider);
        recentView = (SNTextView) view.findViewById(R.id.tv_recent);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v},
                        this, changeQuickRedirect, false, 2974, new Class[]{View.class},
                        void.class).isSupported) {
                    return;
                }
                // The dialog is built with the Activity as context; a detached fragment has none,
                // so the tap is ignored.
                if (getActivity() == null) {
                    return;
                }
                // A new dialog is built on every tap and replaces the reference that onDestroy
                // later dismisses.
                clearDialog = new AlertDialog(getActivity());
                clearDialog.setDialogTitle(getString(R.string.confirm_clear_search))
                        .setConfirmText(getString(R.string.common_confirm))
                        .setCancelText(getString(R.string.common_cancel))
                        .setConfirmCallback(new AlertDialog.ActionListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onAction(AlertDialog dialog) {
                                if (PatchProxy.proxy(new Object[]{dialog},
                                        this, changeQuickRedirect, false, 2975,
                                        new Class[]{AlertDialog.class}, void.class).isSupported) {
                                    return;
                                }
                                ((SearchHistoryPresenter) presenter).clearHistory();
                                showHistory();
                            }
                        });
                clearDialog.setCanceledOnTouchOutside(true);
                clearDialog.setOwner(v);
                clearDialog.setEventTag("alert_dialog");
                clearDialog.show();
                // Report the shown dialog to GrowingIO by its matching base class
                boolean tracked = false;
                // The checks run in order, and the tracked flag skips the later ones once a base
                // class has matched, so the dialog is reported at most once.
                if (VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V",
                        "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) clearDialog);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V",
                        "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) clearDialog);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V",
                        "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) clearDialog);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V",
                        "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) clearDialog);
                }
            }
        });
        // Draws the initial list once every view field has been bound.
        showHistory();
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this,
                changeQuickRedirect, false, 2971, new Class[0], void.class).isSupported) {
            return;
        }
        // super runs first, and the dialog cleanup after it is wrapped so that an exception while
        // dismissing is printed and not rethrown.
        super.onDestroy();
        try {
            // There is no dialog when the clear button was never tapped.
            if (clearDialog == null) {
                return;
            }
            if (clearDialog.isShowing()) {
                clearDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHistory() {
        if (PatchProxy.proxy(new Object[0], this,
                changeQuickRedirect, false, 2972, new Class[0], void.class).isSupported) {
            return;
        }
        // A null list and an empty list both show only the empty-state text, and only a non-empty
        // list rebuilds the chips.
        List<String> searchHistory = ((SearchHistoryPresenter) presenter).getHistory();
        if (searchHistory != null) {
            if (searchHistory.size() == 0) {
                setListVisible(false);
            } else {
                setListVisible(true);
                // Old chips are removed before new ones are added, so a redraw after a delete or
                // clear does not duplicate entries.
                historyLayout.removeAllViews();

                for (int i = 0; i < searchHistory.size(); i++) {
                    View historyViewItem = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_search_history, null, false);
                    final SNTextView textView = (SNTextView) historyViewItem
                            .findViewById(R.id.tv_search_history);
                    final SNImageView clearIcon = (SNImageView) historyViewItem
                            .findViewById(R.id.iv_search_clear);
                    textView.setText(searchHistory.get(i));
                    // Caps the chip text at the screen width minus 50 dp in pixels. For example,
                    // on a 1080 px screen where 50 dp is 150 px, the limit is 930 px.
                    textView.setMaxWidth(AppConfig.getScreenWidth() - DisplayUtils.dpToPx(AppContext
                            .getContext(), 50.0F));
                    // The position is stored as a tag and read at click time. Because the whole
                    // list is redrawn after each removal, the tags stay aligned with the
                    // presenter's list.
                    historyViewItem.setTag(i);
                    clearIcon.setTag(i);
                    clearIcon.setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (PatchProxy.proxy(new Object[]{v},
                                    this, changeQuickRedirect, false, 2976,
                                    new Class[]{View.class}, void.class).isSupported) {
                                return;
                            }
                            ((SearchHistoryPresenter) presenter)
                                    .removeHistory(((Integer) v.getTag()));
                            showHistory();
                        }
                    });

                    historyViewItem.setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (PatchProxy.proxy(new Object[]{v},
                                    this, changeQuickRedirect, false, 2977,
                                    new Class[]{View.class}, void.class).isSupported) {
                                return;
                            }
                            ((SearchActivity) getActivity()).setSearchKeyword(textView.getText()
                                    .toString());
                            ((SearchHistoryPresenter) presenter).search(textView.getText().toString(),
                                    fromType, fromPage);
                        }
                    });
                    historyLayout.addView(historyViewItem);
                }
            }
        } else {
            setListVisible(false);
        }
    }

    /**
     * Switches between two states. With history, the clear button, the recent label, the divider
     * and the chips are visible and the empty text is gone; without history, only the empty text
     * shows.
     */
    private void setListVisible(boolean hasHistory) {
        // The boolean is passed to the patch hook boxed as a Byte, 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{new Byte(hasHistory ? (byte) 1 : (byte) 0)},
                this, changeQuickRedirect, false, 2973, new Class[]{boolean.class},
                void.class).isSupported) {
            return;
        }
        clearButton.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        recentView.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasHistory ? View.GONE : View.VISIBLE);
        historyLayout.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        return "search_history";
    }

    @Override
    public MvpView createLoader() {
        // The fragment itself serves as the view that the presenter talks to.
        return this;
    }
}
