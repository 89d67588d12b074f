/*
 * Marker event with no data; receivers learn only its type.
 */
package com.calvidor.app.event;

public class EvaluateFinishedEvent {
}
