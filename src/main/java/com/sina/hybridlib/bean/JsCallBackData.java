/*
 * Holds the error code, description and optional payload sent back to JavaScript, where only the
 * code "0" counts as success.
 */
package com.sina.hybridlib.bean;

/**
 * js callback data bean
 */
public class JsCallBackData {

    public static final String SUCCESS = "0";

    public static final String FAIL = "1";

    String errCode;

    String errDescription;

    public Object data;

    public JsCallBackData(String errCode) {
        // Defaults the description to an empty string, so Gson writes "" rather than omitting a
        // null field.
        this(errCode, "");
    }

    public JsCallBackData(String errCode, String errDescription) {
        this.errCode = errCode;
        this.errDescription = errDescription;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(errCode);
    }

    public String getDescription() {
        return errDescription;
    }
}
