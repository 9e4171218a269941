/*
 * Adapts the LQMediaPlayer callback interface to the app's VideoPlayListener, mostly by renaming.
 * The error, stall and URL callbacks, and the three that carry a map, each reach the listener
 * under a different method name, with their arguments passed on unchanged. Two callbacks also act
 * on the player itself: preparation first calls tea_auto_play_inner on it, and a successful open
 * hooks the render's first-frame callback. The listener field is read anew on each callback, so
 * setListener can swap or clear it at any time, even after playback has started.
 */
package cn.com.garmetra.service.system;

import android.util.Log;
import android.view.SurfaceView;

import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayer;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayerListener;
import com.sina.sinavideo.coreplayer.lqplayer.LQVideoRender;

import java.util.Map;

/**
 * Forwards player callbacks to one optional VideoPlayListener. Nothing is forwarded while no
 * listener is set.
 */
public class VideoPlayerListener implements LQMediaPlayerListener {
  public static ChangeQuickRedirect changeQuickRedirect;

  /**
   * Only onPrepared and onOpenSucess use this field, and they call it without a null check, so the
   * constructor needs a non-null player.
   */
  private LQMediaPlayer player;
  private SurfaceView surfaceView;
  private VideoPlayListener listener;

  public VideoPlayerListener(LQMediaPlayer player, SurfaceView surfaceView) {
    this.player = player;
    this.surfaceView = surfaceView;
  }

  /**
   * Passing null stops forwarding from the next callback on. The work that onPrepared and
   * onOpenSucess do on the player still happens.
   */
  public void setListener(VideoPlayListener listener) {
    this.listener = listener;
  }

  @Override
  public void onPrepared() {
    // Like every callback here, it first offers the call to PatchProxy and does nothing more when
    // a patch handles it.
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3855,
        new Class[0], Void.TYPE).isSupported) {
      return;
    }
    // This runs before the listener check, so the player is given false whether or not a listener
    // is set.
    player.tea_auto_play_inner(false);
    if (listener != null) {
      listener.onPrepared();
    }
  }

  @Override
  public void onBufferingStart() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3856,
        new Class[0], Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onBufferingStart();
    }
  }

  /**
   * Both values reach the listener in the same order and unchanged; no scaling or clamping happens
   * here.
   */
  @Override
  public void onBufferingUpdate(int percent, int position) {
    if (PatchProxy.proxy(new Object[]{new Integer(percent), new Integer(position)}, this, changeQuickRedirect,
        false, 3857, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onBufferingUpdate(percent, position);
    }
  }

  /**
   * The listener receives this as onError, with the error type first and the code second.
   */
  @Override
  public void onErrorReport(int errType, int errCode) {
    if (PatchProxy.proxy(new Object[]{new Integer(errType), new Integer(errCode)}, this, changeQuickRedirect,
        false, 3858, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onError(errType, errCode);
    }
  }

  @Override
  public void onComplete() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3859,
        new Class[0], Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onCompletion();
    }
  }

  @Override
  public void onUpdatePlayPosition(int msec) {
    if (PatchProxy.proxy(new Object[]{new Integer(msec)}, this, changeQuickRedirect, false, 3860,
        new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onPositionChanged(msec);
    }
  }

  @Override
  public void onDecodeTypeChange(int decodeType) {
    if (PatchProxy.proxy(new Object[]{new Integer(decodeType)}, this, changeQuickRedirect, false, 3861,
        new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onDecodeTypeChanged(decodeType);
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height) {
    if (PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, this, changeQuickRedirect,
        false, 3862, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onVideoSize(width, height);
    }
  }

  /**
   * The listener receives the stall report as onStallReport, with urlInfo passed as it is.
   */
  @Override
  public void onCatonAnalysis(String urlInfo) {
    if (PatchProxy.proxy(new Object[]{urlInfo}, this, changeQuickRedirect, false, 3863,
        new Class[]{String.class}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onStallReport(urlInfo);
    }
  }

  @Override
  public void onDecoderStatusReport(int decoderType, String decoderName) {
    if (PatchProxy.proxy(new Object[]{new Integer(decoderType), decoderName}, this, changeQuickRedirect, false, 3864,
        new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onDecoderStatus(decoderType, decoderName);
    }
  }

  @Override
  public void onUpdateDuration(int msec) {
    if (PatchProxy.proxy(new Object[]{new Integer(msec)}, this, changeQuickRedirect, false, 3865,
        new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onDurationChanged(msec);
    }
  }

  /**
   * The listener receives a new URL from this callback as onUrlChanged.
   */
  @Override
  public void onDLNANewVideoUrl(String newUrl) {
    if (PatchProxy.proxy(new Object[]{newUrl}, this, changeQuickRedirect, false, 3866,
        new Class[]{String.class}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onUrlChanged(newUrl);
    }
  }

  /**
   * The three report callbacks map to onStatsEvent, onEventWithParams and onReportEvent in that
   * order. Each hands over the same map reference it was given.
   */
  @Override
  public void onMsgReport(String action, Map<String, String> map) {
    if (PatchProxy.proxy(new Object[]{action, map}, this, changeQuickRedirect, false, 3867,
        new Class[]{String.class, Map.class}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onStatsEvent(action, map);
    }
  }

  @Override
  public void onVLogReport(String action, Map<String, String> map) {
    if (PatchProxy.proxy(new Object[]{action, map}, this, changeQuickRedirect, false, 3868,
        new Class[]{String.class, Map.class}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onEventWithParams(action, map);
    }
  }

  @Override
  public void onELogReport(String action, Map<String, String> map) {
    if (PatchProxy.proxy(new Object[]{action, map}, this, changeQuickRedirect, false, 3869,
        new Class[]{String.class, Map.class}, Void.TYPE).isSupported) {
      return;
    }
    if (listener != null) {
      listener.onReportEvent(action, map);
    }
  }

  @Override
  public void onOpenSucess() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3870,
        new Class[0], Void.TYPE).isSupported) {
      return;
    }
    // If the player has no render at this point, no first-frame hook is set, and
    // setFirstFrameClock is never called for this open.
    if (player.getVideoRender() != null) {
      player.getVideoRender()
          .setOnFirstFrameDrawListener(new LQVideoRender.onFirstFrameDrawListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Left empty; only the moment just before the first frame is drawn is recorded.
            @Override
            public void onFirstFrameDidDraw() {

            }

            @Override
            public void onFirstFrameWillDraw() {
              if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3871,
                  new Class[0], Void.TYPE).isSupported) {
                return;
              }
              // Records the first-frame time on the player just before the first frame is drawn.
              if (player != null) {
                player.setFirstFrameClock();
              }
            }
          });
    }
    // The listener hears of the open only after the first-frame hook is in place, so a frame drawn
    // during its onOpened is still timed.
    if (listener != null) {
      listener.onOpened();
    }
    // Runs after the listener's onOpened returns, so the logged duration is read afterwards.
    Log.i("onOpenSuccess", "onOpenSuccess:" + player.getDuration());
  }
}
