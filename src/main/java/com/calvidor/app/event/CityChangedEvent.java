package com.calvidor.app.event;

/**
 * 当前城市变化事件
 */
public class CityChangedEvent {
}
