/*
 * Shows the user's saved video drafts in a vertical list and lets them pick several and delete
 * them at once. The activity is the MVP view for DraftBoxPresenter: initView asks the presenter to
 * load drafts, and the presenter answers through showDrafts, showEmpty, onRefreshDone and
 * removeSelectedDrafts. The adapter reports how many drafts are picked through
 * onSelectionCountChanged, and that count drives the delete button, while the options menu toggles
 * select mode. Deleting goes through a confirm dialog whose callback hands the adapter's selected
 * drafts to the presenter, and once the list is empty the page closes itself.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.VideoDraftAdapter;
import cn.com.garmetra.module.record.contract.DraftListView;
import cn.com.garmetra.module.record.presenter.DraftBoxPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

@Route(path = "/record/draftBox")
public class DraftBoxActivity extends BaseBiuBiuActivity implements
        VideoDraftAdapter.DraftSelectListener, DraftListView {
    private RecyclerView recyclerView;
    private SNTextView deleteButton;
    private VideoDraftAdapter draftAdapter;
    private AlertDialog alertDialog;

    /**
     * True while the list is in multi-select mode; it starts false and only the menu_choose item
     * flips it.
     */
    private boolean selectMode;

    @Override
    public AbsPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public MvpView getView() {
        // Returns this activity typed as DraftListView, so the presenter's callbacks land in the
        // view methods below.
        return getRecordView();
    }

    public DraftBoxPresenter buildPresenter() { return new DraftBoxPresenter(); }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_draft_box;
    }

    @Override
    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_record_draft);
        deleteButton = rootView.findViewById(R.id.tv_record_delete);
        draftAdapter = new VideoDraftAdapter(this);
        draftAdapter.setSelectionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(draftAdapter);
        ((DraftBoxPresenter) presenter).loadDrafts();
        // Starts from zero picks, so the delete button begins hidden, since a count of 0 gives
        // View.GONE.
        onSelectionCountChanged(0);

    }

    @Override
    public void setupToolbar(Toolbar toolbar, TextView centerTitle, TextView rightTitle) {
        centerTitle.setText(R.string.record_draft_box);
        rightTitle.setText(R.string.record_record_draft_select);
        // deleteButton is assigned in initView, so this line needs initView to have run first or
        // it throws a NullPointerException.
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onBaseClick(View v) {
        if (v.getId() == R.id.tv_record_delete) {
            // The dialog and its texts are built once and then reused; the callback, owner and tag
            // are set again on every click.
            if (alertDialog == null) {
                alertDialog = new AlertDialog(this);
                alertDialog.setDialogTitle(getString(R.string.record_dialog_alert_title))
                        .setDialogMessage(getString(R.string.record_dialog_alert_delete_draft))
                        .setConfirmText(getString(R.string.record_dialog_alert_confirm_text))
                        .setCancelText(getString(R.string.record_dialog_alert_cancle_text));
            }
            // The selection is read when the user confirms, not when the dialog opens, so it
            // matches the adapter's state at that moment.
            alertDialog.setConfirmCallback(new AlertDialog.ActionListener() {
                @Override
                public void onAction(AlertDialog alertDialog) {
                    ((DraftBoxPresenter) presenter).deleteDrafts(draftAdapter.getSelectedDrafts());
                }
            });
            alertDialog.setOwner(v);
            alertDialog.setEventTag("alert_dialog");
            alertDialog.show();
        }
    }

    @Override
    public String getPageName() {
        return "draft_box";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending posts on the inherited handler so none of them run after the page is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
    //View
    @Override
    public void showDrafts(List<VideoDraftBean> drafts) {
        draftAdapter.updateData(drafts);

    }

    @Override
    public void showEmpty() {
        showEmptyView(false);

    }

    @Override
    public void onRefreshDone() {
        hideLoadingView();

    }

    @Override
    public void removeSelectedDrafts() {
        draftAdapter.deleteSelectedDrafts();

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the record album animations replace the default exit
        // transition; back presses and an empty list both close the page through here.
        overridePendingTransition(R.anim.anim_record_album_activity_in, R.anim.anim_record_album_activity_out);
    }

    @Override
    public void onClick(View v) {
        // Taps on the centre title are swallowed, and every other click goes on to the base class.
        if (v.getId() != R.id.tv_center_title)
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and goes straight to finish, which applies the custom
        // animation.
        finish();
    }

    @Override
    public void hideEmpty() {

    }

    @Override
    public void onSelectionCountChanged(int count) {
        // With 3 picks the button shows and its text is the select_num string formatted with 3;
        // with 0 the button is hidden, but its text is still set.
        deleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setText(getString(R.string.record_record_draft_select_num, count));
    }

    @Override
    public void onListEmpty() {
        onBackPressed();
    }

    public DraftListView getRecordView() {
        return this;
    }

    /**
     * toolbar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draft_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap flips select mode, passes the new mode to the adapter and swaps the menu title
        // between select and cancel.
        if (item.getItemId() == R.id.menu_choose) {
            //切换多选状态
            selectMode = !selectMode;
            draftAdapter.setEditMode(selectMode);
            item.setTitle(selectMode ? R.string.record_record_draft_select_cancle : R.string.record_record_draft_select);
            // Hides the delete button both on entering and on leaving select mode; it comes back
            // only when the adapter next reports a count above zero.
            deleteButton.setVisibility(View.GONE);
        }
        return super.onOptionsItemSelected(item);
    }

}
