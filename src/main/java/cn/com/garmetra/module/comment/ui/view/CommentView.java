/*
 * Callbacks of the comment MVP view: send results, a chosen @ user, messages to show, and the
 * comment privacy flag.
 */
package cn.com.garmetra.module.comment.ui.view;

import cn.com.garmetra.lib.base.bean.on.OnCommentBean;
import cn.com.garmetra.lib.bean.AtItemBean;
import com.sn.lib.mvp.MvpView;

public interface CommentView extends MvpView {

    void onCommentSent(OnCommentBean onCommentBean, boolean isSuccess);

    void onAtItemSelected(AtItemBean atItemBean);

    void showMessage(String message);

    void setPrivacy(String commentPrivacy);
}
