/*
 * Event type without fields; only its class tells it apart.
 */
package com.calvidor.app.event;

public class SignUpProductEvent {
}
