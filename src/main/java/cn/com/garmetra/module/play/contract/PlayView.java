/*
 * Main play screen callbacks for a presenter: follow count, current page, upload progress and
 * success, unread notices, tab selection and refresh.
 */
package cn.com.garmetra.module.play.contract;

import com.sn.lib.mvp.MvpView;

public interface PlayView extends MvpView {

  void setAttentionCount(String attentionCount);

  void setCurrentPage(int currentPosition);

  void onUploadSuccess();

  void setUploadProgress(int progress);

  void selectAttentionTab();

  void showUploadProgress(boolean isLoading);

  void setHasUnreadNotice(boolean hasUnread);

  void onRefresh();
}
