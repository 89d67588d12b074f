/*
 * Empty event class; it holds no state or methods.
 */
package com.calvidor.app.event;

public class GetCityListEvent {

}
