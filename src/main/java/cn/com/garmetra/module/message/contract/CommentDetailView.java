/*
 * Empty view contract that ties the comment detail screen to its presenter.
 */
package cn.com.garmetra.module.message.contract;

import com.sn.lib.mvp.MvpView;

public interface CommentDetailView extends MvpView {

}
