/*
 * Declares custom permission names as string constants, each prefixed with the app's package name.
 */
package com.calvidor.app;

public final class Manifest {
  public static final class permission {
    /**
     * For JPush
     */
    public static final String JPUSH_MESSAGE = "com.calvidor.app.permission.JPUSH_MESSAGE";
    public static final String RECEIVE_MSG = "com.calvidor.app.permission.RECEIVE_MSG";
  }
}
