/*
 * Base presenter that records the services it looks up, frees them when destroyed, and keeps a key
 * identifying itself. getService fetches from Navigator and records each hit in services.
 * getNamedService first checks the shared ServiceCache by name; on a miss it fetches from
 * Navigator and registers the result under that name, recording both the service and its name.
 * onDestroy runs the parent teardown, then destroys each plain service and releases each cached
 * name. attachView fixes the key once a view is attached.
 */
package cn.com.garmetra.lib.base.mvp;

import cn.com.garmetra.lib.base.manager.ServiceCache;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sina.sngrape.service.IService;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于MVP的BasePresenter 添加了 presenterKey 等
 */
public abstract class BaseBiuBiuPresenter<T extends MvpView> extends
    AbsPresenter<T> {
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Filled by getService. releaseServices destroys each entry and then sets this list to null.
   */
  protected List<IService> services = new ArrayList<>();
  /**
   * Kept in step with namedServiceNames: each successful getNamedService adds one entry to both
   * lists, so a name requested twice appears twice.
   */
  protected List<IService> namedServices = new ArrayList<>();
  private List<String> namedServiceNames = new ArrayList<>();

  /**
   * Presenter的唯一标识
   */
  private String presenterKey;


  public <ISERVICE extends IService> ISERVICE getService(
      Class<? extends ISERVICE> paramClass) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{paramClass}, this, changeQuickRedirect, false, 475,
        new Class[]{Class.class}, IService.class);
    if (result.isSupported) {
      return (ISERVICE) result.result;
    }
    // A null lookup is returned without being recorded. Otherwise the instance is added to
    // services so releaseServices destroys it later.
    IService iService = Navigator.getInstance().getService(paramClass);
    if (iService == null) {
      return null;
    }

    services.add(iService);
    return (ISERVICE) iService;
  }


  public <ISERVICE extends IService> ISERVICE getNamedService(
      Class<? extends ISERVICE> paramClass, String serviceName) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{paramClass, serviceName}, this, changeQuickRedirect,
        false, 479, new Class[]{Class.class, String.class}, IService.class);
    if (result.isSupported) {
      return (ISERVICE) result.result;
    }
    IService iService = null;
    // A failed cache lookup is printed and treated as a miss, which falls through to Navigator.
    try {
      iService = ServiceCache.getInstance().getService(serviceName);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (iService != null) {
      namedServices.add(iService);
      namedServiceNames.add(serviceName);
      return (ISERVICE) iService;
    }

    //若不存在手动注册
    iService = Navigator.getInstance().getService(paramClass);
    if (iService == null) {
      return null;
    }

    // Registering under serviceName lets later getNamedService calls with the same name reuse this
    // instance from the cache.
    ServiceCache.getInstance().register(serviceName, iService);
    namedServices.add(iService);
    namedServiceNames.add(serviceName);
    return (ISERVICE) iService;
  }

  /**
   * 释放所有的服务
   */
  public void releaseServices() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 480, new Class[0],
        void.class).isSupported) {
      return;
    }
    if (services == null || services.isEmpty()) {
      return;
    }
    // Each destroy runs in its own try, so one failing service does not stop the rest from being
    // destroyed.
    for (IService iService : services) {
      if (iService != null) {
        try {
          iService.destroy();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    services.clear();
    services = null;
  }


  /**
   * 释放所有的命名组件
   */
  public void releaseNamedServices() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 481, new Class[0],
        void.class).isSupported) {
      return;
    }
    if (namedServices == null || namedServices.isEmpty()) {
      return;
    }
    // Named services are freed through ServiceCache by name rather than by calling destroy on the
    // instances.
    for (String serviceName : namedServiceNames) {
      if (serviceName != null) {
        try {
          ServiceCache.getInstance().release(serviceName);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    namedServices.clear();
    namedServices = null;
    namedServiceNames.clear();
  }

  /**
   * 获取Presenter的key
   */
  public String getPresenterKey() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 482,
        new Class[0], String.class);
    if (result.isSupported) {
      return (String) result.result;
    }
    // The key is chosen in this order: a stored key, then the attached view's key, then the class
    // name, an underscore and hashCode.
    if (!StringUtils.isEmpty(presenterKey)) {
      return presenterKey;
    }

    //由视图提供key
    if (view != null) {
      return view.getKey();
    }

    //否则使用类名和hashCode
    return getClass().getName() + "_" + hashCode();
  }

  @Override
  public void attachView(T view) {
    if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 483,
        new Class[]{MvpView.class}, void.class).isSupported) {
      return;
    }
    super.attachView(view);
    // Once a non-empty key is stored here, every later getPresenterKey call returns it, even if
    // the view's key changes.
    presenterKey = getPresenterKey();
  }

  @Override
  public void onDestroy() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 484, new Class[0],
        void.class).isSupported) {
      return;
    }
    // The parent teardown runs first, then plain services are destroyed, then named ones are
    // released.
    super.onDestroy();
    //释放一些东西
    releaseServices();

    //释放命名组件
    releaseNamedServices();
  }
}
