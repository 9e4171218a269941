/*
 * Wraps the MessageChannel SDK in a lazily created singleton. init reads the MESSAGECHANNEL_COMMO
 * config item through updateConfig, fills in default endpoints, and initialises the SDK with a
 * ClientInfo built from device data. It then marks the channel started and installs a listener
 * that turns SDK callbacks into "message_channel_sdk" APM events through reportEvent. connect,
 * disconnect, subscribe, unsubscribe and sendMessage do nothing, or return false, until isReady
 * holds, which needs the config switch on and init to have finished. updateConfig can run again
 * later to refresh the stored settings.
 */
package cn.com.garmetra.lib.base.messagechannel;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.configcenter.manager.ConfigCenterManager;
import cn.com.garmetra.lib.base.messagechannel.bean.MessageChannelConfigBean;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.device.DeviceId;

import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.config.ClientInfo;
import com.sina.messagechannel.topic.ReceiveCallback;
import com.sina.simasdk.event.BasicEvent;
import com.sn.lib.utils.DeviceUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sina.snbaselib.SNTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageChannelManager {
  private String logTag = "mqtt";
  /**
   * These flags keep their defaults when no config item is present, so the channel is enabled and
   * cleanSession is true.
   */
  private boolean loopOnly = false;
  private boolean useMessageChannel = true;
  private boolean started = false;
  private boolean ignoreTopicFirstMessage = false;
  private boolean cleanSession = true;
  private String messageChannelUrl;
  private String mqttBrokerUrl;
  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private volatile static MessageChannelManager instance = null;

  private MessageChannelManager() {
  }

  public static MessageChannelManager getInstance() {
    if (instance == null) {
      synchronized (MessageChannelManager.class) {
        if (instance == null) {
          instance = new MessageChannelManager();
        }
      }
    }
    return instance;
  }

  /**
   * Checks readiness without creating the singleton, so it reports false if getInstance was never
   * called.
   */
  public static boolean isAvailable() {
    return (instance != null) ? instance.isReady() : false;
  }

  public void init() {
    ConfigItemBean configItemBean = ConfigCenterManager.getInstance()
        .getConfigItem("MESSAGECHANNEL_COMMO");
    // updateConfig must run first so that useMessageChannel reflects the config; returning while
    // the switch is off leaves started false, which keeps every later operation a no-op.
    updateConfig(configItemBean);
    // 云控开关关闭时不初始化mqtt
    if (!useMessageChannel) {
      return;
    }

    // The default endpoint is used only when the config left the URL empty or null.
    if (SNTextUtils.isEmpty(messageChannelUrl)) {
      if ("release".equals("release")) {
        messageChannelUrl = "http://msg-test.example:15679/order/polling";
      } else {
        messageChannelUrl = "http://msg-test.example:15679/order/polling";
      }
    }
    if (SNTextUtils.isEmpty(mqttBrokerUrl)) {
      if ("release".equals("release")) {
        mqttBrokerUrl = "https://broker.example/gateway";
      } else {
        mqttBrokerUrl = "http://10.210.210.61:1883/gateway";
      }
    }
    LogUtils.debug(logTag, "mMqttBrokerUrl=" + mqttBrokerUrl);
    // The flags are passed as updateConfig left them; user id, user token and extra info are
    // reported as null.
    MessageChannel.getInstance()
        .init(AppContext.getContext(), messageChannelUrl, mqttBrokerUrl, loopOnly, ignoreTopicFirstMessage,
        // 自定义ClientInfo
        new ClientInfo() {
          @Override
          public String getDeviceId() {
            return DeviceId.getDeviceId();
          }

          @Override
          public String getConfigValue() {
            return AppConfig.legacyValue;
          }

          @Override
          public String getUserId() {
            return null;
          }

          @Override
          public String getUserToken() {
            return null;
          }

          @Override
          public String getOsVersion() {
            return DeviceUtils.getOsVersion();
          }

          @Override
          public String getDeviceModel() {
            return DeviceUtils.getDeviceModel();
          }

          @Override
          public String getDeviceBrand() {
            return DeviceUtils.getDeviceBrand();
          }

          @Override
          public String getExtraInfo() {
            return null;
          }

          @Override
          public String getAppName() {
            return "sampleapp";
          }

          @Override
          public boolean shouldCleanSession() {
            // Reads the field on every call, so it returns whatever updateConfig last stored.
            LogUtils.debug(logTag, "init mShouldCleanSession=" + cleanSession);
            return cleanSession;
          }
        });
    // started becomes true only after SDK init, so calls made earlier were ignored by the isReady
    // checks.
    started = true;
    // Pushes the filter list stored so far; updateConfig adds entries to it only when started is
    // already true.
    if (topicFilter != null) {
      MessageChannel.getInstance().setIgnoredTopics(topicFilter);
    }
    // 增加mqtt的消息监听
    MessageChannel.getInstance().setListener(new MessageChannel.MessageListener() {
      @Override
      public void onTopicsUpdated(long startTime, long endTime, Set<String> topics, int code,
                                  String msg) {
        // Topic updates are reported under subtype "api", with the topic set, result code and
        // message as info, info2 and info3.
        reportEvent("api", startTime, endTime, topics.toString(), String.valueOf(code), msg, null);
      }

      @Override
      public void onMessage(long startTime, long endTime, String topic, int dataLen, String payLoad,
                            int resLen) {
        // Received messages map topic, data length, payload and response length onto info through
        // info4.
        reportEvent("mqtt", startTime, endTime, topic, String.valueOf(dataLen), payLoad,
            String.valueOf(resLen));
      }

      @Override
      public void onMessageDelivered(long startTime, long endTime, String topic, int dataLen,
                                     String payLoad, int resLen) {
        reportEvent("mqtt", startTime, endTime, topic, String.valueOf(dataLen), payLoad,
            String.valueOf(resLen));
        LogUtils.debug(logTag,
            "onMqttStatusChanged sTime=" + startTime + ",eTime=" + endTime + ",info=" + topic +
                ",info2=" + dataLen + ",info3=" + payLoad + ",info4=" + resLen);
      }

      @Override
      public void onEvent(String tag, String content) {
        // Passing zero times means reportEvent omits stime and etime for this event.
        reportEvent("mqtt", 0L, 0L, tag, content, null, null);
        LogUtils.debug(logTag, "onMqttException where=" + tag + ",content=" + content);
      }

      @Override
      public void onMapEvent(String type, String subType, Map<String, Object> map) {
        // type and subType are joined with no separator, so "a" and "b" log as "ab".
        LogUtils.logEvent(type + subType, map);
      }

      @Override
      public void onMapEventAck(String type, String subType, Map<String, Object> map) {
        LogUtils.logEventAck(type + subType, map);
      }

      @Override
      public void onEventData(String topic, String isSuccess, String content) {
        // Topic registration results put content in info, topic in info2 and the success flag in
        // info3; unregistration below uses the same layout under "mqtt_topic_2".
        reportEvent("mqtt_topic_1", 0L, 0L, content, topic, isSuccess, null);
        LogUtils.debug(logTag, "onMqttRegisterTopic topic=" + topic + ",isSuccess=" + isSuccess +
            ",content=" + content);
      }

      @Override
      public void onEventDataAck(String topic, String isSuccess, String content) {
        reportEvent("mqtt_topic_2", 0L, 0L, content, topic, isSuccess, null);
        LogUtils.debug(logTag,
            "onMqttUnregisterTopic topic=" + topic + ",isSuccess=" + isSuccess + ",content=" +
                content);
      }

      @Override
      public void onEventAck(String type, String subType) {
        LogUtils.debug(type, subType);
      }

      @Override
      public void onError(String type, Exception exception) {
        LogUtils.logError(exception);
      }
    });
  }

  public void connect() {
    if (!isReady()) {
      return;
    }
    // Exceptions from the SDK are printed and not rethrown; disconnect behaves the same way.
    try {
      MessageChannel.getInstance().startChannel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void disconnect() {
    if (!isReady()) {
      return;
    }
    try {
      MessageChannel.getInstance().stopChannel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void subscribe(String topic, ReceiveCallback callback) {
    if (!isReady()) {
      return;
    }
    // The SDK takes the callback first here but the topic first in unsubscribe.
    MessageChannel.getInstance().subscribe(callback, topic);
  }

  public void unsubscribe(String topic, ReceiveCallback callback) {
    if (!isReady()) {
      return;
    }
    MessageChannel.getInstance().unsubscribe(topic, callback);
  }

  public boolean sendMessage(String topic, String content) {
    if (!isReady()) {
      return false;
    }
    // Returns the SDK's publish result; false is returned without contacting the SDK while not
    // ready.
    return MessageChannel.getInstance().publish(topic, content);
  }

  private boolean isReady() {
    return useMessageChannel && started;
  }

  /**
   * Shared by init and updateConfig; it is cleared and refilled in place, never replaced.
   */
  private ArrayList<String> topicFilter = new ArrayList<>();

  /**
   * A null item or null data leaves every field unchanged and only logs the item.
   */
  public void updateConfig(ConfigItemBean configItemBean) {
    if (configItemBean != null && configItemBean.getData() != null) {
      LogUtils.debug(logTag, "updateConfig configItemBean.getData()=" + configItemBean.getData());
      try {
        // 通过json转换为配置对象
        MessageChannelConfigBean messageChannelConfigBean = GsonUtils.getGson()
            .fromJson(GsonUtils.getGson().toJson(configItemBean.getData()),
                MessageChannelConfigBean.class);
        if (messageChannelConfigBean != null) {
          // Both URLs are overwritten even with empty values, which lets init fall back to its
          // defaults; only non-empty values are passed on to the SDK.
          messageChannelUrl = messageChannelConfigBean.getMessageChannelURL();
          mqttBrokerUrl = messageChannelConfigBean.getMqttBrokerURL();

          loopOnly = messageChannelConfigBean.shouldUseLoopOnly();
          useMessageChannel = messageChannelConfigBean.shouldUseMessageChannel();
          ignoreTopicFirstMessage = messageChannelConfigBean.shouldIgnoreTopicFirstMessage();
          cleanSession = messageChannelConfigBean.shouldCleanSession();
          LogUtils.debug(logTag, "updateConfig mShouldCleanSession=" + cleanSession);
          LogUtils.debug(logTag, "updateConfig mMqttBrokerUrl=" + mqttBrokerUrl);

          if (!SNTextUtils.isEmpty(messageChannelUrl)) {
            MessageChannel.getInstance().setAppKey(messageChannelUrl);
          }
          if (!SNTextUtils.isEmpty(mqttBrokerUrl)) {
            MessageChannel.getInstance().setAppSecret(mqttBrokerUrl);
          }

          // A null filter in the config keeps the previous list; otherwise the list is replaced
          // wholesale, but only once the channel has started.
          if (messageChannelConfigBean.getTopicFilter() != null && started) {
            topicFilter.clear();
            topicFilter.addAll(messageChannelConfigBean.getTopicFilter());
            MessageChannel.getInstance().setIgnoredTopics(topicFilter);
          }
        }
      } catch (Exception e) {
        // An exception here can leave some fields updated and others not, depending on where it
        // was thrown.
        LogUtils.logException(e, "updateMessageChannelConfig Exception: ");
      }
    } else {
      LogUtils.debug(logTag, "updateConfig configItemBean=" + configItemBean);
    }
  }

  /**
   * Builds the attribute map from a fixed type, the subtype, the info fields that are non-empty,
   * and the times that are non-zero, written as strings; for example ("mqtt", 0, 0, "t", "x",
   * null, null) gives {type:message_sdk, subtype:mqtt, info:t, info2:x}.
   */
  private void reportEvent(String subType, long startTime, long endTime, String info, String info2,
                           String info3, String info4) {
    try {
      Map<String, Object> mMap = new HashMap<>();
      mMap.put("type", "message_sdk");
      mMap.put("subtype", subType);
      if (!TextUtils.isEmpty(info)) {
        mMap.put("info", info);
      }
      if (!TextUtils.isEmpty(info2)) {
        mMap.put("info2", info2);
      }
      if (!TextUtils.isEmpty(info3)) {
        mMap.put("info3", info3);
      }
      if (!TextUtils.isEmpty(info4)) {
        mMap.put("info4", info4);
      }
      if (startTime != 0) {
        mMap.put("stime", String.valueOf(startTime));
      }
      if (endTime != 0) {
        mMap.put("etime", String.valueOf(endTime));
      }
      // Any exception is swallowed so that a listener callback never throws back into the SDK.
      new BasicEvent("_code", "apm").setMethod("message_channel_sdk")
          .addAttributes(mMap).track();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
