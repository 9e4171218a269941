/*
 * View callbacks for music details: remove one music by id and report a finished deletion.
 */
package cn.com.garmetra.module.music.contract;

import com.sn.lib.mvp.MvpView;

public interface MusicDetailsView extends MvpView {

  void removeMusic(String musicId);
  /**
   * 删除成功
   */
  void onDeleteSuccess();
}
