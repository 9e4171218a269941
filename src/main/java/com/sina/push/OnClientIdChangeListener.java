package com.sina.push;

/**
 * 推送 client id（token）变化回调。先回调，再保存新的 id，所以 old 参数是上一次保存的值。
 */
public interface OnClientIdChangeListener {

    void onClientIdChange(String oldClientId, SinaPush.PushSystemType oldPushSystem, String clientId, SinaPush.PushSystemType pushSystem);
}
