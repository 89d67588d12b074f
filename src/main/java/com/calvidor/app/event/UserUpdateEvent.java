package com.calvidor.app.event;

/**
 * 用户信息发生了变化
 */
public class UserUpdateEvent {
}
