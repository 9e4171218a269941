package com.sina.messagechannel.bean;

/**
 * Broker lookup response: the MQTT broker address and keep-alive interval (seconds, as text).
 */
public class BrokerBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String broker;
        private String keepAliveInterval;

        public String getBroker() {
            return broker;
        }

        public void setBroker(String broker) {
            this.broker = broker;
        }

        public String getKeepAliveInterval() {
            return keepAliveInterval;
        }

        public void setKeepAliveInterval(String keepAliveInterval) {
            this.keepAliveInterval = keepAliveInterval;
        }
    }
}
