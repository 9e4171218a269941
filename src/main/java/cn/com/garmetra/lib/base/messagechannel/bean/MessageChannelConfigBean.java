/*
 * Carries message channel settings: topic filters, broker and channel URLs, and flags that the
 * should* methods turn into booleans. Each string flag counts as on only when it equals "1". The
 * int flag counts as on only when it equals 1.
 */
package cn.com.garmetra.lib.base.messagechannel.bean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class MessageChannelConfigBean {
  public static ChangeQuickRedirect changeQuickRedirect;
  private List<String> topicFilter;
  private String mqttBrokerURL;
  private String messageChannelURL;
  private String useMessageChannel;
  private String useLoopOnly;
  /**
   * Defaults to 0, so shouldIgnoreTopicFirstMessage returns false unless the value is exactly 1. A
   * value like 2 also reads as false.
   */
  private int ignoreTopicFirstMessage = 0;
  /**
   * Starts as "1", so shouldCleanSession returns true when no other value is assigned.
   */
  private String shouldCleanSession = "1";


  public List<String> getTopicFilter() {
    return topicFilter;
  }

  public void setTopicFilter(List<String> topicFilter) {
    this.topicFilter = topicFilter;
  }

  public String getMqttBrokerURL() {
    return mqttBrokerURL;
  }

  public void setMqttBrokerURL(String mqttBrokerURL) {
    this.mqttBrokerURL = mqttBrokerURL;
  }

  public boolean shouldUseLoopOnly() {
    // When the patch proxy handles the call, its boxed Boolean is returned in place of the check
    // below.
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 472,
        new Class[0], boolean.class);
    if (result.isSupported) {
      return (Boolean) result.result;
    }
    // A null value, or any text other than "1" such as "true" or "0", yields false.
    return "1".equals(useLoopOnly);
  }

  public boolean shouldUseMessageChannel() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 473,
        new Class[0], boolean.class);
    if (result.isSupported) {
      return (Boolean) result.result;
    }
    return "1".equals(useMessageChannel);
  }

  public void setUseLoopOnly(String useLoopOnly) {
    this.useLoopOnly = useLoopOnly;
  }

  public String getMessageChannelURL() {
    return messageChannelURL;
  }

  public void setMessageChannelURL(String messageChannelURL) {
    this.messageChannelURL = messageChannelURL;
  }

  public boolean shouldIgnoreTopicFirstMessage() {
    return ignoreTopicFirstMessage == 1;
  }

  public boolean shouldCleanSession() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 474,
        new Class[0], boolean.class);
    if (result.isSupported) {
      return (Boolean) result.result;
    }
    return shouldCleanSession.equals("1");
  }
}
