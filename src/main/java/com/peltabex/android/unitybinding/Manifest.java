/*
 * Holds the same permission-name constant so code here can reference it locally.
 */
package com.peltabex.android.unitybinding;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.evviza.hotshotcasino.permission.C2D_MESSAGE";
  }
}
