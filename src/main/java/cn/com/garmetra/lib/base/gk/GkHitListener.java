/*
 * Reacts to gk keyword hits by refreshing the JsCoreManager switch when the "r26" keyword is hit;
 * QE hits are ignored.
 */
package cn.com.garmetra.lib.base.gk;

import cn.com.garmetra.lib.base.jscore.JsCoreManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.garlavio.gklibrary.api.HitListener;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;

/**
 * GK插件侦听器
 *
 */
public class GkHitListener implements HitListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
  public void onGkHit(String keyName, GkItemBean.HitRes hitRes) {
      if (PatchProxy
              .proxy(new Object[]{keyName, hitRes}, this, changeQuickRedirect, false, 178,
                      new Class[]{String.class, GkItemBean.HitRes.class}, Void.TYPE).isSupported) {
          return;
      }
    // Only "r26" triggers a refresh. Other keywords, such as "r50" registered in GkRegistry, reach
    // here with no effect, and hitRes is not inspected.
    if ("r26".equals(keyName)){
        JsCoreManager.getInstance().refreshSwitch();
    }
  }

  @Override
  public void onQeHit(String s, QEItemBean.HitRes hitRes) {

  }
}
