/*
 * Fragment counterpart of the activity base. It supplies the page name and extra, builds a single
 * event proxy on demand, and binds the view-event sender onto the fragment's root view once
 * initViews runs. Its unique id combines the host activity class, the fragment class and the hash
 * code.
 */
package cn.com.garmetra.lib.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.ui.BaseMvpFragment;

/**
 * Fragment
 */
public abstract class BaseBiuBiuFragment<T extends AbsPresenter> extends BaseMvpFragment<T> implements ProxyProvider {
    private EventProxyHelper viewProxy;
    private String pageId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public String getUniqueId() {
        // If getActivity() fails, for example because it returns null when the fragment is
        // detached, the prefix stays "NullActivity". That gives an id such as
        // "NullActivity_com.x.FeedFragment_1234". The id is cached after the first call.
        if (TextUtils.isEmpty(pageId)) {
            String name = "NullActivity";
            try {
                name = getActivity().getClass().getName();
            } catch (Exception e) {
                e.printStackTrace();
            }

            pageId = name + "_" + getClass().getName() + "_" + hashCode();
        }
        return pageId;
    }

    public abstract String getPageName();

    public String getPageExtra() {
        return null;
    }

    public boolean shouldBindEvents() {
        return true;
    }

    public void bindViewEvents(View root) {
        if (shouldBindEvents()) {
            EventProxyHelper.setPageName(this, getPageName());
            EventProxyHelper.setPageId(this, getPageExtra());
            EventProxyHelper.setEventVisible(this, true);
            EventProxyHelper.bindEventSender(root, this);
        }
    }

    @Override
    public EventProxyHelper getProxy() {
        if (viewProxy == null) {
            viewProxy = new EventProxyHelper(this);
        }
        return viewProxy;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        // Events are bound only after the superclass has initialised the root view.
        bindViewEvents(root);
    }
}
