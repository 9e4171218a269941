/*
 * Base activity that ties a screen into the service registry and into view-event reporting. In
 * onCreate it registers with ServiceRegistry, binds page name, page id and the event sender onto
 * the content view, and sets the toolbar's navigation click to report a back-click event before
 * calling onBackPressed. It also tags the left and right toolbar views with fixed event names.
 * onDestroy unregisters from the registry.
 */
package cn.com.garmetra.lib.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.sina.log.core.Logger;
import com.sina.news.event.center.EventCenter;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.bean.ViewEvent;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.ui.BaseMvpActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseBiuBiuActivity<T extends AbsPresenter> extends BaseMvpActivity<T> implements ProxyProvider {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matched by the unregister call in onDestroy.
		ServiceRegistry.getInstance().register(this);
		setupEventBinding();
		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click event is reported before onBackPressed runs.
					reportToolbarClick(toolbar, v);
					onBackPressed();
				}
			});
		}
		bindViewTag(toolbarLeftText, "sn_toolbar_left_tv");
		bindViewTag(toolbarLeftIcon, "sn_toolbar_left_iv");
		bindViewTag(toolbarRightText, "sn_toolbar_right_tv");
	}

	/**
	 * Does nothing for a null view. Otherwise it marks the view's event active, sets the tag as
	 * its event name, and refreshes its proxy so the new name takes effect.
	 */
	private void bindViewTag(ProxyProvider pro, String viewTag) {
		if (pro != null) {
			EventProxyHelper.setEventActive(pro, true);
			EventProxyHelper.setEventName(pro, viewTag);
			pro.getProxy().refresh();
		}
	}

	public void setupEventBinding() {
		// A subclass can return false from shouldBindEvents to skip page naming and sender binding
		// entirely.
		if (shouldBindEvents()) {
			EventProxyHelper.setPageName(this, getPageName());
			EventProxyHelper.setPageId(this, getPageExtra());

			EventProxyHelper.setEventVisible(this, true);
			EventProxyHelper.bindEventSender(getContentView(), this);
		}
	}

	public boolean shouldBindEvents() {
		return true;
	}

	public abstract String getPageName();

	public String getPageExtra() {
		return null;
	}

	private String pageId;

	@Override
	public String getUniqueId() {
		// Built once, on first call, from the class name and hash code, for example
		// "com.x.MainActivity_12345678". Later calls return the cached value.
		if (TextUtils.isEmpty(pageId)) {
			pageId = getClass().getName() + "_" + hashCode();
		}
		return pageId;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceRegistry.getInstance().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAction(ServiceResult event) {}

	private EventProxyHelper viewProxy;

	@Override
	public EventProxyHelper getProxy() {
		// The proxy is created on first request and the same instance is returned afterwards.
		if (viewProxy == null) {
			viewProxy = new EventProxyHelper(this);
		}
		return viewProxy;
	}

	private View getContentView() {
		return findViewById(android.R.id.content);
	}

	// Sends a click event for the toolbar back button with the clicked view on top of the view stack.
	public static void reportToolbarClick(Toolbar toolbar, View v) {
		// A toolbar that is not a ProxyProvider is skipped without sending anything.
		if (toolbar == null || !(toolbar instanceof ProxyProvider)) {
			return;
		}

		ProxyProvider pro = (ProxyProvider) toolbar;
		EventProxyHelper.setEventName(pro, "sn_toolbar");
		pro.getProxy().refresh();


		// The event from copy() is edited as follows: the clicked view goes to index 0 of the
		// stack list, the event is marked as a "view" group "click" named sn_toolbar_back, and
		// that name is appended to the comma-separated view path.
		ViewEvent ve = EventProxyHelper.getViewEvent(pro).copy();
		ViewEvent.StacksBean stack = new ViewEvent.StacksBean();
		stack.setViewId(String.valueOf(v.hashCode())).setViewName(v.getClass().getSimpleName());
		ve.getStacks().add(0, stack);
		ve.setGroup("view").setType("click").setEventName("sn_toolbar_back");
		ve.setViewpath(ve.getViewpath() + "," + ve.getEventName());
		Logger.log("<es> setNavigationOnClickListener start onViewEvent e " + ve);
		EventCenter.get().send(ve);
	}
}
