/*
 * Gives this package the same permission string constant, grouped under permission.
 */
package com.peltabex.android.analytics;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
