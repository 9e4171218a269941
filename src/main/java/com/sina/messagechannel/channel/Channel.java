/*
 * Contract for a channel: start it and send one MessageBean.
 */
package com.sina.messagechannel.channel;

import com.sina.messagechannel.bean.MessageBean;

public interface Channel {

	void start();

	void sendMessage(MessageBean messageBean);
}
