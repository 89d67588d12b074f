package com.calvidor.app.event;

/**
 * 用户登录成功事件
 */
public class UserLoginEvent {
}
