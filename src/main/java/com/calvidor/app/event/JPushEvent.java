/*
 * Wraps one JPushMessage in an immutable event whose single getter returns the same message it was
 * built with.
 */
package com.calvidor.app.event;

import com.calvidor.app.model.JPushMessage;

public class JPushEvent {

    private final JPushMessage jPushMessage;

    public JPushEvent(JPushMessage jPushMessage) {
        this.jPushMessage = jPushMessage;
    }

    public JPushMessage getjPushMessage() {
        return jPushMessage;
    }
}
