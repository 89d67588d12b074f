package com.calvidor.app.event;

/**
 * 用户信息发生了变化; subscribers of UserProfileChangedEvent, the same change, receive it too.
 */
public class UserUpdateEvent extends UserProfileChangedEvent {
}
