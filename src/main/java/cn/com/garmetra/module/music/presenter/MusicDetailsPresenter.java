/*
 * Connects a music-details view to the music and user services and the event bus. Key-click events
 * whose tag id matches this presenter's tagId make the view remove that music. deleteMusic passes
 * the deletion to IMusicService under this presenter's key, and the delete-result event shows a
 * toast and, on success, notifies the view. The services are looked up in attachView, so it must
 * run before deleteMusic.
 */
package cn.com.garmetra.module.music.presenter;

import cn.com.garmetra.lib.base.action.on.OnDeleteMusicAction;
import cn.com.garmetra.lib.base.action.on.OnDeleteMusicKeyClickAction;
import cn.com.garmetra.lib.base.bean.on.OnDeleteMusicBean;
import cn.com.garmetra.lib.base.bean.on.OnDeleteMusicKeyClickBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IMusicService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.contract.MusicDetailsView;

import com.common.lib.model.WorkRunnable;
import com.sn.lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicDetailsPresenter extends BaseBiuBiuPresenter<MusicDetailsView> {

  private IMusicService musicService;
  private IUserService userService;

  @Override
  public void attachView(MusicDetailsView view) {
    super.attachView(view);
    musicService = getService(IMusicService.class);
    userService = getService(IUserService.class);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAction(OnDeleteMusicKeyClickAction action) {
    // While tagId is null, equals on a non-null event tag is false, so every key click is ignored
    // until setTagId has run.
    if (!action.getTagId().equals(tagId)) {
      return;
    }
    OnDeleteMusicKeyClickBean data = action.getData();
    view.removeMusic(data.getMusicId());
  }

  public void deleteMusic(String musicId) {
    musicService.deleteMusic(getPresenterKey(), musicId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAction(OnDeleteMusicAction action) {
    OnDeleteMusicBean data = action.getData();
    if (data == null) {
      return;
    }
    if (action.isSuccess()) {
      ToastUtils.show(R.string.music_delete_success);
      view.onDeleteSuccess();
    } else {
      ToastUtils.show(R.string.music_delete_fail);
    }
  }

  private String tagId;

  public void setTagId(String tagId) {
    this.tagId = tagId;
  }

  @Override
  public boolean useEventBus() {
    return true;
  }

  /**
   * Repeats the service lookup in case attachView found none. It returns false when no user
   * service exists, and otherwise returns what runIfLogin reports with no work to run.
   */
  public boolean checkLogin() {
    if (userService == null) {
      userService = getService(IUserService.class);
    }
    if (userService == null) {
      return false;
    }
    return userService.runIfLogin((WorkRunnable) null);
  }
}
