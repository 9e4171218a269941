/*
 * Lays out RecyclerView pages one at a time, like a pager, snapping with a PagerSnapHelper and
 * reporting page events to a ViewPagerListener. Attaching to a RecyclerView hooks up the snap
 * helper and a child attach/detach listener. Each scroll call records its latest delta, whose sign
 * later tells the detach callback which way the user moved. The init, selection and release
 * callbacks are each posted to the RecyclerView, so they run after the current layout or scroll
 * pass.
 */
package cn.com.garmetra.module.play.ui.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.ProxyProvider;

public class ViewPagerLayoutManager extends LinearLayoutManager {
	/**
	 * Robust redirect: when it handles a method, PatchProxy.proxy reports isSupported, and each
	 * method here returns early, with the proxy's result where one is expected.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
	private PagerSnapHelper snapHelper;
	private RecyclerView recyclerView;
	private ViewPagerListener listener;
	/**
	 * Last delta given to scrollVerticallyBy or scrollHorizontallyBy; only its sign is read, when
	 * a page detaches.
	 */
	private int scrollOffset;

	/**
	 * Gates vertical scrolling only; see canScrollVertically.
	 */
	private boolean scrollEnabled = true;

	/**
	 * Registered on the RecyclerView in onAttachedToWindow; it forwards attach and detach to
	 * ProxyProvider views and derives the page init and release events.
	 */
	private RecyclerView.OnChildAttachStateChangeListener attachStateListener =
	        new RecyclerView.OnChildAttachStateChangeListener() {
		public static ChangeQuickRedirect changeQuickRedirect;

		@Override
		public void onChildViewAttachedToWindow(View view) {
			if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1994,
					new Class[]{View.class}, void.class).isSupported) {
				return;
			}
			if (view instanceof ProxyProvider) {
				((ProxyProvider)view).getProxy().getDelegate().onViewAttached();
			}

			if (listener != null) {
				//初始化时会触发,默认1个的时候
				if (getChildCount() == 1) {
					recyclerView.post(new Runnable() {
						public static ChangeQuickRedirect changeQuickRedirect;

						@Override
						public void run() {
							if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1996,
									new Class[0], void.class).isSupported) {
								return;
							}
							listener.onPageInit();
						}
					});
				}
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(final View view) {
			if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1995,
					new Class[]{View.class}, void.class).isSupported) {
				return;
			}
			if (view instanceof ProxyProvider) {
				((ProxyProvider)view).getProxy().getDelegate().onViewDetached();
			}

			// Direction comes from the last scroll delta, and a delta of 0 or more counts as the
			// next page, e.g. a last dy of -120 gives isNext false. The position is read now,
			// while the view still belongs to the layout, and is captured for the posted callback.
			final boolean isNext = scrollOffset >= 0;
			final int position = getPosition(view);
			if (listener != null) {
				recyclerView.post(new Runnable() {
					public static ChangeQuickRedirect changeQuickRedirect;

					@Override
					public void run() {
						if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1997,
								new Class[0], void.class).isSupported) {
							return;
						}
						listener.onPageReleased(isNext, position);
					}
				});
			}
		}
	};

	/**
	 * The layout is never reversed; orientation chooses vertical or horizontal paging.
	 */
	public ViewPagerLayoutManager(Context context, int orientation) {
		super(context, orientation, false);
		initSnapHelper();
	}

	private void initSnapHelper() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1986, new Class[0],
				void.class).isSupported) {
			return;
		}
		snapHelper =  new PagerSnapHelper();
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		if (PatchProxy.proxy(new Object[]{recyclerView}, this, changeQuickRedirect, false, 1987,
				new Class[]{RecyclerView.class}, void.class).isSupported) {
			return;
		}
		super.onAttachedToWindow(recyclerView);
		// The snap helper makes a fling settle on a single page; it is attached here because it
		// needs the RecyclerView.
		snapHelper.attachToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		// Removing before adding keeps the listener registered only once if the manager is
		// attached again.
		this.recyclerView.removeOnChildAttachStateChangeListener(attachStateListener);
		this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (PatchProxy.proxy(new Object[]{recycler, state}, this, changeQuickRedirect, false, 1988,
				new Class[]{RecyclerView.Recycler.class, RecyclerView.State.class}, void.class).isSupported) {
			return;
		}
		super.onLayoutChildren(recycler, state);
	}

	@Override
	public void onScrollStateChanged(int state) {
		if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 1989,
				new Class[]{int.class}, void.class).isSupported) {
			return;
		}
		switch (state) {
			case RecyclerView.SCROLL_STATE_IDLE:
			    // Only the idle state is handled: once scrolling stops, the snapped page is looked
			    // up.
			    final View view = snapHelper.findSnapView(this);
			    if (view != null) {
                    final int position = getPosition(view);
                    recyclerView.post(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1993,
                                    new Class[0], void.class).isSupported) {
                                return;
                            }
                            //每次滚动完成,初始化时会触发,默认1个的时候
                            if (listener != null && getChildCount() == 1) {
                                // Selection is reported only when exactly one page is laid out;
                                // isBottom is true only for the last adapter item, e.g. with 10
                                // items position 9 gives true.
                                listener.onPageSelected(position, position == getItemCount() - 1);
                            }
                        }
                    });
                }
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(dy), recycler, state}, this,
				changeQuickRedirect, false, 1990,
				new Class[]{int.class, RecyclerView.Recycler.class, RecyclerView.State.class}, int.class);
		if (result.isSupported) {
			return (Integer) result.result;
		}
		// Stored before the super call, so detach callbacks fired during this scroll already see
		// the new direction.
		scrollOffset = dy;
		return super.scrollVerticallyBy(dy, recycler, state);
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(dx), recycler, state}, this,
				changeQuickRedirect, false, 1991,
				new Class[]{int.class, RecyclerView.Recycler.class, RecyclerView.State.class}, int.class);
		if (result.isSupported) {
			return (Integer) result.result;
		}
		// Same as the vertical case, for horizontal paging.
		scrollOffset = dx;
		return super.scrollHorizontallyBy(dx, recycler, state);
	}

	public void setOnPageListener(ViewPagerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean canScrollVertically() {
		PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1992,
				new Class[0], boolean.class);
		if (result.isSupported) {
			return (Boolean) result.result;
		}
		// setScrollEnabled(false) blocks vertical drags; horizontal scrolling is unaffected.
		return scrollEnabled && super.canScrollVertically();
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}
}
