/*
 * Lets the attention presenter reach the adapter that it fills with hot users.
 */
package cn.com.garmetra.module.user.view;

import cn.com.garmetra.module.user.ui.adapter.HotUserAdapter;

import com.sn.lib.mvp.MvpView;

public interface AttentionView extends MvpView {

    HotUserAdapter getHotUserAdapter();
}
