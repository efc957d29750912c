/*
 * Holds the same permission string as the other Manifest classes, under this package.
 */
package com.peltabex.android;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
