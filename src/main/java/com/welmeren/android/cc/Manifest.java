package com.welmeren.android.cc;

public final class Manifest {
  /**
   * Exposes the permission name as a constant so callers need no string literal.
   */
  public static final class permission {
    /**
     * Allows A fall through permission to enable full cross-user access.
     * @hide
     */
    public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
  }
}
