package cn.com.garmetra.module.play.contract;

import com.sn.lib.mvp.MvpView;

/**
 * Display callbacks for the play screen.
 */
public interface PlayView extends MvpView {

  void setTitle(String title);

  void setCurrentPage(int currentPosition);

  void hideProgress();

  void setVideoPosition(int playCountPosition);

  void showError();

  void setLoading(boolean isLoading);

  void setMuted(boolean isMuted);

  void onRefresh();
}
