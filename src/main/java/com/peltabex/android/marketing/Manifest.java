/*
 * Gives this package its own copy of the same permission string.
 */
package com.peltabex.android.marketing;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
