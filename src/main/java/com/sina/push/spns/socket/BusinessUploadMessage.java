/*
 * Wraps raw app bytes as a TYPE_BUSINESS frame; a null array becomes an empty body.
 */
package com.sina.push.spns.socket;

/**
 * 应用的业务数据上行，正文原样发送。
 */
public class BusinessUploadMessage extends UploadMessage {

    public BusinessUploadMessage(byte[] data) {
        super(TYPE_BUSINESS, data);
    }
}
