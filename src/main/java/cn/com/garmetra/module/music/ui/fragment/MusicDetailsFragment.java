/*
 * Hosts the music detail web page in a hybrid fragment and ties it to the native navigation bar
 * and the delete flow. Launch extras are read in initData, kept in fields and passed to the page
 * in onPageParams. Star and share taps are sent to the page as onNativeClick events, and the
 * page's title-change value sets the activity's collect icon. When the page asks to remove a
 * track, a confirm dialog appears; confirming calls the presenter, a successful delete closes the
 * page, and the dialog is dismissed on destroy.
 */
package cn.com.garmetra.module.music.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicDetailsView;
import cn.com.garmetra.module.music.presenter.MusicDetailsPresenter;
import cn.com.garmetra.module.music.ui.activity.MusicDetailActivity;

import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class MusicDetailsFragment extends BaseHybridFragment<MusicDetailsPresenter> implements MusicDetailsView {

  private String pageId;
  private String musicId;
  private String authUid;
  private String type;
  private String fromPage;

  @Override
  public MusicDetailsPresenter newPresenter() {
    return buildPresenter();
  }

  @Override
  public MusicDetailsPresenter createPresenter() {
    return buildPresenter();
  }

  public MusicDetailsPresenter buildPresenter() {
    return new MusicDetailsPresenter();
  }

  @Override
  public void initData(Intent intent) {
    // Extras are read before super.initData, so the fields are already set when the base class
    // continues; with a null intent all five stay null and reach the page as null.
    if (intent != null) {
      pageId = intent.getStringExtra("pageId");
      musicId = intent.getStringExtra("musicId");
      authUid = intent.getStringExtra("authUid");
      type = intent.getStringExtra("type");
      fromPage = intent.getStringExtra("fromPage");
    }
    LogUtils.log("MusicDetailsFragment", "mPageId= " + pageId + "mAuthUid= " + authUid + " musicId== "+musicId);
    super.initData(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_music_details;
  }

  @Override
  public void onPageParams(Map map) {
    map.put("authUid", authUid);
    map.put("musicId", musicId);
    map.put("type", type);
    map.put("fromPage", fromPage);
    // Tags the presenter with the web view's hash code, an id for this page instance, before the
    // base class sends the parameters.
    presenter.setTagId(String.valueOf(webView.hashCode()));
    super.onPageParams(map);
  }

  @Override
  public void onTitleChanged(String collectAction) {
    super.onTitleChanged(collectAction);
    LogUtils.log("updateCollectStatus", "collectAction== " + collectAction);
    // A null or empty value leaves the icon as it is; "1" shows collected, and any other non-empty
    // value shows not collected.
    if (!TextUtils.isEmpty(collectAction) && getActivity() != null){
      if (getActivity() instanceof MusicDetailActivity) {
        ((MusicDetailActivity) getActivity()).updateCollectIcon("1".equals(collectAction));
      }
    }
  }

  public void onCollectClick() {
    // Only starring needs a logged-in user; when checkLogin fails, nothing is sent to the page.
    if(!presenter.checkLogin()){
      return;
    }
    Map<String, Object> map = new HashMap<>(1);
    map.put("target", "navBar_star");
    webView.callHandler("hb.core.onNativeClick", HybridUtils.buildResponse(map), null);
  }

  public void onShareClick() {
    Map<String, Object> map = new HashMap<>(1);
    map.put("target", "navBar_share");
    webView.callHandler("hb.core.onNativeClick", HybridUtils.buildResponse(map), null);
  }

  @Override
  public void removeMusic(String musicId) {
    if(getActivity() != null) {
      // Each removal request creates a new dialog and replaces the field, so dismissDialog only
      // reaches the latest one.
      deleteDialog = new AlertDialog(getActivity());
      deleteDialog.setConfirmText(getString(R.string.common_confirm)).setDialogMessage(getString(R.string.music_delete_tip)).setCancelText(getString(R.string.common_cancel)).setConfirmCallback(new AlertDialog.ActionListener() {
        @Override
        public void onAction(AlertDialog alert) {
          presenter.deleteMusic(musicId);
        }
      });
      deleteDialog.setOwner(this);
      deleteDialog.setEventTag("alert_dialog");
      deleteDialog.show();
    }
  }

  private AlertDialog deleteDialog;

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closing the dialog here keeps it from outliving the fragment; dismissDialog returns early if
    // no dialog was ever created.
    dismissDialog();
  }

  @Override
  public void onDeleteSuccess() {
    goBack();
  }

  @Override
  public String getPageName() {
    return "music_subject";
  }

  public void dismissDialog(){
    // Any exception from dismissing is printed and swallowed, so teardown goes on.
    try {
      if(deleteDialog == null){
        return;
      }
      if(deleteDialog.isShowing()){
        deleteDialog.dismiss();
      }
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public MvpView getMvpView() {
    return this;
  }
}
