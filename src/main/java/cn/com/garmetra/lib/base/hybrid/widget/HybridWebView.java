/*
 * Web view built on the bridge web view that reports its vertical scroll direction to an optional
 * listener and forwards visibility changes and handled clicks to an event proxy. Every constructor
 * runs initAttributes, which registers the view with the event helper, hidden and enabled, using
 * its hash code as the event id and its simple class name as the event name.
 */
package cn.com.garmetra.lib.base.hybrid.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.news.jsbridge.BridgeWebView;

public class HybridWebView extends BridgeWebView implements ProxyProvider {

	/**
	 * Scroll listener is just an interface with two methods for listening for a
	 * scroll up or down.
	 */
	public interface ScrollListener {

		/**
		 * Method that will be called when this scrollview is being scrolled
		 * 上滚
		 */
		void onScrolledUp(int dy);

		/**
		 * Method that will be called when this scrollview is being scrolled
		 * 下滚
		 */
		void onScrolledDown(int dy);
	}

	/**
	 * Optional; while null, scroll changes are only passed to the superclass.
	 */
	private ScrollListener scrollListener;

	public HybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public HybridWebView(Context context) {
		super(context);
		initAttributes(null);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener == null) {
			return;
		}

		// The delta is the change in the top scroll offset. For example, t=100 and oldt=140 gives
		// -40, which goes to onScrolledUp. A delta of zero goes to onScrolledDown.
		if (t - oldt < 0) {
			scrollListener.onScrolledUp(t - oldt);
		} else {
			scrollListener.onScrolledDown(t - oldt);
		}
	}

	public ScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	private EventProxyHelper eventProxy;

	private void initAttributes(AttributeSet attrs) {
		EventProxyHelper.initFromAttributes(getContext(), attrs, this);
		EventProxyHelper.bindEventSender(this, this);
		EventProxyHelper.setEventHidden(this, true);
		EventProxyHelper.setEventEnabled(this, true);
		EventProxyHelper.setEventId(this, String.valueOf(this.hashCode()));
		EventProxyHelper.setEventName(this, this.getClass().getSimpleName());
	}

	@Override
	public EventProxyHelper getProxy() {
		// Created on first use and then reused by onVisibilityChanged and performClick, so both
		// report through the same helper.
		if (eventProxy == null) {
			eventProxy = new EventProxyHelper(this);
		}
		return eventProxy;
	}

	@Override
	public void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		getProxy().onVisibilityChanged(changedView, visibility);
	}

	@Override
	public boolean performClick() {
		boolean ret = super.performClick();
		// Only clicks that a listener handled, where super returns true, are forwarded to the
		// proxy.
		if (ret) {
			getProxy().onClick();
		}
		return ret;
	}
}
