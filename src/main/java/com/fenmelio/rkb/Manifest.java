/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.fenmelio.rkb;

/**
 * Class representing the permission declared in the Android Manifest.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.fenmelio.rkb.permission.C2D_MESSAGE";
  }
}
