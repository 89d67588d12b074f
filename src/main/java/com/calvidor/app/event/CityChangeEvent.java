/*
 * Empty event type with no fields; only its class identifies it.
 */
package com.calvidor.app.event;

public class CityChangeEvent {
}
