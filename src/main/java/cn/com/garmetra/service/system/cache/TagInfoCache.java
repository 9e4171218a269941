/*
 * Stores the latest video tag info and music tag info as models in a preference namespace given at
 * construction, each under its own fixed key, through BasePreferences putModel and getModel. A
 * setter replaces whatever was stored under its key, and the matching getter returns what getModel
 * yields for that key and type. Each setter and getter first lets PatchProxy handle the call and
 * returns its result when it does.
 */
package cn.com.garmetra.service.system.cache;

import android.content.Context;

import cn.com.garmetra.lib.base.bean.feed.MusicTagInfo;
import cn.com.garmetra.lib.base.bean.feed.VideoTagInfo;

import com.common.lib.base.BasePreferences;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class TagInfoCache extends BasePreferences {
  public static ChangeQuickRedirect changeQuickRedirect;

  public TagInfoCache(Context context, String namespace) {
    super(context, namespace);
  }

  public void setVideoTagInfo(final VideoTagInfo info) {
    if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 3987,
        new Class[]{VideoTagInfo.class},
        Void.TYPE).isSupported) {
      return;
    }
    // There is one slot for each kind, not a list, so this overwrites the previously stored video
    // tag info.
    putModel("KEY_VIDEO_TAG_INFO", info);
  }

  public void setMusicTagInfo(final MusicTagInfo info) {
    if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 3988,
        new Class[]{MusicTagInfo.class}, Void.TYPE).isSupported) {
      return;
    }
    putModel("KEY_MUSIC_TAG_INFO", info);
  }

  public VideoTagInfo getVideoTagInfo() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3989,
        new Class[0], VideoTagInfo.class);
    if (result.isSupported) {
      return (VideoTagInfo) result.result;
    }
    return getModel("KEY_VIDEO_TAG_INFO", VideoTagInfo.class);
  }

  public MusicTagInfo getMusicTagInfo() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3990,
        new Class[0], MusicTagInfo.class);
    if (result.isSupported) {
      return (MusicTagInfo) result.result;
    }
    return getModel("KEY_MUSIC_TAG_INFO", MusicTagInfo.class);
  }
}
