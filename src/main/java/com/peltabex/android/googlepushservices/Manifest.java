/*
 * Carries the same permission string constant in a nested permission class.
 */
package com.peltabex.android.googlepushservices;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
