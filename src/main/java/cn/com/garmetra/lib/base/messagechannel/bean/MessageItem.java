package cn.com.garmetra.lib.base.messagechannel.bean;

/**
 * One value of {@link MessageBean}'s key/value data.
 */
public class MessageItem {
}
