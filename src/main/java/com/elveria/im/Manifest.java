/*
 * Holds the custom permission name strings as constants, grouped in a nested class so callers
 * refer to them by name.
 */
package com.elveria.im;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.elveria.im.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.elveria.im.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.elveria.im.permission.MIPUSH_RECEIVE";
  }
}
