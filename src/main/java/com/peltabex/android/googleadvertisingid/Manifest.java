/*
 * Exposes the same permission-name string, held as a compile-time constant.
 */
package com.peltabex.android.googleadvertisingid;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
