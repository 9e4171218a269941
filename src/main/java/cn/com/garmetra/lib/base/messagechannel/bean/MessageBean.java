/*
 * Holds a message payload: a version string and a map from keys to message items, with getters
 * that never return null.
 */
package cn.com.garmetra.lib.base.messagechannel.bean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

public class MessageBean {
  public static ChangeQuickRedirect changeQuickRedirect;
  private String ver = "";
  
  private Map<String, MessageItem> data;   //全部都是key，value的数据格式
  
  public String getVer() {
    // A null version reads back as an empty string.
    return ver != null ? ver : "";
  }

  public void setVer(String ver) {
    this.ver = ver;
  }

  public Map<String, MessageItem> getData() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 471,
        new Class[0], Map.class);
    if (result.isSupported) {
      return (Map) result.result;
    }

    // With no map set, a new empty map is returned but not kept, so entries added to it are lost.
    if (data == null) {
      return new HashMap<>();
    }

    return data;
  }

  public void setData(Map<String, MessageItem> data) {
    this.data = data;
  }
}
