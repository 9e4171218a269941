/*
 * Supplies the common request parameters that the gk library asks for through CommonParams,
 * drawing on app config, the device id, network state, location and system info. The uid, IMEI,
 * MAC, Android id, OAID, IP, user agent and extra getters always return null. Apart from the two
 * plain AppConfig field reads, each non-null getter first lets a supported PatchProxy patch supply
 * the result.
 */
package cn.com.garmetra.lib.base.gk;

import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.device.DeviceId;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.garlavio.gklibrary.api.CommonParams;
import com.sn.lib.location.amap.AMapLocationManager;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.SystemUtils;

public class GkDefaultProvider implements CommonParams {

  public static ChangeQuickRedirect changeQuickRedirect;

  @Override
  public String getUid() {
    return null;
  }

  @Override
  public String getDeviceId() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 171, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    // Delegates to DeviceId on every call; nothing is cached here.
    return DeviceId.getDeviceId();
  }

  @Override
  public String getLegacyValue() {
    // Read straight from a static AppConfig field with no patch hook, so a change to that field
    // shows up on the next call.
    return AppConfig.legacyValue;
  }

  @Override
  public String getImei() {
    return null;
  }

  @Override
  public String getChannel() {
    return AppConfig.channel;
  }

  @Override
  public String getMac() {
    return null;
  }

  @Override
  public String getAndroidId() {
    return null;
  }

  @Override
  public String getOaid() {
    return null;
  }

  @Override
  public String getNetworkType() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 172, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    // Converted to text with String.valueOf to meet the String return type.
    return String.valueOf(NetworkUtils.getNetworkType());
  }

  @Override
  public String getCityCode() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 173, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    // Returned as-is from the location manager singleton, unlike longitude and latitude below,
    // which pass through String.valueOf.
    return AMapLocationManager.getInstance().getCityCode();
  }

  @Override
  public String getLongitude() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 174, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    return String.valueOf(AMapLocationManager.getInstance().getLongitude());
  }

  @Override
  public String getLatitude() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 175, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    return String.valueOf(AMapLocationManager.getInstance().getLatitude());
  }

  @Override
  public String getSystemInfo() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 176, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    // Fetched from SystemUtils on each request rather than stored.
    return SystemUtils.getSystemInfo();
  }

  @Override
  public String getIp() {
    return null;
  }

  @Override
  public String getEnvironment() {
      PatchProxyResult proxy = PatchProxy
              .proxy(new Object[0], this, changeQuickRedirect, false, 177, new Class[0], String.class);
      if (proxy.isSupported) {
          return (String) proxy.result;
      }
    return AppConfig.getEnvironment();
  }

  @Override
  public String getUserAgent() {
    return null;
  }

  @Override
  public String getExtra() {
    return null;
  }
}
