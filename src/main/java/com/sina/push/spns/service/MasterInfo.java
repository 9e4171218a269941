/*
 * Stores the master service's action. SinaPushService treats a non-null instance as client mode.
 */
package com.sina.push.spns.service;

/**
 * 持有长连接的主服务（另一个应用的 SinaPushService）的 action；本服务作为它的客户端时才有。
 */
public class MasterInfo {

    private final String masterAction;

    public MasterInfo(String masterAction) {
        this.masterAction = masterAction;
    }

    public String getMasterAction() {
        return masterAction;
    }
}
