/*
 * Holds one permission-name string constant, nested in a permission class, with no behaviour.
 */
package com.evviza.hotshotcasino;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
