/*
 * Fieldless event class; its type alone carries the signal.
 */
package com.calvidor.app.event;

public class CityLoadedCompleteEvent {
}
