/*
 * Runs a fixed two-stage setup from the constructor: it takes the ServiceRegistry, then preInit
 * calls initCore, then postInit registers this object with the registry and calls initExtras.
 * Subclass field initializers have not run yet when these hooks execute.
 */
package cn.com.garmetra.lib.base.app;

import android.support.annotation.CallSuper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.sngrape.core.service.registry.ServiceRegistry;

public abstract class BaseInitializer {
    public static ChangeQuickRedirect patchRedirect;

	protected final ServiceRegistry eventBus;

	public BaseInitializer() {
		eventBus = ServiceRegistry.getInstance();
		preInit();
		postInit();
	}

	/**
	 * Overrides must call super, or initCore is skipped.
	 */
	@CallSuper
	public void preInit() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 75, new Class[0], void.class).isSupported) {
			return;
		}
		initCore();
	}

	/**
	 * Overrides must call super, or registration and initExtras are skipped.
	 */
	@CallSuper
	public void postInit() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 76, new Class[0], void.class).isSupported) {
			return;
		}
		eventBus.register(this);
		initExtras();
	}

	/**
	 * 初始化需要最优先初始化的模块/服务
	 */
	public abstract void initCore();

	/**
	 * 初始化其他次要模块/服务
	 */
	public abstract void initExtras();
}
