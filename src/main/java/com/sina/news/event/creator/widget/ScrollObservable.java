/*
 * Contract for scroll views that send scroll-state changes and raw offsets to a listener.
 */
package com.sina.news.event.creator.widget;

public interface ScrollObservable {

	public interface ScrollListener {

		/**
		 * scrollState: 0 idle, 1 touch scroll, 2 fling.
		 */
		void onScrollStateChanged(ScrollObservable view, int scrollState);

		void onScrolled(int newl, int newt, int oldl, int oldt);

	}

}
