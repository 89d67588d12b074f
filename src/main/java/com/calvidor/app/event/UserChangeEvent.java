/*
 * Empty marker event; no fields or methods are defined.
 */
package com.calvidor.app.event;

public class UserChangeEvent {
}
