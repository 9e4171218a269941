/*
 * Pairs a message type string with an int status, which reads 0 until it is set.
 */
package cn.com.garmetra.lib.base.bean.message;

import com.common.lib.model.BaseModel;

public class MessagePayloadListBean implements BaseModel {

    /** "ban"、"follow" */
    private String msgType;
    private int status;

    public String getMsgType() {
        return msgType;
    }

    public int getStatus() {
        return status;
    }
}
