/*
 * Empty view contract for the chat sending presenter; it declares no callbacks.
 */
package cn.com.garmetra.module.message.contract;

import com.sn.lib.mvp.MvpView;

public interface ChatSendView extends MvpView {

}
