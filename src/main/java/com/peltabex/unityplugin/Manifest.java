/*
 * Exposes the same permission string, unchanged, under this package's Manifest class.
 */
package com.peltabex.unityplugin;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
