/*
 * Shows a centred popup with a dislike animation. A Builder gathers layout, size, touch and
 * callback settings, build() inflates the layout and wires the popup window, and show() displays
 * it and starts the animation. Releasing a touch on the content reports onTouchUp and closes the
 * popup, while clicking the animation view reports onDislikeClick. dismiss() and isShowing() need
 * the window that apply() creates.
 */
package cn.com.garmetra.module.play.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import cn.com.garmetra.lib.ui.anim.view.VideoDisLikeAnimView;
import cn.com.garmetra.module.play.R;

import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.widget.TrackedPopupWindow;

import java.util.HashMap;
import java.util.Map;

public class DisLikePopup {

  /**
   * Copies the builder settings first because the inflation, sizing and outside-touch flag below
   * read the copied fields; the anchor is read from the builder directly.
   */
  public DisLikePopup apply(Builder builder) {
    applyBuilder(builder);
    contentView = (SNLinearLayout) View.inflate(context, layoutRes, null);
    popupWindow = new TrackedPopupWindow();
    popupWindow.setWidth(width);
    popupWindow.setHeight(height);
    popupWindow.setContentView(contentView);
    popupWindow.setOwner(builder.anchor);
    popupWindow.setEventTag("popup_window");
    animView = (VideoDisLikeAnimView) contentView.findViewById(R.id.iv_dis_like);
    // Returns true for every event, so the content view consumes all its touches; only ACTION_UP
    // notifies the callback and dismisses, and a failure there is logged instead of thrown.
    contentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          try {
            if (callback != null) {
              callback.onTouchUp();
            }
            popupWindow.dismiss();
          } catch (Exception e) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("TAG", "DisLikePopupWindow");
            extra.put("exception", e);
            LogUtils.error("不喜欢popupWindow关闭失败", extra);
          }
        }
        return true;
      }
    });
    animView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback != null) {
          callback.onDislikeClick();
        }
      }
    });
    popupWindow.setOutsideTouchable(outsideTouchable);
    return this;
  }

  /**
   * Public so callers can reach the window directly; it stays null until apply() runs.
   */
  public TrackedPopupWindow popupWindow;

  public void show() {
    if (popupWindow != null) {
      popupWindow.setAnimationStyle(R.style.pop_animation);
      // An Activity's decor view supplies the window to show over; any other context falls back to
      // the popup's own content view.
      View parent = context instanceof Activity
          ? ((Activity) context).getWindow().getDecorView() : contentView;
      popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    if (animView != null) {
      // Posted so start() runs from the view's message queue after showAtLocation has put the
      // popup on screen.
      animView.post(new Runnable() {
        @Override
        public void run() {
          animView.start();
        }
      });
    }
  }

  public void dismiss() {
    popupWindow.dismiss();
  }

  public boolean isShowing() {
    return popupWindow.isShowing();
  }


  private void applyBuilder(Builder builder) {
    layoutRes = builder.layoutRes;
    context = builder.context;
    outsideTouchable = builder.outsideTouchable;
    callback = builder.callback;
    height = builder.height;
    width = builder.width;
  }

  /**
   * Unset fields keep Java defaults: width, height and layoutRes 0, no callback, and outside
   * touches off.
   */
  public static class Builder {

    private int layoutRes;
    private Context context;
    private boolean outsideTouchable;
    private DisLikeCallback callback;
    private int width;
    private int height;
    private Object anchor;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setOutsideTouchable(boolean outsideTouchable) {
      this.outsideTouchable = outsideTouchable;
      return this;
    }

    public Builder setCallback(DisLikeCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder setHeight(int height) {
      this.height = height;
      return this;
    }

    public Builder setWidth(int width) {
      this.width = width;
      return this;
    }

    public Builder setLayoutRes(int layoutRes) {
      this.layoutRes = layoutRes;
      return this;
    }

    public Builder setAnchor(Object anchor) {
      this.anchor = anchor;
      return this;
    }

    public DisLikePopup build() {
      return new DisLikePopup().apply(this);
    }
  }

  private int layoutRes;
  private Context context;
  private int height;
  private int width;
  private boolean outsideTouchable;
  private VideoDisLikeAnimView animView;
  private SNLinearLayout contentView;
  private DisLikeCallback callback;

  public interface DisLikeCallback {

    void onTouchUp();

    void onDislikeClick();
  }
}
