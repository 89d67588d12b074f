/*
 * An empty Model subclass that adds no fields or behaviour.
 */
package com.calvidor.app.model;

public class News extends Model {}
