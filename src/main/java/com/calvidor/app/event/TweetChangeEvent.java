/*
 * Holds no data; receivers can tell it apart only by its type.
 */
package com.calvidor.app.event;

public class TweetChangeEvent {
}
