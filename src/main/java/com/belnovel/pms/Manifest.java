/*
 * Exposes the app's custom MiPush receive permission name as a constant.
 */
package com.belnovel.pms;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.belnovel.pms.permission.MIPUSH_RECEIVE";
  }
}
