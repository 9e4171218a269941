/*
 * Hosts the music list web page and passes the host activity's launch extras to it. onPageParams
 * copies the classifyId, fromPage and type extras into the page parameter map when both an
 * activity and its intent are present; otherwise only the base class parameters are sent.
 */
package cn.com.garmetra.module.music.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;

import java.util.Map;

public class MusicListFragment extends BaseHybridFragment {

  @Override
  public BaseBiuBiuPresenter createPresenter() {
    return (BaseBiuBiuPresenter) newPresenter();
  }

  @Override
  public void onPageParams(Map map) {
    super.onPageParams(map);
    // Extras are read from the activity's intent each time parameters are built, not stored in
    // fields during initData.
    Activity activity = getActivity();
    if (activity != null){
      Intent intent = activity.getIntent();
      if (intent != null){
        String classifyId = intent.getStringExtra("classifyId");
        String fromPage = intent.getStringExtra("fromPage");
        String type = intent.getStringExtra("type");
        LogUtils.log("MusicListFragment", "classifyId= " + classifyId + "fromPage= " + fromPage + "type= " + type);
        map.put("classifyId", classifyId);
        map.put("fromPage", fromPage);
        map.put("type", type);
      }
    }
    super.onPageParams(map);
  }

  @Override
  public String getPageName() {
    return "music_list";
  }

  @Override
  public BaseBiuBiuPresenter newPresenter() {
    return null;
  }

  @Override
  public MvpView getMvpView() {
    return null;
  }

}
