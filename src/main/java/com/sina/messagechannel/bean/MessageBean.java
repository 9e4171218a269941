package com.sina.messagechannel.bean;

import java.util.List;

/**
 * Polling response: the messages of each polled topic and when to poll / try the socket next
 * (intervals in seconds, as text).
 */
public class MessageBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<PollingInfoBean> pollingInfo;
        private String nextPollingInterval;
        private String nextSocketInterval;

        public List<PollingInfoBean> getPollingInfo() {
            return pollingInfo;
        }

        public void setPollingInfo(List<PollingInfoBean> pollingInfo) {
            this.pollingInfo = pollingInfo;
        }

        public String getNextPollingInterval() {
            return nextPollingInterval;
        }

        public void setNextPollingInterval(String nextPollingInterval) {
            this.nextPollingInterval = nextPollingInterval;
        }

        public String getNextSocketInterval() {
            return nextSocketInterval;
        }

        public void setNextSocketInterval(String nextSocketInterval) {
            this.nextSocketInterval = nextSocketInterval;
        }

        /**
         * The messages of one topic and the highest message id returned for it ("0" for none).
         */
        public static class PollingInfoBean {
            private String topic;
            private String maxMsgId;
            private List<MessageItemBean> messageList;

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }

            public String getMaxMsgId() {
                return maxMsgId;
            }

            public void setMaxMsgId(String maxMsgId) {
                this.maxMsgId = maxMsgId;
            }

            public List<MessageItemBean> getMessageList() {
                return messageList;
            }

            public void setMessageList(List<MessageItemBean> messageList) {
                this.messageList = messageList;
            }
        }
    }
}
