/*
 * Hosts the music home web page and supplies its first page of data from native code. initData
 * reads launch extras and asks the presenter to load. The result is wrapped as a 200 response for
 * the page's onFirstAjax handler. The data can arrive before the page is ready, so events wait in
 * pendingData until sendReadyEvent sends them; the queue is then set to null, and later events go
 * straight to the web view.
 */
package cn.com.garmetra.module.music.ui.fragment;

import android.content.Intent;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.music.contract.MusicHomeView;
import cn.com.garmetra.module.music.presenter.MusicPresenter;

import com.sina.news.jsbridge.JsBridgeCallback;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class MusicHomeFragment extends BaseHybridFragment<MusicPresenter> implements MusicHomeView {

  private String type;

  private String fromPage;

  private String defaultTab;

  private String postMusicId;

  // Bridge events held back until the page reports ready; null once flushed
  private volatile Map<String, String> pendingData = new HashMap<>();

  @Override
  public MusicPresenter newPresenter() {
    return buildPresenter();
  }

  @Override
  public MusicPresenter createPresenter() {
    return buildPresenter();
  }

  @Override
  public void initData(Intent intent) {
    super.initData(intent);
    if (intent != null) {
      type = intent.getStringExtra("type");
      fromPage = intent.getStringExtra("fromPage");
      defaultTab = intent.getStringExtra("defaultTab");
      postMusicId = intent.getStringExtra("postMusicId");
    }
    // Loading starts after the extras are read, and its result may arrive before or after the
    // ready event.
    presenter.loadData();
  }

  @Override
  public void showHomeFirstPage(MusicHomeFirstPageBean data) {
    Map<String, Object> map = new HashMap<>();
    map.put("data", data);
    map.put("statusCode", 200);
    String response = HybridUtils.buildResponse(map);
    if (pendingData != null) {
      // Keyed by handler name, so a second response before ready replaces the first and only the
      // latest is sent.
      pendingData.put("hb.core.onFirstAjax", response);
    } else {
      webView.callHandler("hb.core.onFirstAjax", response, new JsBridgeCallback() {
      });
    }
  }

  @Override
  public void sendReadyEvent() {
    super.sendReadyEvent();
    LogUtils.log("MusicHomeFragment", "registerReady= " + System.currentTimeMillis());
    if (pendingData != null) {
      // Flushes before clearing the queue, because flushPendingData iterates pendingData and would
      // fail on null.
      flushPendingData();
      pendingData = null;
    }
  }

  private void flushPendingData() {
    // Queued entries go out in HashMap iteration order, not in the order they were added.
    for (String key : pendingData.keySet()) {
      webView.callHandler(key, pendingData.get(key), null);
    }
  }

  @Override
  public String getPageName() {
    return "music_home";
  }

  @Override
  public void onPageParams(Map map) {
    super.onPageParams(map);
    map.put("type", type);
    map.put("fromPage", fromPage);
    map.put("defaultTab", defaultTab);
    map.put("postMusicId", postMusicId);
  }

  public MusicPresenter buildPresenter() {
    return new MusicPresenter();
  }

  @Override
  public MvpView getMvpView() {
    return this;
  }
}
