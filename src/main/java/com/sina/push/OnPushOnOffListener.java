package com.sina.push;

/**
 * 推送开关回调：SinaPushConsole.start() 成功后为 true，stop() 后为 false。
 */
public interface OnPushOnOffListener {

    void onPushOnOff(boolean on);
}
