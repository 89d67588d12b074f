package com.calvidor.app.event;

/**
 * 订单列表项变化事件
 */
public class OrderListChangedEvent {
}
