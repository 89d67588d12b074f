package com.calvidor.app.event;

/**
 * 用户信息变更事件
 */
public class UserProfileChangedEvent {
}
