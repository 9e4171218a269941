/*
 * Answers, for each push system type, whether that channel may be used.
 */
package com.sina.push;

/**
 * 决定某个推送系统是否启用，SinaPushConsole 选择通道时逐个询问。
 */
public interface PushStateListener {

    boolean isEnablePushSystem(SinaPush.PushSystemType systemType);
}
