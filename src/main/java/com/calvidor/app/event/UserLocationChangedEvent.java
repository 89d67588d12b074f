/*
 * Event class with no state; its type alone carries meaning.
 */
package com.calvidor.app.event;

public class UserLocationChangedEvent {
}
