/*
 * Carries no values; the class itself is the whole event.
 */
package com.calvidor.app.event;

public class HourChangedEvent {
}
