/*
 * Carries the "open" value of the log-switch response as given, including -1 when it is absent.
 */
package com.sina.push.spns.response;

/**
 * 日志开关：open 为 1 打开，0 关闭，其他值不变。
 */
public class LoggablePacket {

    private final int open;

    public LoggablePacket(int open) {
        this.open = open;
    }

    public int getOpen() {
        return open;
    }
}
