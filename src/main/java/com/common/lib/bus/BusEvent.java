package com.common.lib.bus;

/**
 * 作为事件总线的事件类型
 */
public class BusEvent {

}
