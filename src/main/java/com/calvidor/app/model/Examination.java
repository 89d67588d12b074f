/*
 * Empty subclass of Model that adds no fields or methods of its own.
 */
package com.calvidor.app.model;

public class Examination extends Model {
}
